/*
 * Serializable value object with the notification data nested in InnerUserVO. Its Lombok value
 * equality means InnerUserVO equality also compares these fields.
 */
package com.elvivan.bpmn.common.vo;

import java.io.Serializable;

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
public class JmsVO implements Serializable {

    /**
     * Explicit serialization id; changing it breaks reading earlier serialized data.
     */
    private static final long serialVersionUID = -4875964594720605606L;

    /**
     * 代办任务完成
     */
    private String completeTaskId;

    /**
     * 操作建议
     */
    private String opinion;

    /**
     * 当前用户
     */
    private String currentUserId;

    /**
     * 当前用户名
     */
    private String currentUserName;

    /**
     * 标题
     */
    private String processTitle;

    /**
     * 后续操作人
     */
    private String handlerUsers;

}
