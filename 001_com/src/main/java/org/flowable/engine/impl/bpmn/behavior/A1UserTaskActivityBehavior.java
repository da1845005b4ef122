/*
 * Extends the engine's user task behavior. On task creation it chooses assignees from a jump
 * target's chosen users, a multi-instance element's user, or the node's user rules. It then lets
 * the parent apply them, records a running trajectory row, and may schedule an expiry timer. On
 * completion, trigger reads the action from ThreadMapUtil "operate" and the chooseNode variable.
 * With both present it redirects the instance through A1ChangeActivityStateCmd; otherwise it
 * counts countersign passes and leaves along the outgoing flows. ThreadMapUtil entries such as
 * taskId, taskTitle and deleteOtherFlag must be set on the thread that completes the task. trigger
 * also writes completTaskId, opinion and multiInstanceActivityLeaveFlag for later steps of the
 * same command.
 */
package org.flowable.engine.impl.bpmn.behavior;

import com.a1bpm.model.ExtA1Data;
import com.a1bpm.model.ExtA1UserRule;
import com.elvivan.bpmn.combination.user.entity.UcUser;
import com.elvivan.bpmn.combination.user.service.UcUserService;
import com.elvivan.bpmn.common.utils.DateUtils;
import com.elvivan.bpmn.common.utils.spring.SpringUtils;
import com.elvivan.bpmn.engine.entity.A1FlowInstanceEntity;
import com.elvivan.bpmn.engine.core.A1ChangeActivityStateCmd;
import com.elvivan.bpmn.engine.enums.FlowInstanceEnum;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.flowable.bpmn.model.BpmnModel;
import org.flowable.bpmn.model.UserTask;
import org.flowable.common.engine.impl.el.ExpressionManager;
import org.flowable.common.engine.impl.identity.UserInfoAuthentication;
import org.flowable.common.engine.impl.innermapper.A1FlowTaskTrajectoryEntry;
import org.flowable.common.engine.impl.interceptor.CommandContext;
import org.flowable.common.engine.impl.util.ThreadMapUtil;
import org.flowable.engine.addnode.NodeElementModel;
import org.flowable.engine.delegate.DelegateExecution;
import org.flowable.engine.eumns.ChangeActivityEnumType;
import org.flowable.engine.impl.RuntimeServiceImpl;
import org.flowable.engine.impl.cfg.ProcessEngineConfigurationImpl;
import org.flowable.engine.impl.common.UserOperateUtils;
import org.flowable.engine.impl.history.UpdateA1FlowTaskTrajectory;
import org.flowable.engine.impl.persistence.entity.ExecutionEntity;
import org.flowable.engine.impl.runtime.ChangeActivityStateBuilderImpl;
import org.flowable.engine.impl.util.CommandContextUtil;
import org.flowable.engine.impl.util.ProcessDefinitionUtil;
import org.flowable.task.service.TaskService;
import org.flowable.task.service.impl.persistence.entity.TaskEntity;

import com.a1bpm.model.ExtA1UserProperty;
import com.alibaba.fastjson.JSON;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import org.apache.commons.lang3.math.NumberUtils;
import org.flowable.engine.impl.jobexecutor.CompleteTimerEventJobHandler;
import org.flowable.job.api.Job;
import org.flowable.job.service.TimerJobService;
import org.flowable.job.service.impl.persistence.entity.TimerJobEntity;

/**
 * A1 用户任务行为：按节点的人员规则分配处理人，并为创建的每个任务记录轨迹
 */
public class A1UserTaskActivityBehavior extends UserTaskActivityBehavior {

    public A1UserTaskActivityBehavior(UserTask userTask) {
        super(userTask);
    }

