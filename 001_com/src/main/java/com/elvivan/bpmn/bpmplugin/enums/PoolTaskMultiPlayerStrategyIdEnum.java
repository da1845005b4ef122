/*
 * Maps integer strategy codes for a pending task with several approvers (in turn, all must
 * approve, or any one decides) to enum constants with display messages, with a lookup by code.
 */
package com.elvivan.bpmn.bpmplugin.enums;

/**
 * 多人待办任务处理策略枚举
 *
 * @ClassName PoolTaskMultiPlayerStrategyIdEnum
 */
public enum PoolTaskMultiPlayerStrategyIdEnum {

    INTURN(1, "依次审批"), ALL(2, "会签(需所有人审批通过)"), OR(3, "或签(一名审批人同意或者拒绝即可)");

    PoolTaskMultiPlayerStrategyIdEnum(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }


    /**
     * Scans values() and returns the first constant whose code matches, or null when none does;
     * for example get(2) gives ALL and get(4) gives null.
     */
    public static PoolTaskMultiPlayerStrategyIdEnum get(int code) {
        PoolTaskMultiPlayerStrategyIdEnum find = null;
        for (PoolTaskMultiPlayerStrategyIdEnum strategy : PoolTaskMultiPlayerStrategyIdEnum.values()) {
            if (strategy.getCode() == code) {
                find = strategy;
                break;
            }
        }
        return find;
    }

}
