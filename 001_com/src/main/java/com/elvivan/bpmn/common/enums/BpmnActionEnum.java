/*
 * Task actions, each with a wire value and a display label; getBpmnActionEnum maps a value back to
 * its constant.
 */
package com.elvivan.bpmn.common.enums;

/**
 * 任务办理动作
 */
public enum BpmnActionEnum {
    AGREE("agree", "同意"),
    PASS("pass", "通过"),
    UNPASS("unPass", "拒绝"),
    ADD_PRE_NODE("addPreNode", "前加签"),
    FETCH_PRE_NODE("fetchPreNode", "取回前加签"),
    BACK_TO_NODE("backToNode", "驳回"),
    TRANSACTION_URGE("transactionUrge", "事务催办"),
    FETCH_BACK("fetchBack", "取回");

    private final String value;
    private final String desc;

    BpmnActionEnum(String value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public String getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * A linear scan with case-sensitive equals. Null or unknown input returns null, so unpass
     * finds nothing while unPass gives UNPASS.
     */
    public static BpmnActionEnum getBpmnActionEnum(String value) {
        for (BpmnActionEnum actionEnum : values()) {
            if (actionEnum.getValue().equals(value)) {
                return actionEnum;
            }
        }
        return null;
    }
}
