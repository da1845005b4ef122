/*
 * Runs user actions on tasks in a Flowable process engine and extends the engine with records of
 * its own. The actions are completing, rejecting, fetching back, transferring and copying tasks,
 * and adding or removing temporary user-task nodes in a running instance's model. Most actions
 * that move the flow end in complete. It claims the task when needed, puts the operator and action
 * into per-thread context for code that runs inside the engine call, and completes the task with
 * businessInfo as transient variables. It then records history, attachments and copy receivers,
 * and clears the per-thread context in a finally block. Nodes are added by running
 * OperateBpmnModelCmd and removed by deleting A1ProcessInstanceModel rows. Either way, the process
 * definition cache is then cleared or the instance is evicted, so its model is loaded again.
 */
package com.elvivan.bpmn.engine.service.impl;

import cn.hutool.core.collection.CollectionUtil;

import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.baomidou.mybatisplus.extension.conditions.query.LambdaQueryChainWrapper;
import com.elvivan.bpmn.attachment.common.NodeEnum;
import com.elvivan.bpmn.attachment.common.StatusEnum;
import com.elvivan.bpmn.attachment.detailed.domain.BpmTaskAttachmentDetailed;
import com.elvivan.bpmn.attachment.domain.BpmTaskAttachment;
import com.elvivan.bpmn.attachment.service.IBpmTaskAttachmentService;
import com.elvivan.bpmn.batch.entity.MigrateProcEntity;
import com.elvivan.bpmn.batch.service.BatchWorkFlowService;
import com.elvivan.bpmn.bpmplugin.ext.ProcessEngineEnhance;
import com.elvivan.bpmn.bpmplugin.service.HistoricTaskInstanceService;
import com.elvivan.bpmn.combination.user.entity.UcUser;
import com.elvivan.bpmn.combination.user.service.UcUserService;
import com.elvivan.bpmn.common.config.SrmBpmnProperties;
import com.elvivan.bpmn.common.utils.DateUtils;
import com.elvivan.bpmn.common.utils.GenerateUUIdUtils;
import com.elvivan.bpmn.common.utils.InnerVariablesUtils;
import com.elvivan.bpmn.common.utils.SnowflakeIdWorkerUtils;
import com.elvivan.bpmn.common.utils.StringUtil;
import com.elvivan.bpmn.dto.TaskAnyChangeDTO;
import com.elvivan.bpmn.engine.core.GetBpmnModelCmd;
import com.elvivan.bpmn.engine.core.OperateBpmnModelCmd;
import com.elvivan.bpmn.engine.dto.AddNodeDTO;
import com.elvivan.bpmn.engine.dto.DynamicNodeDTO;
import com.elvivan.bpmn.engine.dto.ForecastNextNodeInfoDto;
import com.elvivan.bpmn.engine.entity.A1FlowInstanceEntity;
import com.elvivan.bpmn.engine.entity.CommuReceiverEntity;
import com.elvivan.bpmn.engine.enums.FlowInstanceEnum;
import com.elvivan.bpmn.engine.service.A1FlowInstanceService;
import com.elvivan.bpmn.engine.service.A1FlowTaskTrajectoryService;
import com.elvivan.bpmn.engine.service.A1RuntimeService;
import com.elvivan.bpmn.engine.service.CommuReceiverService;
import com.elvivan.bpmn.engine.service.TransferTaskLogService;
import com.elvivan.bpmn.engine.service.WorkFlowService;
import com.elvivan.bpmn.engine.utils.ProcessTaskNodeUtils;
import com.elvivan.bpmn.engine.vo.CopyToTaskVO;
import com.elvivan.bpmn.engine.vo.NodeUserInfoVO;
import com.elvivan.bpmn.engine.vo.TransferTaskVO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.flowable.bpmn.model.BpmnModel;
import org.flowable.bpmn.model.FlowElement;
import org.flowable.bpmn.model.FlowNode;
import org.flowable.bpmn.model.SequenceFlow;
import org.flowable.bpmn.model.SubProcess;
import org.flowable.bpmn.model.UserTask;
import org.flowable.common.engine.api.FlowableException;
import org.flowable.engine.delegate.event.ext.A1EngineEventType;
import org.flowable.common.engine.impl.identity.UserInfoAuthentication;
import org.flowable.common.engine.impl.innermapper.A1FlowTaskTrajectoryEntry;
import org.flowable.common.engine.impl.innermapper.nodeoperate.A1ProcessInstanceModelDao;
import org.flowable.common.engine.impl.innermapper.nodeoperate.A1ProcessInstanceModelEntity;
import org.flowable.common.engine.impl.innermapper.transfertask.TransferTaskLogEntity;
import org.flowable.common.engine.impl.persistence.deploy.DeploymentCache;
import org.flowable.common.engine.impl.util.ThreadMapUtil;
import org.flowable.engine.HistoryService;
import org.flowable.engine.ManagementService;
import org.flowable.engine.RepositoryService;
import org.flowable.engine.RuntimeService;
import org.flowable.engine.TaskService;
import org.flowable.engine.addnode.NodeElementModel;
import org.flowable.engine.addnode.NodeModel;
import org.flowable.engine.addnode.SignNodeInfo;
import org.flowable.engine.delegate.event.ext.NotifyContext;
import org.flowable.engine.delegate.event.ext.NotifyContextBuilder;
import org.flowable.engine.eumns.ChangeActivityEnumType;
import org.flowable.engine.history.HistoricActivityInstance;
import org.flowable.engine.impl.cfg.ProcessEngineConfigurationImpl;
import org.flowable.engine.impl.history.UpdateA1FlowTaskTrajectory;
import org.flowable.engine.impl.persistence.deploy.A1ProcessDefinitionCache;
import org.flowable.engine.impl.persistence.deploy.ProcessDefinitionCacheEntry;
import org.flowable.engine.impl.util.BpmnModelUtils;
import org.flowable.engine.repository.ProcessDefinition;
import org.flowable.engine.runtime.ProcessInstance;
import org.flowable.jms.MsgTemplateEnum;
import org.flowable.task.api.Task;
import org.flowable.task.api.TaskInfo;
import org.flowable.task.api.history.HistoricTaskInstance;
import org.flowable.task.service.impl.persistence.entity.TaskEntity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;

/**
 * Spring service bean behind WorkFlowService. It keeps no state of its own between calls beyond
 * its injected collaborators; per-request data travels through ThreadMapUtil and
 * UserInfoAuthentication.
 */
@Service
public class WorkFlowServiceImpl implements WorkFlowService {

    private static final Logger log = LoggerFactory.getLogger(WorkFlowServiceImpl.class);

    /**
     * Its concurrentTask flag decides whether complete rejects a user who is not the current
     * assignee.
     */
    @Autowired
    private SrmBpmnProperties srmBpmnProperties;

    @Autowired
    private ProcessEngineEnhance processEngineEnhance;

    @Autowired
    private HistoryService historyService;

    @Autowired
    private RuntimeService runtimeService;

    @Autowired
    private TaskService taskService;

    @Autowired
    private ProcessEngineConfigurationImpl processEngineConfiguration;

    @Autowired
    private A1FlowTaskTrajectoryService a1FlowTaskTrajectoryService;

    @Autowired
    private ManagementService managementService;

    /**
     * Receives the follow-up work after an engine action: history updates, notifications,
     * copy-receiver messages, and the model command in addUserNode.
     */
    @Autowired
    private AsyncAction asyncAction;

    @Autowired
    private TransferTaskLogService transferTaskLogService;

    @Autowired
    private CommuReceiverService commuReceiverService;

    @Autowired
    private HistoricTaskInstanceService historicTaskInstanceService;

    @Autowired
    private IBpmTaskAttachmentService attachmentService;

    @Autowired
    private UcUserService userService;

    /**
     * Injected lazily, so Spring hands in a proxy here and resolves the real bean on its first
     * call.
     */
    @Autowired
    @Lazy
    private A1FlowInstanceService a1FlowInstanceService;

