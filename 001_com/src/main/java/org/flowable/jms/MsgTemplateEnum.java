package org.flowable.jms;

/**
 * 消息模板
 */
public enum MsgTemplateEnum {
    /** 抄送 */
    COPY_TO,
    /** 转办 */
    BPMN_TASK_TRANS,
    /** 加签 */
    ADD_SIGN_TASK,
    /** 流程异常结束 */
    BPM_END_PROCESS
}
