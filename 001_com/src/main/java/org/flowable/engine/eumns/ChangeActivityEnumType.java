/*
 * Kinds of jump that move a process instance to another activity. Each has a code, which is
 * matched against the operate value, and a display message. getKey maps a code back to its
 * constant.
 */
package org.flowable.engine.eumns;

/**
 * 改变流程活动（跳转）的操作类型
 */
public enum ChangeActivityEnumType {
    ADD_PRE_NODE("addPreNode", "前加签"),
    FETCH_PRE_NODE("fetchPreNode", "取回前加签"),
    BACKTONODE("backToNode", "驳回"),
    TRANSACTIONURGE("transactionUrge", "事务催办"),
    FETCHBACK("fetchBack", "取回");

    private final String code;
    private final String msg;

    ChangeActivityEnumType(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Example: "fetchBack" gives FETCHBACK, null or "" gives BACKTONODE, and any other unmatched
     * code gives null. A1UserTaskActivityBehavior.trigger treats that null as a normal completion.
     */
    public static ChangeActivityEnumType getKey(String code) {
        for (ChangeActivityEnumType type : values()) {
            if (type.getCode().equals(code)) {
                return type;
            }
        }
        // 未给出操作类型时默认为驳回
        return code == null || code.isEmpty() ? BACKTONODE : null;
    }
}