    @Autowired
    @Lazy
    private A1RuntimeService a1RuntimeService;

    @Autowired
    private RepositoryService repositoryService;

    @Autowired
    private BatchWorkFlowService batchWorkFlowService;

    /**
     * Reads and deletes the per-instance, per-user records of dynamically added nodes that the
     * cancel methods work from.
     */
    @Autowired
    @Lazy
    private A1ProcessInstanceModelDao a1ProcessInstanceModelDao;

    @Override
    public Task getTaskById(String taskId) {
        // Returns null when no task has this id; Flowable's singleResult throws only if more than
        // one row matches.
        return taskService.createTaskQuery().taskId(taskId).singleResult();
    }

    @Override
    public List<Task> getTaskByProcessInstanceId(String processInstanceId) {
        // Loads identity links with the tasks, so candidate users and groups can be read without
        // another query per task.
        return taskService.createTaskQuery().processInstanceId(processInstanceId).includeIdentityLinks().list();
    }

    @Override
    public ForecastNextNodeInfoDto forecastNextNode(String taskId, Map<String, Object> businessInfo, String loginUserId, String loginUserName) {
        // Prediction is done entirely by ProcessTaskNodeUtils; this service adds nothing to the
        // inputs or the result.
        return ProcessTaskNodeUtils.forecastNextNode(taskId, businessInfo, loginUserId, loginUserName);
    }

    /**
     * Shared completion path for approve, reject, back-to-node, fetch-back and the sign-node
     * operations, which pass their own action code and chooseNode. The caller's businessInfo must
     * be non-null and mutable, because routing keys are written into it. The per-thread context is
     * always cleared on exit, including thread-map keys the caller set before the call, so callers
     * must set such keys just before calling complete.
     */
    @Override
    public void complete(String taskId, String opinion, String loginUserId, String loginUserName, String action,
                         String chooseNode, String chooseNodeUser, String priority, String taskTitle,
                         List<BpmTaskAttachmentDetailed> attachmentDetailedList,List<UcUser> commuReceiverUserInfo,
                         Map<String, Object> businessInfo) {
        try {
            // Spring's Assert throws IllegalArgumentException with the given message when the task
            // is missing, before any state is touched.
            Task task = taskService.createTaskQuery().taskId(taskId).singleResult();
            Assert.notNull(task, "当前任务不存在！");
            // 撤回前加签、取回时不验证用户
            if (!ChangeActivityEnumType.FETCH_PRE_NODE.getCode().equals(action) && !ChangeActivityEnumType.FETCHBACK.getCode().equals(action)
                    && srmBpmnProperties.getConcurrentTask()) {
                // Runs only when concurrentTask is on and the action is neither a pre-sign
                // withdrawal nor a fetch-back. An unassigned task passes for any user; an assigned
                // one passes only for its assignee.
                String assignee = task.getAssignee();
                if (StringUtils.isNotEmpty(assignee)) {
                    Assert.isTrue(loginUserId.equals(assignee), "当前登录人没有处理该任务的权限!");
                }
            }

            // Makes the operator the assignee whenever the task is unassigned or held by someone
            // else. For example, with concurrentTask off, user B completing a task assigned to A
            // first claims it for B, so the engine records B as the one who completed it.
            if (StringUtils.isEmpty(task.getAssignee()) || !loginUserId.equals(task.getAssignee())) {
                processEngineEnhance.claim(taskId, loginUserId);
            }

            // Packs opinion, operator, priority, title and action under the task id and definition
            // key; the same map becomes the authenticated user context for this thread.
            Map<String, Object> innerVariables =
                    InnerVariablesUtils.generateInnerVariables(taskId, task.getTaskDefinitionKey(), opinion, loginUserId, loginUserName, priority, taskTitle, action);
            UserInfoAuthentication.setAuthenticatedUserId(innerVariables);

            // Routing hints for the engine: the target node id and its assignee chosen by the
            // operator. Either may be null, in which case the keys are stored with null values.
            businessInfo.put("chooseNode", chooseNode);
            businessInfo.put("chooseNodeUser", chooseNodeUser);

            // Turns the action into the boolean agree variable: "agree" and "pass" give true,
            // "unPass" gives false, and any other action leaves agree as the caller supplied it,
            // or absent.
            if (StringUtils.isNotEmpty(action)) {
                switch (action) {
                    case "agree":
                    case "pass":
                        businessInfo.put("agree", true);
                        break;
                    case "unPass":
                        businessInfo.put("agree", false);
                        break;
                    default:break;
                }
            }
            // Per-thread values read by code that runs on this thread during taskService.complete.
            // The multi-instance leave flag is reset to empty, so nothing left from an earlier
            // operation on the thread carries over.
            ThreadMapUtil.put("taskId",task.getId());
            ThreadMapUtil.put("taskTitle",taskTitle);
            ThreadMapUtil.put("operate",action);
            ThreadMapUtil.put("currentUserId", loginUserId);
            ThreadMapUtil.put("currentUserName", loginUserName);
            ThreadMapUtil.put("multiInstanceActivityLeaveFlag", "");

            // No process variables are written; businessInfo goes in as transient variables. They
            // are visible to expressions and listeners during this completion but are not stored
            // on the instance.
            taskService.complete(taskId, new HashMap<String, Object>(), businessInfo);

            // Receives the Task loaded before completion, because the runtime task no longer
            // exists after taskService.complete.
            asyncAction.updateTaskHistory(action, opinion, loginUserId, loginUserName, task);

            // 添加附件
            saveAttachmentList(loginUserId, task, attachmentDetailedList,opinion);
            // Copy receivers are written only for a non-empty list. The task loaded at the start
            // is cast to TaskEntity to reuse the shared copy routine with this call's opinion and
            // title.
            if (commuReceiverUserInfo != null && commuReceiverUserInfo.size() > 0) {
                CopyToTaskVO copyToTaskVO = new CopyToTaskVO();
                copyToTaskVO.setOpinion(opinion);
                copyToTaskVO.setUsersInfo(commuReceiverUserInfo);
                copyToTaskVO.setTaskId(taskId);
                copyToTaskVO.setTaskTitle(taskTitle);
                addBaseoCpyToTask((TaskEntity) task, copyToTaskVO, loginUserId, loginUserName);
            }
        } finally {
            // 清除线程上下文，不留给同一线程的下一个请求
            UserInfoAuthentication.setAuthenticatedUserId(null);
            // Also drops keys that callers such as backToNode, cancel and addFrontSignNode put
            // before calling complete.
            ThreadMapUtil.remove();
        }
    }

    @Override
    public void copyToTask(CopyToTaskVO copyToTaskVO, String loginUserId, String loginUserName) {

        // Loads the task by the id carried in the view object; the copy itself is written by
        // addBaseoCpyToTask.
        Task task = taskService.createTaskQuery().taskId(copyToTaskVO.getTaskId()).singleResult();
        Assert.notNull(task, "任务不存在！");

        addBaseoCpyToTask((TaskEntity) task, copyToTaskVO, loginUserId, loginUserName);
    }