    /**
     * Called by the parent while a task is being created. The users chosen here replace the
     * model's assignee or candidates before the parent applies them.
     */
    @Override
    protected void handleAssignments(TaskService taskService, String assignee, String owner, List<String> candidateUsers,
            List<String> candidateGroups, TaskEntity task, ExpressionManager expressionManager, DelegateExecution execution,
            ProcessEngineConfigurationImpl processEngineConfiguration) {
        // Loaded once and reused for the user rules and the expiry settings.
        BpmnModel bpmnModel = ProcessDefinitionUtil.getBpmnModel(execution.getProcessDefinitionId(), execution.getProcessInstanceId());
        // 跳转到指定节点时，按指定的处理人；加签（多实例）节点的每个实例给其元素处理人
        Object chooseNodeUser = userTask.getId().equals(execution.getVariable("chooseNode")) ? execution.getVariable("chooseNodeUser") : null;
        // A local lookup, because each multi-instance child execution holds its own element value;
        // the root or other instances are not consulted.
        Object elementUser = multiInstanceActivityBehavior != null ? execution.getVariableLocal(NodeElementModel.ELEMENT_ASSIGNEE) : null;
        // Priority is chooseNodeUser, split on commas, then the element user, then the node's
        // rules. Example: "u1,u2" gives two users, and "u1" gives one.
        List<String> users = chooseNodeUser != null && StringUtils.isNotEmpty(chooseNodeUser.toString())
                ? Arrays.asList(chooseNodeUser.toString().split(","))
                : elementUser != null ? Arrays.asList(elementUser.toString()) : resolveUsers(execution, bpmnModel);
        // One user becomes the assignee, overriding the model's. Several users become the
        // candidate users. An empty list leaves the passed-in assignee and candidates unchanged.
        if (users.size() == 1) {
            assignee = users.get(0);
        } else if (users.size() > 1) {
            candidateUsers = users;
        }
        // The trajectory is inserted after the parent call because it reads task.getAssignee(),
        // which the parent sets.
        super.handleAssignments(taskService, assignee, owner, candidateUsers, candidateGroups, task, expressionManager, execution, processEngineConfiguration);
        insertTrajectory(task, processEngineConfiguration);
        scheduleExpireTimer(task, bpmnModel, processEngineConfiguration);
    }

    /**
     * 按节点的人员规则计算处理人（加签节点的处理人集合 PANGUASSIGNEES 也由此得到）
     */
    public List<String> resolveUsers(DelegateExecution execution) {
        // Public entry that loads the BPMN model itself, for callers outside task creation.
        return resolveUsers(execution, ProcessDefinitionUtil.getBpmnModel(execution.getProcessDefinitionId(), execution.getProcessInstanceId()));
    }

    protected List<String> resolveUsers(DelegateExecution execution, BpmnModel bpmnModel) {
        // Keeps only the rules whose node id equals this task's id; a node without rules passes an
        // empty list on.
        List<ExtA1UserRule> userRules = ExtA1Data.of(bpmnModel).getExtA1UserRule().stream()
                .filter(userRule -> userTask.getId().equals(userRule.getNodeId())).collect(Collectors.toList());
        return new UserOperateUtils().operateUser(userRules, execution);
    }

    /**
     * 任务完成：驳回、催办、取回、前加签等动作跳转到指定节点（chooseNode），其余按连线离开
     */
    @Override
    public void trigger(DelegateExecution execution, String signalName, Object signalData) {
        // Reset at every completion, so a flag left by an earlier completion on this thread is not
        // reused.
        ThreadMapUtil.put("multiInstanceActivityLeaveFlag", "");
        // taskId is the completing task, set by the caller. It is kept under completTaskId, and
        // insertTrajectory also uses it as sourceTaskId for the tasks created next.
        ThreadMapUtil.put("completTaskId", ThreadMapUtil.get("taskId"));
        ThreadMapUtil.put("completTaskDefinitionKey", userTask.getId());
        Map<String, Object> authenticatedUser = UserInfoAuthentication.getAuthenticatedUserId();
        if (authenticatedUser != null) {
            ThreadMapUtil.put("opinion", authenticatedUser.get("opinion"));
        }
        // A missing or empty operate maps to BACKTONODE, and an unknown code maps to null.
        ChangeActivityEnumType changeActivityEnumType = ChangeActivityEnumType.getKey((String) ThreadMapUtil.get("operate"));
        Object chooseNode = execution.getVariable("chooseNode");
        // With no operate but a chooseNode set, the instance still jumps, as BACKTONODE. A null
        // action or an empty chooseNode takes the normal path.
        if (changeActivityEnumType == null || chooseNode == null || StringUtils.isEmpty(chooseNode.toString())) {
            // The pass count must be updated before super.trigger, because leaving evaluates the
            // completion condition that reads it.
            if (multiInstanceActivityBehavior != null) {
                leaveMultiInstance(execution);
            }
            super.trigger(execution, signalName, signalData);
            return;
        }
        if (multiInstanceActivityBehavior != null) {
            // 从会签（加签）节点跳走：其余实例不再处理
            ThreadMapUtil.put("multiInstanceActivityLeaveFlag", "true");
        }
        CommandContext commandContext = CommandContextUtil.getCommandContext();
        ProcessEngineConfigurationImpl processEngineConfiguration = CommandContextUtil.getProcessEngineConfiguration(commandContext);
        // The command below runs directly with the current command context, not through the
        // runtime service. The jump therefore happens inside the command that is completing the
        // task.
        ChangeActivityStateBuilderImpl changeActivityStateBuilder = new ChangeActivityStateBuilderImpl((RuntimeServiceImpl) processEngineConfiguration.getRuntimeService());
        changeActivityStateBuilder.processInstanceId(execution.getProcessInstanceId());
        // Only Boolean.TRUE counts; the string "true" takes the single-node branch.
        if (Boolean.TRUE.equals(ThreadMapUtil.get("deleteOtherFlag"))) {
            // 驳回、催办：流程实例其它分支上的活动一并收回
            List<String> activityIds = CommandContextUtil.getExecutionEntityManager(commandContext)
                    .findChildExecutionsByProcessInstanceId(execution.getProcessInstanceId()).stream()
                    .filter(child -> child.isActive() && child.getCurrentActivityId() != null && !child.isMultiInstanceRoot())
                    .map(ExecutionEntity::getCurrentActivityId).distinct().collect(Collectors.toList());
            // Collects the current activities of active child executions and moves all of them,
            // this task's included, onto chooseNode. Multi-instance roots and duplicates are
            // skipped. Example: branches waiting at A and B, with this task at C, all end at
            // chooseNode.
            changeActivityStateBuilder.moveActivityIdsToSingleActivityId(activityIds, chooseNode.toString());
        } else {
            // Only this node's activity moves; other parallel branches keep running.
            changeActivityStateBuilder.moveActivityIdTo(userTask.getId(), chooseNode.toString());
        }
        new A1ChangeActivityStateCmd(changeActivityStateBuilder, changeActivityEnumType).execute(commandContext);
    }

