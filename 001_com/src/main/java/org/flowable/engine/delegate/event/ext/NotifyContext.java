/*
 * Serializable payload for notification events such as copy-to, transfer, add-sign and abnormal
 * end. It carries ids that locate the task and process, the creator, the cause, process and task
 * titles, message details as JSON, receiver names and ids, and the message template to use.
 */
package org.flowable.engine.delegate.event.ext;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

import org.flowable.jms.MsgTemplateEnum;
import org.flowable.task.service.impl.persistence.entity.TaskEntity;

/**
 * 消息通知上下文（抄送、转办、加签、异常结束等事件的内容）
 */
@Data
public class NotifyContext implements Serializable {

    private static final long serialVersionUID = 1L;

    private String taskId;

    private String executionId;

    private String procId;

    private String processDefinitionId;

    private String taskDefinitionKey;

    /** 节点名称 */
    private String nodeName;

    private String createUserId;

    private String createUserName;

    /** 原因/意见 */
    private String cause;

    /** 流程标题 */
    private String instSubject;

    /** 任务标题 */
    private String taskSubject;

    /** 消息明细（json） */
    private String msgInfoList;

    private String agent;

    private String delegate;

    /** 接收人名称 */
    private List<String> receiver;

    /** 接收人id */
    private List<String> receiverUserId;

    private MsgTemplateEnum msgTemplateEnum;

    /**
     * transient, so Java serialization drops the live task entity; a deserialized context has it
     * null, and only the id fields remain.
     */
    private transient TaskEntity taskEntity;
}
