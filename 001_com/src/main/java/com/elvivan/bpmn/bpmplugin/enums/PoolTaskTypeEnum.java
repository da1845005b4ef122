/*
 * Maps integer pending-task type codes to the exclusive and grab modes with display messages, with
 * a lookup by code.
 */
package com.elvivan.bpmn.bpmplugin.enums;

/**
 * 待办任务类型枚举
 *
 * @ClassName PoolTaskTypeEnum
 */
public enum PoolTaskTypeEnum {

    GENERAL(1, "独占模式"), GRAB(2, "抢占模式");

    PoolTaskTypeEnum(int code, String msg) {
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
     * Scans values() for the matching code and returns null for an unknown code such as 0, so
     * callers must check the result.
     */
    public static PoolTaskTypeEnum get(int code) {
        PoolTaskTypeEnum find = null;
        for (PoolTaskTypeEnum ptt : PoolTaskTypeEnum.values()) {
            if (ptt.getCode() == code) {
                find = ptt;
                break;
            }
        }
        return find;
    }

}