    /**
     * 会签：多实例根上记录通过数（pass，加签节点的完成条件用）；满足完成条件而还有未完成的实例时，
     * 标记提前离开（multiInstanceActivityLeaveFlag），其余实例的轨迹记为未参与
     */
    protected void leaveMultiInstance(DelegateExecution execution) {
        // The pass counter lives on the multi-instance root, so all instances add to one total.
        DelegateExecution rootExecution = multiInstanceActivityBehavior.getMultiInstanceRootExecution(execution);
        Integer pass = (Integer) rootExecution.getVariableLocal("pass");
        // Only Boolean.TRUE for agree adds one; a missing value or any other value adds zero.
        // Example: pass 2 with agree true becomes 3.
        rootExecution.setVariableLocal("pass", (pass == null ? 0 : pass) + (Boolean.TRUE.equals(execution.getVariable("agree")) ? 1 : 0));
        Integer completed = multiInstanceActivityBehavior.getLoopVariable(rootExecution, "nrOfCompletedInstances");
        Integer instances = multiInstanceActivityBehavior.getLoopVariable(rootExecution, "nrOfInstances");
        // nrOfCompletedInstances does not yet include this instance, hence the +1. Example: with 5
        // instances and 2 completed, 3 < 5, so the flag is set if the condition holds. When 4 are
        // completed, 5 < 5 is false, because the last instance ends the node anyway.
        if ((completed == null ? 0 : completed) + 1 < (instances == null ? 0 : instances) && multiInstanceActivityBehavior.completionConditionSatisfied(rootExecution)) {
            ThreadMapUtil.put("multiInstanceActivityLeaveFlag", "true");
        }
    }

    /**
     * 记录任务轨迹（处理中）
     */
    protected void insertTrajectory(TaskEntity task, ProcessEngineConfigurationImpl processEngineConfiguration) {
        A1FlowTaskTrajectoryEntry trajectoryEntry = new A1FlowTaskTrajectoryEntry();
        trajectoryEntry.setProcessInstanceId(task.getProcessInstanceId());
        trajectoryEntry.setProcessDefinitionId(task.getProcessDefinitionId());
        trajectoryEntry.setActivityId(task.getTaskDefinitionKey());
        trajectoryEntry.setActivityType(getActivityType());
        trajectoryEntry.setTaskId(task.getId());
        // The task completed on this thread, or null when the caller set no taskId.
        trajectoryEntry.setSourceTaskId((String) ThreadMapUtil.get("taskId"));
        trajectoryEntry.setTaskTitle(getTaskTitle(task, processEngineConfiguration));
        trajectoryEntry.setAssigneeId(task.getAssignee());
        // The name is looked up only when there is a single assignee; candidate-only tasks keep a
        // null assignee id and name, and an unknown user also leaves the name null.
        if (StringUtils.isNotEmpty(task.getAssignee())) {
            UcUser ucUser = SpringUtils.getBean(UcUserService.class).queryUserByUserId(task.getAssignee());
            trajectoryEntry.setAssigneeName(ucUser == null ? null : ucUser.getFullName());
        }
        trajectoryEntry.setStatus(FlowInstanceEnum.RUNNING.getCode());
        trajectoryEntry.setStatusVal(FlowInstanceEnum.RUNNING.getMsg());
        trajectoryEntry.setCreateTime(DateUtils.getCurrentDate());
        UpdateA1FlowTaskTrajectory.insert(processEngineConfiguration, trajectoryEntry);
    }