    /**
     * Reassigns the task to the user in transferTaskVO and keeps a record of the handover. It
     * writes a transfer log, notifies the new assignee, runs the history auto-copy, and splits the
     * open trajectory row into a closed row for the old assignee and an open one for the new
     * assignee.
     */
    @Override
    public void transferTask(TransferTaskVO transferTaskVO, String loginUserId, String loginUserName) {
        Task task = taskService.createTaskQuery().taskId(transferTaskVO.getTaskId()).singleResult();
        Assert.notNull(task, "任务不存在！");

        // Selects this task's trajectory rows that are still open (no end time), newest first; the
        // first of them is treated as the current audit row.
        LambdaQueryChainWrapper<A1FlowTaskTrajectoryEntry> wrapper = a1FlowTaskTrajectoryService.lambdaQuery()
                .eq(A1FlowTaskTrajectoryEntry::getTaskId, task.getId()).isNull(A1FlowTaskTrajectoryEntry::getEndTime).orderByDesc(A1FlowTaskTrajectoryEntry::getCreateTime);
        List<A1FlowTaskTrajectoryEntry> a1FlowTaskTrajectoryEntityList = wrapper.list();
        A1FlowTaskTrajectoryEntry a1FlowTaskTrajectoryEntity = a1FlowTaskTrajectoryEntityList.get(0);

        TransferTaskLogEntity transferTaskLogEntity = new TransferTaskLogEntity();
        transferTaskLogEntity.setTaskId(task.getId());
        transferTaskLogEntity.setExecutionId(task.getExecutionId());
        transferTaskLogEntity.setProcessInstanceId(task.getProcessInstanceId());
        transferTaskLogEntity.setProcessDefinitionId(task.getProcessDefinitionId());
        // The log's previous assignee is the operator, not the task's current assignee.
        transferTaskLogEntity.setId(SnowflakeIdWorkerUtils.getNextId());
        transferTaskLogEntity.setPreviousAssigneeId(loginUserId);
        transferTaskLogEntity.setTaskTitle(a1FlowTaskTrajectoryEntity.getTaskTitle());
        transferTaskLogEntity.setPreviousAssigneeName(loginUserName);
        transferTaskLogEntity.setNewAssigneeId(transferTaskVO.getUsersInfo().getId());
        transferTaskLogEntity.setNewAssigneeName(transferTaskVO.getUsersInfo().getFullName());
        transferTaskLogEntity.setOpinion(transferTaskVO.getOpinion());
        transferTaskLogEntity.setCreateTime(DateUtils.getCurrentDate());
        // Notification context with the new assignee as its only receiver and the operator as
        // sender; agent and delegate are left null for a transfer.
        NotifyContext notifyContext = buildContext(transferTaskLogEntity.getNewAssigneeId(), transferTaskLogEntity.getNewAssigneeName(), transferTaskLogEntity.getOpinion(), transferTaskLogEntity.getPreviousAssigneeId(), transferTaskLogEntity.getPreviousAssigneeName(), task, MsgTemplateEnum.BPMN_TASK_TRANS, null, null);

        // The assignee change comes before the log save and the notification, so both follow a
        // reassignment that has already happened.
        taskService.setAssignee(task.getId(), transferTaskLogEntity.getNewAssigneeId());
        transferTaskLogService.save(transferTaskLogEntity);
        asyncAction.forward(notifyContext, A1EngineEventType.BPM_HAND_TO, task);

        HistoricTaskInstance historicTaskInstance = historyService.createHistoricTaskInstanceQuery().taskId(task.getId()).singleResult();
        historicTaskInstanceService.transferTaskAutoCopy(historicTaskInstance, loginUserId);

        // Two copies of the open row. ft closes it with the previous assignee and transfer status.
        // newAduitLog keeps the copied fields, including the null end time, and only changes the
        // assignee, so it stays open for the new holder.
        A1FlowTaskTrajectoryEntry ft = new A1FlowTaskTrajectoryEntry();
        A1FlowTaskTrajectoryEntry newAduitLog = new A1FlowTaskTrajectoryEntry();
        BeanUtils.copyProperties(a1FlowTaskTrajectoryEntity, ft);
        BeanUtils.copyProperties(a1FlowTaskTrajectoryEntity, newAduitLog);
        ft.setEndTime(new Date());
        ft.setStatusVal("任务转办");
        ft.setAssigneeId(transferTaskLogEntity.getPreviousAssigneeId());
        ft.setAssigneeName(transferTaskLogEntity.getPreviousAssigneeName());
        ft.setStatus("transfer");
        ft.setOpinion(transferTaskLogEntity.getOpinion());

        newAduitLog.setAssigneeId(transferTaskLogEntity.getNewAssigneeId());
        newAduitLog.setAssigneeName(transferTaskLogEntity.getNewAssigneeName());
        // The closed row is updated in place and the open copy is inserted, which leaves exactly
        // one open row for the task when the query above found one.
        UpdateA1FlowTaskTrajectory.update(processEngineConfiguration, ft);
        UpdateA1FlowTaskTrajectory.insert(processEngineConfiguration, newAduitLog);

    }

    @Override
    public List<FlowElement> getBackNode(String taskId) {
        // A null second argument leaves the choice of candidate nodes entirely to
        // ProcessTaskNodeUtils.
        return ProcessTaskNodeUtils.getBackNode(taskId, null);
    }

    /**
     * Sends the flow back to newActivityId. If that is the process's first node, the whole
     * instance is invalidated with the given opinion, or the BACKTOSTART message when the opinion
     * is blank. Otherwise the current task is completed with the target as chooseNode.
     */
    @Override
    public void backToNode(String taskId, Map<String, Object> businessInfo, String operate, String opinion, String newActivityId, String newActivityAssignee, String priority, String taskTitle, String loginUserId, String loginUserName, List<BpmTaskAttachmentDetailed> attachmentDetailedList) {
        Task task = getTaskById(taskId);
        Assert.notNull(task, "任务不存在！");

        String startActivityId = ProcessTaskNodeUtils.getProcessFirstNodeId(task.getProcessDefinitionId(), task.getProcessInstanceId());
        if (startActivityId.equals(newActivityId)) {
            a1RuntimeService.invalidProcessInstance(task.getProcessInstanceId(), loginUserId, loginUserName, StringUtils.isNotBlank(opinion) ? opinion : FlowInstanceEnum.BACKTOSTART.getMsg(), FlowInstanceEnum.BACKTOSTART);
        } else {
            // Resolves the enum from the operate code; when operate is empty, the code of whatever
            // getKey returns is used instead.
            ChangeActivityEnumType changeActivityEnumType = ChangeActivityEnumType.getKey(operate);
            operate = StringUtils.isNotEmpty(operate) ? operate : changeActivityEnumType.getCode();
            // deleteOtherFlag is raised only for back-to-node and transaction-urge. It is put
            // before complete so the engine-side code on this thread can read it, and complete's
            // finally block clears it.
            if (ChangeActivityEnumType.BACKTONODE.getCode().equals(operate) || ChangeActivityEnumType.TRANSACTIONURGE.getCode().equals(operate)) {
                ThreadMapUtil.put("deleteOtherFlag", true);
            }
            complete(taskId, opinion, loginUserId, loginUserName, operate, newActivityId, newActivityAssignee, priority, taskTitle, attachmentDetailedList,null, businessInfo);
        }
        // Clears the whole process definition cache, not just this instance, so every model is
        // loaded again on next use after either branch.
        final DeploymentCache<ProcessDefinitionCacheEntry> processDefinitionCache = processEngineConfiguration.getDeploymentManager().getProcessDefinitionCache();
        processDefinitionCache.clear();
        // Clears the thread map again, because the invalidation branch never goes through
        // complete's finally block.
        ThreadMapUtil.remove();
    }

    @Override
    public List<NodeUserInfoVO> getBackNodeUser(String taskId, String activityId) {
        // Candidate users for the chosen back node come straight from ProcessTaskNodeUtils.
        return ProcessTaskNodeUtils.getBackNodeUser(taskId, activityId);
    }

    /**
     * 构建上下文
     * @param transferUserId
     * @param transferUserName
     * @param opinion
     * @param createUserId
     * @param createUserName
     * @param task
     * @param msgTemplateEnum
     * @param agent
     * @param delegate
     * @return
     */
    private NotifyContext buildContext(String transferUserId, String transferUserName, String opinion, String createUserId, String createUserName, Task task, MsgTemplateEnum msgTemplateEnum, String agent, String delegate) {
        // Receiver name and id lists hold exactly one entry each, the target user. The task
        // supplies only the node name.
        NotifyContext notifyContext = new NotifyContext();
        notifyContext.setCause(opinion);
        notifyContext.setReceiver(Arrays.asList(transferUserName));
        notifyContext.setReceiverUserId(Arrays.asList(transferUserId));
        notifyContext.setCreateUserId(createUserId);
        notifyContext.setCreateUserName(createUserName);
        notifyContext.setNodeName(task.getName());
        notifyContext.setMsgTemplateEnum(msgTemplateEnum);
        notifyContext.setAgent(agent);
        notifyContext.setDelegate(delegate);
        return notifyContext;
    }

