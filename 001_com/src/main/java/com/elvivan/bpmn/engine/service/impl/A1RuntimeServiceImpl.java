/*
 * Starts process instances and ends them abnormally, keeping the engine, the A1_FLOW_INSTANCE
 * table and the task trajectory table in step inside one Spring transaction. Starting resolves the
 * latest published definition for the key and tenant, builds the title, and seeds the start
 * variables. Before the engine runs, it puts the instance entity, title and user into thread-local
 * state and engine authentication; the instance row and a start trajectory entry are saved
 * afterwards. Ending runs a termination operation inside an engine command, then closes the open
 * trajectory entries. Both paths clear the thread state in finally.
 */
package com.elvivan.bpmn.engine.service.impl;

import com.a1bpm.model.ExtA1Data;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.elvivan.bpmn.common.utils.DateUtils;
import com.elvivan.bpmn.common.utils.TemplateUtils;
import com.elvivan.bpmn.engine.entity.A1FlowInstanceEntity;
import com.elvivan.bpmn.engine.entity.DeModelEntity;
import com.elvivan.bpmn.engine.enums.FlowInstanceEnum;
import com.elvivan.bpmn.engine.service.A1FlowInstanceService;
import com.elvivan.bpmn.engine.service.A1FlowTaskTrajectoryService;
import com.elvivan.bpmn.engine.service.A1RuntimeService;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.flowable.bpmn.model.BpmnModel;
import org.flowable.bpmn.model.ExtA1Properties;
import org.flowable.common.engine.impl.identity.Authentication;
import org.flowable.common.engine.impl.identity.UserInfoAuthentication;
import org.flowable.common.engine.impl.innermapper.A1FlowTaskTrajectoryEntry;
import org.flowable.common.engine.impl.util.ThreadMapUtil;
import org.flowable.engine.ManagementService;
import org.flowable.engine.RepositoryService;
import org.flowable.engine.RuntimeService;
import org.flowable.engine.TaskService;
import org.flowable.engine.impl.agenda.TerminationExecutionOperation;
import org.flowable.engine.impl.persistence.entity.ExecutionEntity;
import org.flowable.engine.impl.util.CommandContextUtil;
import org.flowable.engine.repository.ProcessDefinition;
import org.flowable.engine.repository.ProcessDefinitionQuery;
import org.flowable.engine.runtime.ProcessInstance;
import org.flowable.task.api.Task;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

/**
 * 流程实例的启动与作废
 */
@Service
public class A1RuntimeServiceImpl implements A1RuntimeService {

    @Autowired
    private RuntimeService runtimeService;

    @Autowired
    private RepositoryService repositoryService;

    @Autowired
    private TaskService taskService;

    @Autowired
    private ManagementService managementService;

    @Autowired
    private A1FlowInstanceService a1FlowInstanceService;

    @Autowired
    private A1FlowTaskTrajectoryService a1FlowTaskTrajectoryService;

