/*
 * Serializable value object holding the context of one workflow action: acting user, process
 * starter, activity, task, priority, operation type, instance id, opinion, target activity ids,
 * and a nested JmsVO with mail and SMS data. Lombok generates accessors, toString, value-based
 * equals/hashCode and a builder. There is no no-argument constructor, so instances come from
 * builder().
 */
package com.elvivan.bpmn.common.vo;

import java.io.Serializable;
import java.util.List;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
@Builder
public class InnerUserVO implements Serializable {

    /**
     * Explicit serialization id; changing it makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = 2626546527216391570L;

    /**
     * 当前用户
     */
    private String currentUserId;

    /**
     * 当前用户名
     */
    private String currentUserName;

    /**
     * 流程驱动人
     */
    private String startUserId;

    /**
     * 流程驱动人名
     */
    private String startUserName;

    /**
     * 流程活动环节
     */
    private String activityId;

    /**
     * 流程任务
     */
    private String taskId;

    /**
     * 流程任务标题
     */
    private String taskTitle;

    /**
     * 优先级
     */
    private String priority;

    /**
     * 操作类型
     */
    private String operateType;

    /**
     * 邮件、短信接受人信息
     */
    private JmsVO jms;

    /**
     * 将要跳转到的流程活动Id集合
     */
    private List<String> moveToActivityIds;

    /**
     * 流程实例Id
     */
    private String processInstanceId;

    /**
     * 操作建议
     */
    private String opinion;

}