    /**
     * Writes one copy-receiver row per user, all sharing a single snowflake batch id, then hands
     * the batch to asyncAction for notification. Users are looked up again by id, so only ids that
     * queryUserByUserIds returns get a row, with the full name it reports. For example, three ids
     * of which two resolve give two rows with the same batchId. Returns the task it was given.
     */
    private Task addBaseoCpyToTask(TaskEntity task, CopyToTaskVO copyToTaskVO, String loginUserId, String loginUserName) {
       String batchId = SnowflakeIdWorkerUtils.getNextId();
       String taskTitle = copyToTaskVO.getTaskTitle();
       List<String> userIds = copyToTaskVO.getUsersInfo().stream().map(UcUser::getId).collect(Collectors.toList());
       List<UcUser> usersInfoList = userService.queryUserByUserIds(userIds);
       List<CommuReceiverEntity> batchList = new ArrayList<>(usersInfoList.size());
       for (UcUser ucUser : usersInfoList) {
           CommuReceiverEntity cre = new CommuReceiverEntity();
           cre.setId(SnowflakeIdWorkerUtils.getNextId());
           cre.setCommu(loginUserName);
           cre.setCommuId(loginUserId);
           cre.setReceiverId(ucUser.getId());
           cre.setReceiver(ucUser.getFullName());
           cre.setTaskTitle(taskTitle);
           cre.setTaskId(task.getId());
           cre.setBatchId(batchId);
           cre.setProcessDefinitionId(task.getProcessDefinitionId());
           cre.setProcessInstanceId(task.getProcessInstanceId());
           cre.setOpinion(copyToTaskVO.getOpinion());
           cre.setCommuTime(DateUtils.getCurrentDate());
           cre.setRead(false);
           batchList.add(cre);
       }
       // Rows are saved before the notification is queued, so receivers are already stored when
       // informedTask runs.
       commuReceiverService.saveBatch(batchList);
       asyncAction.informedTask(copyToTaskVO, loginUserId, loginUserName, task, usersInfoList, batchList);
       return task;
    }

    /**
     * Saves nothing for a null or empty list. Otherwise it creates one attachment header with a
     * fresh id, marked running and user-task, and links every detail to it by setting parentId and
     * create time on the caller's own detail objects. The header and details are then passed to
     * the attachment service together.
     */
    private void saveAttachmentList(String userId, Task task, List<BpmTaskAttachmentDetailed> attachmentDetailedList, String opinion) {
        if (attachmentDetailedList != null && attachmentDetailedList.size() > 0) {
            String mainId = SnowflakeIdWorkerUtils.getNextId();
            BpmTaskAttachment bpmTaskAttachment = new BpmTaskAttachment(mainId, task.getProcessDefinitionId(), opinion);
            bpmTaskAttachment.setTaskId(task.getId());
            bpmTaskAttachment.setProcessInstanceId(task.getProcessInstanceId());
            bpmTaskAttachment.setBizStatus(StatusEnum.RUN.getType());
            bpmTaskAttachment.setBizNode(NodeEnum.USER_TASK.getType());
            bpmTaskAttachment.setUserNo(userId);
            for (BpmTaskAttachmentDetailed bpmTaskAttachmentDetailed : attachmentDetailedList) {
                bpmTaskAttachmentDetailed.setParentId(mainId);
                bpmTaskAttachmentDetailed.setCreateTime(DateUtils.getCurrentDate());
            }
            bpmTaskAttachment.setBpmTaskAttachmentDetailedList(attachmentDetailedList);
            attachmentService.insertBpmTaskAttachment(bpmTaskAttachment, true);
        }
    }

    @Override
    public List<FlowElement> getActivityOutgoingNodeInfo(String taskId) {

        // Uses the model for this process instance, and getFlowElement with true also searches
        // inside subprocesses. The method returns the direct targets of the node's outgoing flows
        // in flow order; gateways are returned as they are and are not followed.
        Task task = taskService.createTaskQuery().taskId(taskId).singleResult();
        Assert.notNull(task, "任务不存在！");

        String taskDefinitionKey = task.getTaskDefinitionKey();
        BpmnModel bpmnModel = managementService.executeCommand(new GetBpmnModelCmd(task.getProcessDefinitionId(), task.getProcessInstanceId()));
        FlowNode flowNode = (FlowNode) bpmnModel.getMainProcess().getFlowElement(taskDefinitionKey, true);

        List<SequenceFlow> outgoingFlows = flowNode.getOutgoingFlows();
        List<FlowElement> flowElements = new ArrayList<>(outgoingFlows.size());
        for (SequenceFlow se : outgoingFlows) {
            flowElements.add(se.getTargetFlowElement());
        }
        return flowElements;
    }

    /**
     * Adds a sign node in front of the current task, then completes the current task routed into
     * the new node. This hands the task to the added users before the flow returns to the original
     * node. The task is marked with the ADD_PRE_NODE scope type, which cancelBeforeDynamicNode
     * later checks. The process variable innerUser must be a map that holds taskTitle.
     */
    @Override
    public void addFrontSignNode(AddNodeDTO addNodeDTO, Map<String, Object> businessInfo, String loginUserId, String loginUserName, String tenantId) {

        Task task = taskService.createTaskQuery().taskId(addNodeDTO.getTaskId()).singleResult();
        Assert.notNull(task, "任务不存在！");
        ThreadMapUtil.put("currentUserId", loginUserId);

        String processDefinitionId = task.getProcessDefinitionId();
        String processInstanceId = task.getProcessInstanceId();
        String taskDefinitionKey = task.getTaskDefinitionKey();

        Map<String, Object> variables = runtimeService.getVariables(processInstanceId);
        Map<String, Object> innerUser = (Map<String, Object>) variables.get("innerUser");
        String taskTitle = innerUser.get("taskTitle").toString();

        BpmnModel bpmnModel = managementService.executeCommand(new GetBpmnModelCmd(processDefinitionId, task.getProcessInstanceId()));
        FlowElement currentFlowElement = bpmnModel.getMainProcess().getFlowElement(taskDefinitionKey, true);

        // The random suffix gives every inserted node a unique id; that id is also the chooseNode
        // passed to complete below.
        String newId = "UserTask_" + GenerateUUIdUtils.generateUUID();
        String newName = StringUtils.isEmpty(addNodeDTO.getUserTaskName()) ? currentFlowElement.getName() + "-添加临时节点" : addNodeDTO.getUserTaskName();
        List<NodeModel> nodeModels = new ArrayList<>();

        //执行用户
        String doUserId = addNodeDTO.getUserIds();

        // 新节点的后一个节点即当前任务节点，前一个节点取当前节点的第一条入线来源
        String nextNodeKey = task.getTaskDefinitionKey();
        // The new node goes between the source of the current node's first incoming flow and the
        // current node. When a node has several incoming flows, the others are ignored.
        FlowNode flowNode = (FlowNode) bpmnModel.getMainProcess().getFlowElement(taskDefinitionKey, true);
        String preNodeId = "";
        List<SequenceFlow> incomingFlows = flowNode.getIncomingFlows();
        if ((incomingFlows != null) && (incomingFlows.size() > 0)) {
            SequenceFlow sequenceFlow = incomingFlows.get(0);
            preNodeId = sequenceFlow.getSourceRef();
        }
        if (StringUtils.isEmpty(preNodeId)) {
            throw new FlowableException("当前任务找不到前置节点，请联系系统管理员处理");
        }
        // Sequential unless the DTO asks for parallel; the same choice is written as a string into
        // SignNodeInfo.
        NodeElementModel.NodeType nodeType = NodeElementModel.NodeType.SEQUENTIAL;
        if (addNodeDTO.getParallel()) {
            nodeType = NodeElementModel.NodeType.PARALLEL;
        }

        // Fixed sign rules for a front sign: scale type at 100, and both pass and unPass go to
        // "next", so either outcome continues to the original node.
        SignNodeInfo signNodeInfo = new SignNodeInfo();
        signNodeInfo.setSignType("scale");
        signNodeInfo.setDoUserId(doUserId);
        signNodeInfo.setSignNodeName(newName);
        signNodeInfo.setAll("false");
        signNodeInfo.setParallel(addNodeDTO.getParallel() ? "true" : "false");
        signNodeInfo.setPass("next");
        // 默认100
        signNodeInfo.setSignScale("100");
        signNodeInfo.setUnPass("next");

        NodeModel nodeModel = new NodeModel(newId, doUserId, newName, preNodeId, nextNodeKey, nodeType);
        nodeModel.setSignNodeInfo(signNodeInfo);

        nodeModels.add(nodeModel);

        ThreadMapUtil.put("currentUserId", loginUserId);
        // One receiver per comma-separated id. For example, "u1,u2" notifies u1 and u2. The
        // notification is queued before the model is changed.
        NotifyContext notifyContext = NotifyContextBuilder.buildCommon(Arrays.asList(doUserId.split(",")), null, "添加临时节点", loginUserId, loginUserName, MsgTemplateEnum.ADD_SIGN_TASK);
        asyncAction.forward(notifyContext, A1EngineEventType.ADD_SIGN_TASK, task);

        // The model change is run synchronously through the ManagementService, so the new node
        // exists before complete routes to it.
        managementService.executeCommand(new OperateBpmnModelCmd(processDefinitionId, processInstanceId, nodeModels));

        ChangeActivityEnumType changeActivityEnumType = ChangeActivityEnumType.ADD_PRE_NODE;
        ThreadMapUtil.put("operate",changeActivityEnumType.getCode());
        ThreadMapUtil.put("taskId",addNodeDTO.getTaskId());
        // The scope type is set before completion, so it is present on the task's history record
        // afterwards.
        processEngineEnhance.setScopeType(addNodeDTO.getTaskId(), changeActivityEnumType.getCode());
        // Completes with the ADD_PRE_NODE action, the new node as target, and a fixed priority of
        // "50".
        this.complete(addNodeDTO.getTaskId(), addNodeDTO.getOpinion(), loginUserId, loginUserName, changeActivityEnumType.getCode(), newId, null, "50", taskTitle, null,null, businessInfo);

    }