    /**
     * model must be non-null, because its business type and name are read without a check;
     * rollbackFor = Exception also rolls back on checked exceptions.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public A1FlowInstanceEntity startFlowInstance(Map<String, Object> vars, DeModelEntity model, String businessId, String processDefinitionKey,
                                                  String startUserId, String startUserName, String startUserDeptId, String startUserOrgId, String tenantId) {
        // latestVersion keeps only the highest deployed version of the key; the branch below means
        // a blank tenant matches only definitions that have no tenant.
        ProcessDefinitionQuery query = repositoryService.createProcessDefinitionQuery().processDefinitionKey(processDefinitionKey).latestVersion();
        if (StringUtils.isNotBlank(tenantId)) {
            query.processDefinitionTenantId(tenantId);
        } else {
            query.processDefinitionWithoutTenantId();
        }
        // singleResult throws if more than one definition matches; null means nothing is published
        // for this key and tenant, and the assert turns that into an IllegalArgumentException.
        ProcessDefinition processDefinition = query.singleResult();
        Assert.notNull(processDefinition, "流程未发布：" + processDefinitionKey);
        BpmnModel bpmnModel = repositoryService.getBpmnModel(processDefinition.getId());

        // Copying leaves the caller's map unchanged; the fixed keys set below overwrite any caller
        // values of the same name.
        Map<String, Object> variables = vars == null ? new HashMap<>() : new HashMap<>(vars);
        variables.put("startUser", startUserId);
        variables.put("startUserName", startUserName);
        variables.put("businessId", businessId);
        variables.put("businessType", model.getBusinessType());
        // The title is built only after the start variables are added, so a subject rule can refer
        // to startUserName, businessId, businessType and the caller's variables.
        String processTitle = getProcessTitle(bpmnModel, model, variables);
        // innerUser bundles the start user and the title into one nested variable stored on the
        // instance.
        Map<String, Object> innerUser = new HashMap<>();
        innerUser.put("startUserId", startUserId);
        innerUser.put("startUserName", startUserName);
        innerUser.put("taskTitle", processTitle);
        variables.put("innerUser", innerUser);

        // One timestamp is reused for the instance row and for both ends of the start trajectory
        // entry, so all three values match exactly.
        Date startTime = DateUtils.getCurrentDate();
        // Built before the engine starts but saved only afterwards, once the engine has assigned
        // the instance and definition ids.
        A1FlowInstanceEntity a1FlowInstanceEntity = new A1FlowInstanceEntity()
                .setProcessTitle(processTitle)
                .setBusinessId(businessId)
                .setBusinessType(model.getBusinessType())
                .setStatus(FlowInstanceEnum.RUNNING.getCode())
                .setCreateById(startUserId)
                .setCreateBy(startUserName)
                .setTenant(tenantId)
                .setCreateTime(startTime);
        Map<String, Object> authenticatedUser = new HashMap<>();
        authenticatedUser.put("currentUser", startUserId);
        authenticatedUser.put("currentUserName", startUserName);
        authenticatedUser.put("startUserId", startUserId);
        authenticatedUser.put("startUserName", startUserName);
        authenticatedUser.put("instSubject", processTitle);
        // Everything the engine may read during start is set inside try, so the finally block
        // clears it even when start or saving throws.
        try {
            // Thread-local state lets code running inside the engine start read the instance
            // entity, title and current user without passing them as parameters.
            ThreadMapUtil.setA1FlowInstanceEntity(a1FlowInstanceEntity);
            ThreadMapUtil.put("taskTitle", processTitle);
            ThreadMapUtil.put("currentUserId", startUserId);
            ThreadMapUtil.put("currentUserName", startUserName);
            UserInfoAuthentication.setAuthenticatedUserId(authenticatedUser);
            // Flowable's own authentication holder is also set, so the engine can record the start
            // user on the new instance.
            Authentication.setAuthenticatedUserId(startUserId);
            // start runs synchronously until the first wait state, so tasks and listeners created
            // during it see the thread state set above.
            ProcessInstance processInstance = runtimeService.createProcessInstanceBuilder()
                    .processDefinitionId(processDefinition.getId())
                    .businessKey(businessId)
                    .name(processTitle)
                    .variables(variables)
                    .start();
            // The chained setters return the same entity, and that entity is the object returned
            // to the caller.
            a1FlowInstanceEntity.setProcessInstanceId(processInstance.getId()).setProcessDefinitionId(processInstance.getProcessDefinitionId());
            a1FlowInstanceService.save(a1FlowInstanceEntity);

            A1FlowTaskTrajectoryEntry startEntry = new A1FlowTaskTrajectoryEntry();
            startEntry.setProcessInstanceId(processInstance.getId());
            startEntry.setProcessDefinitionId(processInstance.getProcessDefinitionId());
            // The start entry is tied to the main process's initial flow element and is recorded
            // as already finished at the start time.
            startEntry.setActivityId(bpmnModel.getMainProcess().getInitialFlowElement().getId());
            startEntry.setActivityType("startEvent");
            startEntry.setTaskTitle(processTitle);
            startEntry.setAssigneeId(startUserId);
            startEntry.setAssigneeName(startUserName);
            startEntry.setOpinion(FlowInstanceEnum.START_PROCESS.getMsg());
            startEntry.setStatus(FlowInstanceEnum.START_PROCESS.getCode());
            startEntry.setStatusVal(FlowInstanceEnum.START_PROCESS.getMsg());
            startEntry.setCreateTime(startTime);
            startEntry.setEndTime(startTime);
            a1FlowTaskTrajectoryService.save(startEntry);
            return a1FlowInstanceEntity;
        } finally {
            // Cleared even on failure, so a pooled thread does not carry this user or instance
            // into its next request.
            ThreadMapUtil.remove();
            UserInfoAuthentication.setAuthenticatedUserId(null);
            Authentication.setAuthenticatedUserId(null);
        }
    }

    /**
     * 流程标题：按模型的标题规则（如 ${startUserName}的请假申请）生成，没有规则时取模型名称
     */
    private String getProcessTitle(BpmnModel bpmnModel, DeModelEntity model, Map<String, Object> variables) {
        // Reads the extension properties attached to the deployed model; when there are none, or
        // the rule is blank, the model name is used.
        ExtA1Properties extA1Properties = ExtA1Data.of(bpmnModel).getExtA1Properties();
        if (extA1Properties != null && StringUtils.isNotBlank(extA1Properties.getSubjectRule())) {
            // Placeholders resolve only from the variables passed in, so only keys already put
            // into the map by the caller can be used.
            return TemplateUtils.processTemplate(extA1Properties.getSubjectRule(), variables);
        }
        return model.getName();
    }