    /**
     * The sequential check must come first. Any other multi-instance behavior is reported as
     * parallel, and a task without one is a plain userTask.
     */
    protected String getActivityType() {
        if (multiInstanceActivityBehavior instanceof SequentialMultiInstanceBehavior) {
            return "sequentialUserTask";
        }
        return multiInstanceActivityBehavior != null ? "parallelUserTask" : "userTask";
    }

    /**
     * 任务标题：本次操作给出的标题，否则为流程标题
     */
    protected String getTaskTitle(TaskEntity task, ProcessEngineConfigurationImpl processEngineConfiguration) {
        String taskTitle = (String) ThreadMapUtil.get("taskTitle");
        // An empty thread value falls back to the process title. The result is null when no flow
        // instance row exists.
        if (StringUtils.isEmpty(taskTitle)) {
            A1FlowInstanceEntity a1FlowInstanceEntity = UpdateA1FlowTaskTrajectory.getFlowInstanceByProcessInstanceId(processEngineConfiguration, task.getProcessInstanceId());
            taskTitle = a1FlowInstanceEntity == null ? null : a1FlowInstanceEntity.getProcessTitle();
        }
        return taskTitle;
    }

    /**
     * 节点开启超时（openExpireFlag）时，按节点的 天/时/分 为任务安排超时定时器；
     * 到期由 CompleteTimerEventJobHandler 交给节点指定的超时处理器（expireHandlerModel）
     */
    protected void scheduleExpireTimer(TaskEntity task, BpmnModel bpmnModel, ProcessEngineConfigurationImpl processEngineConfiguration) {
        // Uses the first property entry for this node, if any.
        ExtA1UserProperty userProperty = ExtA1Data.of(bpmnModel).getExtA1UserProperty().stream()
                .filter(property -> userTask.getId().equals(property.getNodeId())).findFirst().orElse(null);
        // No timer when the node has no property, or when openExpireFlag is anything but "true"
        // (case-insensitive).
        if (userProperty == null || !Boolean.parseBoolean(userProperty.getOpenExpireFlag())) {
            return;
        }
        // NumberUtils.toLong turns null or non-numeric text into 0. Example: day "1", hour "2" and
        // a blank minute give 86,400,000 + 7,200,000 = 93,600,000 ms. If all three are blank, the
        // timer is due at once.
        long expireMillis = TimeUnit.DAYS.toMillis(NumberUtils.toLong(userProperty.getNodePropertiesDay()))
                + TimeUnit.HOURS.toMillis(NumberUtils.toLong(userProperty.getNodePropertiesHour()))
                + TimeUnit.MINUTES.toMillis(NumberUtils.toLong(userProperty.getNodePropertiesMinute()));
        TimerJobService timerJobService = processEngineConfiguration.getJobServiceConfiguration().getTimerJobService();
        // 同一执行上先前任务的超时定时器作废（顺序会签、退回本节点时任务在同一执行上重建）
        timerJobService.findTimerJobsByExecutionId(task.getExecutionId()).stream()
                .filter(timerJob -> CompleteTimerEventJobHandler.TYPE.equals(timerJob.getJobHandlerType())).forEach(timerJobService::deleteTimerJob);
        TimerJobEntity timerJob = timerJobService.createTimerJob();
        timerJob.setJobType(Job.JOB_TYPE_TIMER);
        timerJob.setJobHandlerType(CompleteTimerEventJobHandler.TYPE);
        // Stored as {"activityId":"<node id>"}, so the handler knows which node expired.
        timerJob.setJobHandlerConfiguration(JSON.toJSONString(Collections.singletonMap("activityId", userTask.getId())));
        // Exclusive, so the async executor does not run it at the same time as other exclusive
        // jobs of the same process instance.
        timerJob.setExclusive(true);
        timerJob.setRetries(processEngineConfiguration.getAsyncExecutorNumberOfRetries());
        // Uses the engine clock rather than system time, so a configured clock moves the due date
        // with it.
        timerJob.setDuedate(new Date(processEngineConfiguration.getClock().getCurrentTime().getTime() + expireMillis));
        // Bound to the task's execution, which is how the deletion above finds this job when a
        // task is recreated there.
        timerJob.setExecutionId(task.getExecutionId());
        timerJob.setProcessInstanceId(task.getProcessInstanceId());
        timerJob.setProcessDefinitionId(task.getProcessDefinitionId());
        timerJob.setElementId(userTask.getId());
        timerJob.setElementName(userTask.getName());
        timerJob.setTenantId(task.getTenantId());
        timerJobService.scheduleTimerJob(timerJob);
    }
}