    /**
     * Undoes a front sign made from the task taskId. Only that task's assignee may do it, only
     * while the instance is running, and only if the task carries the ADD_PRE_NODE scope type.
     * None of the added node's tasks may be finished and at least one must be open. The open one
     * is completed back to the original node, an audit row is added, the user's matching model
     * records and the sign tasks are deleted, the scope type is cleared, and the instance is
     * evicted from the cache.
     */
    @Override
    public void cancelBeforeDynamicNode(AddNodeDTO addNodeDTO, Map<String, Object> businessInfo, String loginUserId, String loginUserName, String tenantId) {
        String taskId = addNodeDTO.getTaskId();

        // Filtering by assignee makes the permission check and the existence check one query: a
        // missing task and another user's task both fail here.
        HistoricTaskInstance historicTaskInstance = historyService.createHistoricTaskInstanceQuery().taskAssignee(loginUserId).taskId(taskId).singleResult();
        Assert.isTrue(historicTaskInstance != null, "当前用户不是该任务处理人，不允许操作！");

        A1FlowInstanceEntity instance = a1FlowInstanceService.lambdaQuery().eq(A1FlowInstanceEntity::getProcessInstanceId, historicTaskInstance.getProcessInstanceId()).one();
        // Fails for a finished instance; an instance with no A1FlowInstance row would fail with a
        // NullPointerException on getStatus instead.
        Assert.isTrue(FlowInstanceEnum.RUNNING.getCode().equals(instance.getStatus()), "流程已结束不允许操作！");

        ChangeActivityEnumType addPreNode = ChangeActivityEnumType.ADD_PRE_NODE;
        Assert.isTrue(addPreNode.getCode().equals(historicTaskInstance.getScopeType()), "当前节点不是前加签发起节点，不允许操作！");

        List<A1FlowTaskTrajectoryEntry> trajectoryEntryList = UpdateA1FlowTaskTrajectory.listA1FlowTaskTrajectoryEntryByProcId(processEngineConfiguration, Arrays.asList(historicTaskInstance.getProcessInstanceId()));
        //找到当前操作前加签人最初哪些节点
        List<String> nodeIdList = trajectoryEntryList.stream().filter(entry -> {
            // Trajectory rows whose source task is the original task mark the nodes it sent the
            // flow into, which are the added sign nodes.
            return taskId.equals(entry.getSourceTaskId());
        }).map(A1FlowTaskTrajectoryEntry::getActivityId).distinct().collect(Collectors.toList());
        Assert.isTrue(CollectionUtil.isNotEmpty(nodeIdList), "当前操作不允许！");

        //获取前加签的节点
        List<A1ProcessInstanceModelEntity> instanceModelEntityList = getDynamicNodeHistory(historicTaskInstance.getProcessInstanceId(), loginUserId);
        // Only this user's dynamic-node records for the instance are considered, so a front sign
        // added by another user cannot be undone here.
        Assert.isTrue(CollectionUtil.isNotEmpty(instanceModelEntityList), "当前用户无前加签操作记录！");

        List<String> deleteIds = new ArrayList<>();
        //查找允许删除的前加签节点
        for (A1ProcessInstanceModelEntity processInstanceModelEntity : instanceModelEntityList) {
            // Keeps only the records for nodes that came from this task, so other dynamic nodes of
            // the same user are left in place.
            if (nodeIdList.contains(processInstanceModelEntity.getActivityId())){
                deleteIds.add(processInstanceModelEntity.getId());
            }
        }

        //查找当前被前加签的节点处理情况
        List<HistoricTaskInstance> taskInstanceList = historyService.createHistoricTaskInstanceQuery().processInstanceId(historicTaskInstance.getProcessInstanceId()).taskDefinitionKey(nodeIdList.get(0)).list();
        // Only the first node id is checked. Any finished task on it blocks the undo, and so does
        // the absence of an open one.
        List<HistoricTaskInstance> finishTaskList = taskInstanceList.stream().filter(taskInstance -> taskInstance.getEndTime() != null).collect(Collectors.toList());
        List<HistoricTaskInstance> runningTaskList = taskInstanceList.stream().filter(taskInstance -> taskInstance.getEndTime() == null).collect(Collectors.toList());
        Assert.isTrue(CollectionUtil.isEmpty(finishTaskList), "加签任务已部分或全部审批，当前操作不允许！");
        Assert.isTrue(CollectionUtil.isNotEmpty(runningTaskList), "加签任务已全部审批，当前操作不允许！");

        //撤回前加签节点信息
        ThreadMapUtil.put("operate", addPreNode.getCode());
        // The open sign task becomes the task in the thread map, because that is the task complete
        // acts on next.
        ThreadMapUtil.put("taskId",runningTaskList.get(0).getId());
        A1FlowTaskTrajectoryEntry trajectoryEntry = trajectoryEntryList.stream().filter(item -> taskId.equals(item.getTaskId())).collect(Collectors.toList()).get(0);
        // FETCH_PRE_NODE skips the assignee check in complete, so the operator can complete a sign
        // task held by someone else. The flow goes back to the original task's node with the
        // operator as chooseNodeUser.
        this.complete(runningTaskList.get(0).getId(), "", loginUserId, loginUserName, ChangeActivityEnumType.FETCH_PRE_NODE.getCode(), historicTaskInstance.getTaskDefinitionKey(), loginUserId, "50", trajectoryEntry.getTaskTitle(), null,null, businessInfo);

        //记录流程轨迹
        trajectoryEntry.setId(IdWorker.getIdStr());
        // Reuses the original task's trajectory row with a new id. Its old end time becomes the
        // start and now becomes the end, so the inserted row covers the time from the front sign
        // to the undo.
        trajectoryEntry.setCreateTime(trajectoryEntry.getEndTime());
        trajectoryEntry.setEndTime(DateUtils.getCurrentDate());
        trajectoryEntry.setOpinion(addNodeDTO.getOpinion());
        trajectoryEntry.setStatus(ChangeActivityEnumType.FETCH_PRE_NODE.getCode());
        trajectoryEntry.setStatusVal(ChangeActivityEnumType.FETCH_PRE_NODE.getMsg());
        UpdateA1FlowTaskTrajectory.insert(processEngineConfiguration, trajectoryEntry);

        //删除前加签流程实例关联表
        a1ProcessInstanceModelDao.deleteByIdList(deleteIds);
        //清除前加签标识
        processEngineEnhance.setScopeType(taskId, "");

        //清除前加签审批任务
        Set<String> preSignNodeIdList = taskInstanceList.stream().map(TaskInfo::getId).collect(Collectors.toSet());
        // Deletes every task found on the sign node, including the one just completed.
        processEngineEnhance.deletedFrontSignNode(preSignNodeIdList);

        //刷新流程缓存
        final A1ProcessDefinitionCache processDefinitionCache = (A1ProcessDefinitionCache) processEngineConfiguration.getDeploymentManager().getProcessDefinitionCache();
        // Only this instance is evicted, so its model is built again without the deleted nodes.
        processDefinitionCache.removeProcessInstance(historicTaskInstance.getProcessInstanceId());
    }

