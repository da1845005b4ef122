/*
 * Codes for process instance states and actions, each with a Chinese label; EventHandlerUtils
 * compares the "operate" action against these codes and, on an abnormal end, stores that action as
 * the instance status.
 */
package com.elvivan.bpmn.engine.enums;

public enum FlowInstanceEnum {
    START_PROCESS("startProcess","启动流程")
    ,INVALID("invalid","作废")
    ,BACKTOSTART("backToStartUser","驳回到发起人")
    ,FETCHBACK("fetchBack","任务被取回")//任务被取回
    ,FETCH_BACK_START("fetchBackStartUser","撤回到发起人")
    ,RUNNING("running","运行中")
    ,COMPLETED("processCompleted","完成");

    private String code;
    private String msg;

    FlowInstanceEnum(String code,String msg){
        this.code=code;
        this.msg=msg;
    }


    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Scans the constants in declaration order; returns null when no code matches, including when
     * code is null.
     */
    public static  FlowInstanceEnum getFlowInstanceEnum(String code){
        for(FlowInstanceEnum flowInstanceEnum:FlowInstanceEnum.values()){
            if(flowInstanceEnum.getCode().equals(code)){
                return flowInstanceEnum;
            }
        }
        return null;
    }
}