    /**
     * 作废（异常结束）流程实例：驳回到发起人、撤回到发起人、作废
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void invalidProcessInstance(String processInstanceId, String userId, String userName, String reason, FlowInstanceEnum flowInstanceStatus) {
        // Only active tasks are looked up, so an instance that has no open task is rejected by the
        // assert just like an unknown or ended one.
        List<Task> tasks = taskService.createTaskQuery().processInstanceId(processInstanceId).list();
        Assert.notEmpty(tasks, "流程实例不存在或已结束！");
        try {
            // flowInstanceStatus must be non-null; its code, the reason and the user are left on
            // the thread for code that runs during termination.
            ThreadMapUtil.put("operate", flowInstanceStatus.getCode());
            ThreadMapUtil.put("opinion", reason);
            ThreadMapUtil.put("currentUserId", userId);
            ThreadMapUtil.put("currentUserName", userName);
            // Only the first task's id and key are recorded; when there are parallel tasks, the
            // order of the query result decides which one is used.
            ThreadMapUtil.put("completTaskId", tasks.get(0).getId());
            ThreadMapUtil.put("completTaskDefinitionKey", tasks.get(0).getTaskDefinitionKey());
            // The execution manager and the agenda exist only within a command context, so the
            // lookup and the planned operation have to run inside an engine command.
            managementService.executeCommand(commandContext -> {
                ExecutionEntity processInstance = CommandContextUtil.getExecutionEntityManager(commandContext).findById(processInstanceId);
                CommandContextUtil.getAgenda(commandContext).planOperation(new TerminationExecutionOperation(commandContext, processInstance), processInstance);
                return null;
            });
        } finally {
            // 清除线程上下文，不留给同一线程的下一个请求
            ThreadMapUtil.remove();
        }
        // Placed after the try, so it is skipped if termination throws; each trajectory entry of
        // the instance that still has no end time gets the status code, label, reason and current
        // time.
        a1FlowTaskTrajectoryService.update(Wrappers.lambdaUpdate(A1FlowTaskTrajectoryEntry.class)
                .set(A1FlowTaskTrajectoryEntry::getStatus, flowInstanceStatus.getCode())
                .set(A1FlowTaskTrajectoryEntry::getStatusVal, flowInstanceStatus.getMsg())
                .set(A1FlowTaskTrajectoryEntry::getOpinion, reason)
                .set(A1FlowTaskTrajectoryEntry::getEndTime, DateUtils.getCurrentDate())
                .eq(A1FlowTaskTrajectoryEntry::getProcessInstanceId, processInstanceId)
                .isNull(A1FlowTaskTrajectoryEntry::getEndTime));
    }
}