    /**
     * Inserts a sign node between the current task and signNodeDTO's nextId without completing the
     * current task or sending a notification. Missing settings are filled into the caller's DTO
     * before use: sign type "scale", pass "next", unPass "pre". So, unlike a front sign, a
     * rejection here defaults to going back. The sign scale is taken from the DTO as it is.
     */
    @Override
    public void addAfterSignNode(AddNodeDTO signNodeDTO, Map<String, Object> businessInfo, String loginUserId, String loginUserName, String tenantId) {
        Task task = taskService.createTaskQuery().taskId(signNodeDTO.getTaskId()).singleResult();
        Assert.notNull(task, "任务不存在！");
        ThreadMapUtil.put("currentUserId", loginUserId);

        String processDefinitionId = task.getProcessDefinitionId();
        String processInstanceId = task.getProcessInstanceId();
        String taskDefinitionKey = task.getTaskDefinitionKey();
        String userTaskName = signNodeDTO.getUserTaskName();

        BpmnModel bpmnModel = managementService.executeCommand(new GetBpmnModelCmd(processDefinitionId, task.getProcessInstanceId()));
        FlowElement currentFlowElement = bpmnModel.getMainProcess().getFlowElement(taskDefinitionKey, true);

        String newName = "";
        String newId = "UserTask_" + GenerateUUIdUtils.generateUUID();

        // A blank or missing node name becomes the current node's name followed by the
        // temporary-node suffix.
        if (StringUtil.isEmpty(userTaskName)) {
            newName = currentFlowElement.getName() + "-添加临时节点";
        } else {
            newName = userTaskName;
        }

        List<NodeModel> nodeModels = new ArrayList<>();
        NodeModel nodeModel = null;

        if (StringUtils.isEmpty(signNodeDTO.getSignType())) {
            signNodeDTO.setSignType("scale");
        }
        if (StringUtils.isBlank(signNodeDTO.getPass())) {
            signNodeDTO.setPass("next");
        }
        if (StringUtils.isBlank(signNodeDTO.getUnPass())) {
            signNodeDTO.setUnPass("pre");
        }

        SignNodeInfo signNodeInfo = new SignNodeInfo();
        signNodeInfo.setSignType(signNodeDTO.getSignType());
        signNodeInfo.setDoUserId(signNodeDTO.getUserIds());
        signNodeInfo.setSignNodeName(newName);
        // all为true代表所有审批人
        signNodeInfo.setAll("false");
        // getParallel is unboxed, so the DTO must carry a non-null value.
        signNodeInfo.setParallel(signNodeDTO.getParallel() ? "true" : "false");
        signNodeInfo.setPass(signNodeDTO.getPass());
        signNodeInfo.setUnPass(signNodeDTO.getUnPass());
        signNodeInfo.setSignScale(signNodeDTO.getSignScale());

        // The caller chooses the node after the new one; the node before it is always the current
        // task's node.
        String nextNodeKey = signNodeDTO.getNextId();
        // 是否并行
        if ("true".equals(signNodeInfo.getParallel())) {
            // The node type follows the parallel string just set, so the type and SignNodeInfo
            // always agree.
            nodeModel = new NodeModel(newId, signNodeDTO.getUserIds(), newName, taskDefinitionKey, nextNodeKey, NodeElementModel.NodeType.PARALLEL);
        } else {
            nodeModel = new NodeModel(newId, signNodeDTO.getUserIds(), newName, taskDefinitionKey, nextNodeKey, NodeElementModel.NodeType.SEQUENTIAL);
        }
        nodeModel.setSignNodeInfo(signNodeInfo);
        nodeModels.add(nodeModel);

        // Applied synchronously; the node takes effect when the current task completes toward it.
        managementService.executeCommand(new OperateBpmnModelCmd(processDefinitionId, processInstanceId, nodeModels));

    }

    /**
     * Removes dynamic nodes this user added to the instance, in the order the DAO returns them.
     * With resetAll, every record goes. Otherwise it stops after the record whose id equals
     * processInstanceModelId. For example, records r1, r2, r3 with id r2 delete r1 and r2. If any
     * record in that range already has a task, historic or running, the call fails before anything
     * is deleted.
     */
    @Override
    public void cancelAfterDynamicNode(DynamicNodeDTO dynamicNodeDTO, String loginUserId, String loginUserName, String tenantId) {
        String processInstanceId = dynamicNodeDTO.getProcessInstanceId();
        String processInstanceModelId = dynamicNodeDTO.getProcessInstanceModelId();
        boolean resetAll = dynamicNodeDTO.getResetAll();

        Assert.isTrue(StringUtils.isNotBlank(processInstanceId), "流程实例Id【processInstanceId】不存在，请检查！");

        //查询当前流程处理过和正在处理的用户节点及当前操作人所有动态加签操作
        List<HistoricTaskInstance> historyTaskResult = historyService.createHistoricTaskInstanceQuery().processInstanceId(processInstanceId).list();
        // Definition keys from history and from running tasks together show which nodes have
        // already produced tasks.
        List<Task> taskResult = taskService.createTaskQuery().processInstanceId(processInstanceId).list();
        List<String> taskHistoryNodeIds = historyTaskResult.stream().map(TaskInfo::getTaskDefinitionKey).collect(Collectors.toList());
        List<String> taskNodeIds = taskResult.stream().map(TaskInfo::getTaskDefinitionKey).collect(Collectors.toList());

        List<A1ProcessInstanceModelEntity> instanceModelEntityList = getDynamicNodeHistory(processInstanceId, loginUserId);

        //判断添加动态节点id
        if (!resetAll) {
            // Ids are compared as strings, so the given id must match the record id's string form
            // exactly.
            long count = instanceModelEntityList.stream().filter(a1ProcessInstanceModelEntity -> a1ProcessInstanceModelEntity.getId().toString().equals(processInstanceModelId)).count();
            Assert.isTrue(count > 0, "参数processInstanceModelId:【" + processInstanceModelId + "】错误，请检查！");
        }

        List<String> deleteIds = new ArrayList<>();
        //删除当前操作流程实例以及关联所有动态加签节点，如果用户指定动态加签操作ID，则删除该ID以及之前所有动态加签操作
        for (A1ProcessInstanceModelEntity processInstanceModelEntity : instanceModelEntityList) {
            // Checked before the record is added; the first record with a task stops the whole
            // call.
            Assert.isTrue(!taskHistoryNodeIds.contains(processInstanceModelEntity.getActivityId()) && !taskNodeIds.contains(processInstanceModelEntity.getActivityId()), "节点【"+processInstanceModelEntity.getActivityName()+"】审批中或已审批，不允许操作！");
            deleteIds.add(processInstanceModelEntity.getId());

            if(StringUtils.isNotBlank(processInstanceModelId) && processInstanceModelEntity.getId().toString().equals(processInstanceModelId) && !resetAll){
                break;
            }
        }
        // Fails when the user has no dynamic-node records for this instance.
        Assert.isTrue(CollectionUtil.isNotEmpty(deleteIds), "没有回退的记录，请检查！");

        //根据流程实例ID ，截取点击之前所有的记录回退到之前的节点
        a1ProcessInstanceModelDao.deleteByIdList(deleteIds);

        //刷新流程缓存
        final A1ProcessDefinitionCache processDefinitionCache = (A1ProcessDefinitionCache) processEngineConfiguration.getDeploymentManager().getProcessDefinitionCache();
        // Evicts the instance so its model is rebuilt without the deleted nodes.
        processDefinitionCache.removeProcessInstance(processInstanceId);

    }

