/*
 * Task-expiry handler that completes an overdue task through the same workflow completion call
 * used for manual handling, passing an agree action and a fixed opinion.
 */
package com.elvivan.bpmn.engine.expire;

import com.elvivan.bpmn.common.enums.BpmnActionEnum;
import com.elvivan.bpmn.engine.service.WorkFlowService;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.flowable.task.service.impl.persistence.entity.TaskEntity;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 任务超时自动同意：由系统代为办理超时任务（动作 agree，意见“任务超时，系统自动同意”），走与人工办理相同的完成流程。
 * 模型节点属性 expireHandlerModel 填 "taskExpireAutoAgree" 时使用。
 * 任务有处理人时以处理人身份办理（处理人校验、“当前处理人”规则不受影响），没有时以系统用户 system 办理。
 */
@Component("taskExpireAutoAgree")
public class AutoAgreeTaskExpireHandler extends AbstractTaskExpireHandler {

    public static final String SYSTEM_USER_ID = "system";

    public static final String SYSTEM_USER_NAME = "系统";

    public static final String OPINION = "任务超时，系统自动同意";

    /**
     * Lazy injects a proxy, so the workflow service bean is resolved on first use rather than when
     * this handler is created.
     */
    @Autowired
    @Lazy
    private WorkFlowService workFlowService;

    @Override
    public void excution(TaskEntity taskEntity) {
        // defaultIfEmpty also covers an empty assignee; for example, an assignee of "" is
        // completed as system.
        String userId = StringUtils.defaultIfEmpty(taskEntity.getAssignee(), SYSTEM_USER_ID);
        // The user name is always the system name, even when the assignee's id is used; "50", the
        // nulls and the empty map are passed to complete unchanged.
        workFlowService.complete(taskEntity.getId(), OPINION, userId, SYSTEM_USER_NAME, BpmnActionEnum.AGREE.getValue(),
                null, null, "50", null, null, null, new HashMap<>());
    }
}