    /**
     * Adds a single plain user task between the current node and addNodeDTO's nextId and notifies
     * its assignee. Unlike the sign methods, the model command goes through asyncAction and not
     * the ManagementService, and the current task is not completed.
     */
    @Override
    public void addUserNode(AddNodeDTO addNodeDTO, Map<String, Object> businessInfo, String loginUserId, String loginUserName, String tenantId) {
        Task task = taskService.createTaskQuery().taskId(addNodeDTO.getTaskId()).singleResult();
        Assert.notNull(task, "任务不存在！");
        ThreadMapUtil.put("currentUserId", loginUserId);

        String processDefinitionId = task.getProcessDefinitionId();
        String processInstanceId = task.getProcessInstanceId();
        String taskDefinitionKey = task.getTaskDefinitionKey();
        String nextNodeKey = addNodeDTO.getNextId();

        BpmnModel bpmnModel = managementService.executeCommand(new GetBpmnModelCmd(processDefinitionId, task.getProcessInstanceId()));
        FlowElement currentFlowElement = bpmnModel.getMainProcess().getFlowElement(taskDefinitionKey, true);

        // Random UUID without dashes, giving ids like "UserTask_" followed by 32 hex characters.
        String newId = "UserTask_" + UUID.randomUUID().toString().replace("-", "");
        String newName = StringUtils.isEmpty(addNodeDTO.getUserTaskName()) ? currentFlowElement.getName() + "-添加临时节点" : addNodeDTO.getUserTaskName();
        List<NodeModel> nodeModels = new ArrayList<>();

        //执行用户，多个时取第一个
        String doUserId = "";
        // Only the first id of a comma list is used: "u1,u2" gives "u1". If that first piece is
        // empty, as in ",u2", the whole string is used instead. Empty or missing userIds end up as
        // the DTO's own value.
        if (StringUtils.isNotEmpty(addNodeDTO.getUserIds())) {
            if (addNodeDTO.getUserIds().contains(",")) {
                doUserId = addNodeDTO.getUserIds().split(",")[0];
            } else {
                doUserId = addNodeDTO.getUserIds();
            }
        }
        if (StringUtils.isEmpty(doUserId)) {
            doUserId = addNodeDTO.getUserIds();
        }

        // USERTASK type with no SignNodeInfo, so no sign rules apply to this node.
        NodeModel nodeModel = new NodeModel(newId, doUserId, newName, taskDefinitionKey, nextNodeKey, NodeElementModel.NodeType.USERTASK);

        nodeModels.add(nodeModel);

        NotifyContext notifyContext = NotifyContextBuilder.buildCommon(Arrays.asList(doUserId), null, "添加临时节点", loginUserId, loginUserName, MsgTemplateEnum.ADD_SIGN_TASK);
        asyncAction.forward(notifyContext, A1EngineEventType.ADD_SIGN_TASK, task);
        asyncAction.executeCommand(new OperateBpmnModelCmd(processDefinitionId, processInstanceId, nodeModels));
    }

    @Override
    public List<A1ProcessInstanceModelEntity> getDynamicNodeHistory(String processInstanceId, String loginUserId) {
        // Records are filtered by instance and user; the cancel methods rely on the order the DAO
        // returns them.
        return a1ProcessInstanceModelDao.listByProcessInstanceIdAndUserId(processInstanceId, loginUserId);
    }

    /**
     * Fetches back work the operator just approved. It finds the open user-task activities,
     * gathers their predecessor nodes from the instance model, and picks the operator's most
     * recently finished activity on one of those predecessors. If that is the first node and the
     * operator started the instance, the instance is invalidated. Otherwise the waiting task is
     * completed with FETCHBACK back to that node. Returns the instance record reloaded after the
     * change.
     */
    @Override
    public A1FlowInstanceEntity cancel(TaskAnyChangeDTO taskDTO, Map<String, Object> businessInfo, String loginUserId, String loginUserName, String tenantId) {
        String processInstanceId = taskDTO.getProcessInstanceId();
        String opinion = taskDTO.getOpinion();
        String priority = taskDTO.getPriority();
        String taskTitle = taskDTO.getTaskTitle();


        A1FlowInstanceEntity instance = a1FlowInstanceService.getFlowInstanceByProcessInstanceId(processInstanceId);
        Assert.notNull(instance, "流程实例不存在！");
        Assert.isTrue(FlowInstanceEnum.RUNNING.getCode().equals(instance.getStatus()), "当前流程已结束，请检查！");

        Set<String> activityTypes = new HashSet<>();
        activityTypes.add("userTask");
        List<HistoricActivityInstance> activityInstanceList = historyService
                .createHistoricActivityInstanceQuery()
                .processInstanceId(processInstanceId).activityTypes(activityTypes).list();

        List<HistoricActivityInstance> taskList = activityInstanceList.stream()
                .filter(activityInstance -> activityInstance.getEndTime() == null).collect(Collectors.toList());
        Assert.notEmpty(taskList, "当前流程的无待办任务，请检查！");

        // The model is loaded from the first open activity; all open activities come from the same
        // instance, so one model serves them all.
        BpmnModel bpmnModel = managementService.executeCommand(new GetBpmnModelCmd(taskList.get(0).getProcessDefinitionId(), taskList.get(0).getProcessInstanceId()));
        List<String> preTaskNodeIds = new ArrayList<>();
        Map<String, HistoricActivityInstance> preTaskMap = new HashMap<>();
        for (HistoricActivityInstance task : taskList) {
            List<String> preNodeIds = BpmnModelUtils.getPreNodeId(bpmnModel, task.getActivityId());
            if (CollectionUtil.isNotEmpty(preNodeIds)) {
                preTaskNodeIds.addAll(preNodeIds);
                for (String preNodeId : preNodeIds) {
                    // Maps each predecessor node to the open activity that follows it. If two open
                    // activities share a predecessor, the one processed later in the loop replaces
                    // the earlier one.
                    preTaskMap.put(preNodeId, task);
                }
            }
        }
        Assert.notEmpty(preTaskNodeIds, "当前流程的待办任务无前置用户节点，请检查！");

        // Keeps the operator's finished activities on predecessor nodes, newest end time first.
        // The parallel stream still collects in sorted order, so element 0 is the latest.
        List<HistoricActivityInstance> preTaskList = activityInstanceList.parallelStream()
                .filter(activityInstance -> activityInstance.getEndTime() != null)
                .filter(activityInstance -> loginUserId.equals(activityInstance.getAssignee()))
                .filter(activityInstance -> preTaskNodeIds.contains(activityInstance.getActivityId()))
                .sorted(Comparator.comparing(HistoricActivityInstance::getEndTime).reversed())
                .collect(Collectors.toList());
        Assert.notEmpty(preTaskList, "当前流程待办任务的前置节点无当前用户审批的任务，请检查！");

        HistoricActivityInstance activityInstance = preTaskList.get(0);
        String lastNewActivityId = activityInstance.getActivityId();
        //找到以该前置节点为前一节点的待办任务
        HistoricActivityInstance task = preTaskMap.get(lastNewActivityId);
        String startActivityId = ProcessTaskNodeUtils.getProcessFirstNodeId(task.getProcessDefinitionId(), task.getProcessInstanceId());
        // Both conditions are needed. A non-initiator fetching back to the first node goes down
        // the else branch and reopens that node through complete.
        if (startActivityId.equals(lastNewActivityId) && loginUserId.equals(instance.getCreateById())) {
            a1RuntimeService.invalidProcessInstance(task.getProcessInstanceId(), loginUserId, loginUserName, StringUtils.isNotBlank(opinion) ? opinion : FlowInstanceEnum.FETCH_BACK_START.getMsg(), FlowInstanceEnum.FETCH_BACK_START);
        } else {
            // Fetch-back node and delete flag are set for engine-side code during complete, which
            // clears them when it finishes.
            ThreadMapUtil.put("fetchback_node_id",lastNewActivityId);
            ThreadMapUtil.put("deleteOtherFlag", true);
            // getTaskId on the open activity gives the runtime task to complete, routed back to
            // the fetched node.
            this.complete(task.getTaskId(), opinion, loginUserId, loginUserName, ChangeActivityEnumType.FETCHBACK.getCode(), lastNewActivityId, null, priority, taskTitle, null,null, businessInfo);
        }

        final DeploymentCache<ProcessDefinitionCacheEntry> processDefinitionCache = processEngineConfiguration.getDeploymentManager().getProcessDefinitionCache();
        processDefinitionCache.clear();
        ThreadMapUtil.remove();
        // Reloaded after the change, so the returned status reflects the invalidation or the
        // completion.
        return a1FlowInstanceService.getFlowInstanceByProcessInstanceId(task.getProcessInstanceId());
    }

    /**
     * Lets only the initiator withdraw the whole instance. It is invalidated with FETCH_BACK_START
     * and the caller's opinion as given. Unlike cancel, the instance status is not checked here.
     * Clears the definition cache and thread map, then returns the reloaded record.
     */
    @Override
    public A1FlowInstanceEntity initiatorRevoke(TaskAnyChangeDTO taskDTO, Map<String, Object> businessInfo,String loginUserId, String loginUserName, String tenantId) {

        A1FlowInstanceEntity a1FlowInstanceEntity = a1FlowInstanceService.getFlowInstanceByProcessInstanceId(taskDTO.getProcessInstanceId());
        Assert.notNull(a1FlowInstanceEntity, "当前流程不存在，请检查！");
        Assert.isTrue(loginUserId.equals(a1FlowInstanceEntity.getCreateById()), "当前用户不是流程发起人，请检查！");

        a1RuntimeService.invalidProcessInstance(taskDTO.getProcessInstanceId(), loginUserId, loginUserName, taskDTO.getOpinion(), FlowInstanceEnum.FETCH_BACK_START);

        final DeploymentCache<ProcessDefinitionCacheEntry> processDefinitionCache = processEngineConfiguration.getDeploymentManager().getProcessDefinitionCache();
        processDefinitionCache.clear();
        ThreadMapUtil.remove();

        return a1FlowInstanceService.getFlowInstanceByProcessInstanceId(taskDTO.getProcessInstanceId());
    }

    @Override
    public void migrateToNewVersion(String processInstanceId) {
        // A runtime query finds only active instances, so a finished instance returns null and
        // fails the first assertion.
        ProcessInstance processInstance = runtimeService.createProcessInstanceQuery()
                .processInstanceId(processInstanceId).singleResult();
        Assert.notNull(processInstance, "实例已经完成不能进行迁移操作!");
        Assert.isTrue(!processInstance.isSuspended(), "实例已经已经挂起,不能进行迁移操作!");
        String processDefinitionKey = processInstance.getProcessDefinitionKey();
        Integer processDefinitionVersion = processInstance.getProcessDefinitionVersion();
        String processDefinitionId = processInstance.getProcessDefinitionId();
        // Definitions with the same key, highest version first; element 0 is the target of the
        // move.
        List<ProcessDefinition> processDefinitionList = repositoryService.createProcessDefinitionQuery()
                .processDefinitionKey(processDefinitionKey).orderByProcessDefinitionVersion().desc().list();
        Assert.notEmpty(processDefinitionList, "当前任务的流程定义不存在!");
        ProcessDefinition processDefinition = processDefinitionList.get(0);
        String newpPocessDefinitionId = processDefinition.getId();
        int maxVersion = processDefinition.getVersion();
        // int compared with Integer unboxes, so equal version numbers are rejected as already
        // current.
        Assert.isTrue(maxVersion != processDefinitionVersion, "当前流程是最新的版本，无需操作!");
        MigrateProcEntity migrateProcEntity = new MigrateProcEntity();
        migrateProcEntity.setId(processInstance.getId());
        migrateProcEntity.setOldProcessDefinitionVersion(processDefinitionId);
        migrateProcEntity.setNewProcessDefinitionVersion(newpPocessDefinitionId);
        // Ids of the tasks now open are passed along with the old and new definition ids, so the
        // batch service knows what to move.
        List<Task> taskList = taskService.createTaskQuery().processInstanceId(processInstance.getProcessInstanceId()).list();
        List<String> taskIds = taskList.stream().map(TaskInfo::getId).collect(Collectors.toList());
        migrateProcEntity.setProcessInstanceId(processInstanceId);
        migrateProcEntity.setTaskIds(taskIds);
        batchWorkFlowService.migrateNewVersion(migrateProcEntity);
    }

    /**
     * Lists every user task in the instance model, including those inside subprocesses, except the
     * current node and the process's first node. They are returned in model order, and it fails
     * when nothing is left. Unlike getBackNode, it is not limited to nodes before the current one.
     */
    @Override
    public List<FlowElement> getTransactionUrge(String taskId) {
        Task task = taskService.createTaskQuery().taskId(taskId).singleResult();
        Assert.notNull(task, "任务不存在！");
        BpmnModel bpmnModel = managementService.executeCommand(new GetBpmnModelCmd(task.getProcessDefinitionId(), task.getProcessInstanceId()));
        List<FlowElement> flowElementList = new ArrayList<>(bpmnModel.getMainProcess().getFlowElements());
        List<FlowElement> exisetNode = new ArrayList<>();
        getChilden(flowElementList, exisetNode, task.getTaskDefinitionKey());
        // 去除开始节点
        String startActivityId = ProcessTaskNodeUtils.getProcessFirstNodeId(task.getProcessDefinitionId(), task.getProcessInstanceId());
        // Iterator removal avoids a ConcurrentModificationException while dropping the first node.
        for (Iterator<FlowElement> i = exisetNode.iterator(); i.hasNext();) {
            FlowElement next = i.next();
            if (next.getId().equals(startActivityId)) {
                i.remove();
            }
        }
        Assert.isTrue(CollectionUtil.isNotEmpty(exisetNode), "没有可回退的节点！");
        return exisetNode;
    }


    /**
     * Depth-first walk that appends each UserTask whose id differs from taskDefinitionKey and
     * descends into the elements of each SubProcess. The subprocess itself is never added, and the
     * current key is excluded at every level.
     */
    private void getChilden(List<FlowElement> flowElementList, List<FlowElement> exisetNode, String taskDefinitionKey){

        for (FlowElement fe : flowElementList) {
            if (fe instanceof UserTask && !fe.getId().equals(taskDefinitionKey)) {
                exisetNode.add(fe);
            }
            if (fe instanceof SubProcess) {
                final Collection<FlowElement> flowElements = ((SubProcess) fe).getFlowElements();
                final List<FlowElement> flowElementListSub = new ArrayList<>(flowElements);
                getChilden(flowElementListSub,exisetNode,taskDefinitionKey);
            }
        }
    }



}
