/*
 * Reassigns open workflow tasks in bulk, either by transferring them to a chosen list of users or
 * by handing all of one user's tasks over to another user. Both paths follow the same order: clear
 * the tasks' current handler and identity links, insert new "candidate" links, then fire
 * BPM_HAND_TO notifications through ManagementService as OperateNotifyCmd. Transfer also writes
 * one TransferTaskLogEntity per task and new user. It also rewrites the task trajectory by closing
 * each task's current row and inserting a copy with a new id. Task data, identity links and
 * handler columns change through DAOs, while trajectory rows and transfer logs go through
 * MyBatis-Plus services.
 */
package com.elvivan.bpmn.engine.service.impl;

import com.baomidou.mybatisplus.core.toolkit.Assert;
import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.elvivan.bpmn.batch.dao.BatchDao;
import com.elvivan.bpmn.bpmplugin.dao.IdentityLinkDao;
import com.elvivan.bpmn.bpmplugin.domain.IdentityLinkEntity;
import com.elvivan.bpmn.combination.user.entity.UcUser;
import com.elvivan.bpmn.common.utils.DateUtils;
import com.elvivan.bpmn.common.utils.SnowflakeIdWorkerUtils;
import com.elvivan.bpmn.engine.dao.TaskDataDao;
import com.elvivan.bpmn.engine.entity.TaskDataEntity;
import com.elvivan.bpmn.engine.service.A1FlowTaskTrajectoryService;
import com.elvivan.bpmn.engine.service.BatchService;
import com.elvivan.bpmn.engine.service.TransferTaskLogService;
import com.elvivan.bpmn.engine.vo.BatchTransferDTO;

import jakarta.annotation.Resource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.flowable.engine.delegate.event.ext.A1EngineEventType;
import org.flowable.common.engine.impl.innermapper.A1FlowTaskTrajectoryEntry;
import org.flowable.common.engine.impl.innermapper.transfertask.TransferTaskLogEntity;
import org.flowable.common.engine.impl.interceptor.Command;
import org.flowable.common.engine.impl.util.ThreadMapUtil;
import org.flowable.engine.ManagementService;
import org.flowable.engine.delegate.event.ext.NotifyContext;
import org.flowable.engine.impl.cfg.ProcessEngineConfigurationImpl;
import org.flowable.engine.impl.cmd.OperateNotifyCmd;
import org.flowable.engine.impl.history.UpdateA1FlowTaskTrajectory;
import org.flowable.jms.MsgTemplateEnum;
import org.flowable.task.service.impl.persistence.entity.TaskEntity;
import org.flowable.task.service.impl.persistence.entity.TaskEntityImpl;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("batchService")
public class BatchServiceImpl implements BatchService {

    @Resource
    private BatchDao batchDao;
    @Resource
    private IdentityLinkDao identityLinkDao;
    @Resource
    private TaskDataDao taskDataDao;
    @Autowired
    private ProcessEngineConfigurationImpl processEngineConfiguration;
    @Autowired
    private ManagementService managementService;
    @Autowired
    private TransferTaskLogService transferTaskLogService;
    @Autowired
    private A1FlowTaskTrajectoryService a1FlowTaskTrajectoryService;

    /**
     * 批量转办
     *
     * @param batchTransferDTO
     */
    @Override
    public void transfer(BatchTransferDTO batchTransferDTO, String loginUserId, String loginUserName) {
        // The listed tasks' existing identity links are deleted first, so the links that
        // batchHandler inserts replace them instead of adding to them.
        List<String> taskIds = batchTransferDTO.getTaskIds();
        // 删除身份之前
        identityLinkDao.bulkDeleted(taskIds);
        // 批量转办
        batchHandler(batchTransferDTO, taskIds, loginUserId, loginUserName);
    }

    /**
     * 批量移交
     *
     * @param sourceUcUser 移交人
     * @param targetUcUser 接收人
     */
    @Override
    public void handover(UcUser sourceUcUser, UcUser targetUcUser) {
        // The finally block runs on every exit, including the early return and exceptions, so
        // thread-held values such as the "operate" marker put below do not stay on this thread.
        try {
            // 查询移交人的待办
            List<TaskDataEntity> taskDataEntityList = taskDataDao.selectByUserId(sourceUcUser.getId());
            // A user with no tasks returns here without changing anything or sending a
            // notification.
            if (taskDataEntityList.isEmpty()) {
                return;
            }
            List<String> taskIds = taskDataEntityList.stream().map(TaskDataEntity::getId).collect(Collectors.toList());
            List<IdentityLinkEntity> list = new ArrayList<>();
            // Builds one candidate link per task, each pointing at the target user and each with a
            // fresh snowflake id.
            for (final TaskDataEntity taskDataEntity : taskDataEntityList) {
                IdentityLinkEntity identityLinkEntity = new IdentityLinkEntity();
                String nextId = SnowflakeIdWorkerUtils.getNextId();
                identityLinkEntity.setId(nextId);
                identityLinkEntity.setTaskId(taskDataEntity.getId());
                identityLinkEntity.setProcessDefId(taskDataEntity.getProcessDefinitionId());
                identityLinkEntity.setProcessInstanceId(taskDataEntity.getProcessInstanceId());
                identityLinkEntity.setUserId(targetUcUser.getId());
                identityLinkEntity.setType("candidate");
                list.add(identityLinkEntity);
            }
            // 清掉原来的自动签收
            batchDao.updateTaskHandlerToNuLL(taskIds);
            // Old links are deleted after the handler is cleared and before the insert, so the
            // target user's links replace the previous ones rather than joining them.
            identityLinkDao.bulkDeleted(taskIds);
            // 开始插入
            identityLinkDao.bulkInsertIdentityLink(list);

            // Only the first task is copied into a TaskEntity for the event, so one BPM_HAND_TO
            // notification covers the whole handover and carries that task's process instance and
            // definition ids.
            TaskEntity task = new TaskEntityImpl();
            BeanUtils.copyProperties(taskDataEntityList.get(0),task);
            NotifyContext notifyContext = new NotifyContext();
            notifyContext.setReceiver(Arrays.asList(targetUcUser.getFullName()));
            notifyContext.setReceiverUserId(Arrays.asList(targetUcUser.getId()));
            notifyContext.setCreateUserId(sourceUcUser.getId());
            notifyContext.setCreateUserName(sourceUcUser.getFullName());
            notifyContext.setProcId(task.getProcessInstanceId());
            notifyContext.setProcessDefinitionId(task.getProcessDefinitionId());
            notifyContext.setMsgTemplateEnum(MsgTemplateEnum.BPMN_TASK_TRANS);
            // The "operate" marker is put on the thread just before the command runs and is
            // removed in finally, so it is present only while this handover's notification
            // executes.
            ThreadMapUtil.put("operate","handover");
            managementService.executeCommand(new OperateNotifyCmd(notifyContext, A1EngineEventType.BPM_HAND_TO,task));
        } finally {
            ThreadMapUtil.remove();
        }
    }

    /**
     * 统一处理
     *
     * @param batchTransferDTO
     * @param taskIds
     * @param loginUserId
     * @param loginUserName
     */
    private void batchHandler(BatchTransferDTO batchTransferDTO, List<String> taskIds, String loginUserId, String loginUserName) {
        // Validates the input before any read: an empty id list, or ids that match no task data,
        // fail the MyBatis-Plus assertion.
        List<UcUser> userList = batchTransferDTO.getUserList();
        String opinion = batchTransferDTO.getOpinion();
        Assert.notEmpty(taskIds, "任务id必传！");
        List<TaskDataEntity> taskDataEntityList = taskDataDao.selectByTaskIdList(taskIds);
        Assert.notEmpty(taskDataEntityList, "任务不存在！");
        List<A1FlowTaskTrajectoryEntry> trajectoryEntryList = UpdateA1FlowTaskTrajectory.listA1FlowTaskTrajectoryEntryByTaskIds(processEngineConfiguration, taskIds);
        // Trajectory rows are indexed by task id, and when two rows share a task id the merge
        // function keeps the later one; rows R1 then R2 for task T leave T mapped to R2. Links and
        // transfer logs are written before the events fire, so notifications go out only after the
        // reassignment rows exist.
        Map<String, A1FlowTaskTrajectoryEntry> taskTrajectoryEntryMap = trajectoryEntryList.stream().collect(Collectors.toMap(A1FlowTaskTrajectoryEntry::getTaskId, Function.identity(), (o1, o2) -> o2));
        // 开始转办
        updateTaskIdentityLink(taskIds, loginUserId, loginUserName, userList, opinion, taskDataEntityList, taskTrajectoryEntryMap);
        // 发出事件
        displayEvent(taskIds, loginUserId, loginUserName, userList, opinion, taskDataEntityList, taskTrajectoryEntryMap);
    }

    /**
     * For each task, sends a BPM_HAND_TO notification that names all new users as receivers. When
     * the task has a trajectory row, it then queues two copies of that row: one closed as a
     * transfer by the logged-in user with the opinion, and one with a fresh id that is otherwise
     * identical to the original. Tasks without a row are notified but get no trajectory change.
     */
    private void displayEvent(List<String> taskIds, String loginUserId, String loginUserName, List<UcUser> userList, String opinion, List<TaskDataEntity> taskDataEntityList, Map<String, A1FlowTaskTrajectoryEntry> taskTrajectoryEntryMap) {
        List<String> userIdList = userList.stream().map(UcUser::getId).collect(Collectors.toList());
        List<String> userNameList = userList.stream().map(UcUser::getFullName).collect(Collectors.toList());
        List<A1FlowTaskTrajectoryEntry> flowTaskTrajectoryEntityList = new ArrayList<>();
        List<A1FlowTaskTrajectoryEntry> newAduitLogList = new ArrayList<>();
        for (TaskDataEntity taskDataEntity : taskDataEntityList) {
            TaskEntity task = new TaskEntityImpl();
            BeanUtils.copyProperties(taskDataEntity, task);
            NotifyContext notifyContext = new NotifyContext();
            notifyContext.setCause(opinion);
            notifyContext.setReceiver(userNameList);
            notifyContext.setReceiverUserId(userIdList);
            notifyContext.setCreateUserId(loginUserId);
            notifyContext.setCreateUserName(loginUserName);
            notifyContext.setProcId(task.getProcessInstanceId());
            notifyContext.setProcessDefinitionId(task.getProcessDefinitionId());
            notifyContext.setMsgTemplateEnum(MsgTemplateEnum.BPMN_TASK_TRANS);
            managementService.executeCommand(new OperateNotifyCmd(notifyContext, A1EngineEventType.BPM_HAND_TO, task));
            A1FlowTaskTrajectoryEntry a1FlowTaskTrajectoryEntry = taskTrajectoryEntryMap.get(taskDataEntity.getId());
            if (a1FlowTaskTrajectoryEntry == null) {
                continue;
            }
            A1FlowTaskTrajectoryEntry ft = new A1FlowTaskTrajectoryEntry();
            A1FlowTaskTrajectoryEntry newAduitLog = new A1FlowTaskTrajectoryEntry();
            BeanUtils.copyProperties(a1FlowTaskTrajectoryEntry, ft);
            BeanUtils.copyProperties(a1FlowTaskTrajectoryEntry, newAduitLog);
            ft.setEndTime(new Date());
            ft.setStatusVal("任务转办");
            ft.setAssigneeId(loginUserId);
            ft.setAssigneeName(loginUserName);
            ft.setStatus("transfer");
            ft.setOpinion(opinion);
            flowTaskTrajectoryEntityList.add(ft);
            newAduitLog.setId(IdWorker.getIdStr());
            newAduitLogList.add(newAduitLog);
        }
        // The closed copies keep the original ids, so updating by id closes the existing rows; the
        // copies with new ids are then inserted as new rows.
        a1FlowTaskTrajectoryService.updateBatchById(flowTaskTrajectoryEntityList);
        a1FlowTaskTrajectoryService.saveBatch(newAduitLogList);
    }

    /**
     * Builds the cross product of tasks and users, where each pair yields one candidate link and
     * one transfer log. So 3 tasks and 2 users give 6 links and 6 log rows, while an empty user
     * list gives none even though handlers are still cleared.
     */
    private void updateTaskIdentityLink(List<String> taskIds, String loginUserId, String loginUserName, List<UcUser> userList, String opinion, List<TaskDataEntity> taskDataEntityList, Map<String, A1FlowTaskTrajectoryEntry> taskTrajectoryEntryMap) {
        List<IdentityLinkEntity> insertIdentityLinkList = new ArrayList<>();
        List<TransferTaskLogEntity> transferTaskLogList = new ArrayList<>();
        for (int i = 0; i < taskDataEntityList.size(); i++) {
            for (int j = 0; j < userList.size(); j++) {
                TaskDataEntity taskDataEntity = taskDataEntityList.get(i);
                UcUser ucUser = userList.get(j);
                IdentityLinkEntity identityLinkEntity = new IdentityLinkEntity();
                String nextId = SnowflakeIdWorkerUtils.getNextId();
                identityLinkEntity.setId(nextId);
                identityLinkEntity.setTaskId(taskDataEntity.getId());
                identityLinkEntity.setProcessDefId(taskDataEntity.getProcessDefinitionId());
                identityLinkEntity.setProcessInstanceId(taskDataEntity.getProcessInstanceId());
                identityLinkEntity.setUserId(ucUser.getId());
                identityLinkEntity.setType("candidate");
                insertIdentityLinkList.add(identityLinkEntity);
                A1FlowTaskTrajectoryEntry taskTrajectoryEntry = taskTrajectoryEntryMap.get(taskDataEntity.getId());
                TransferTaskLogEntity transferTaskLogEntity = new TransferTaskLogEntity();
                transferTaskLogEntity.setId(IdWorker.getIdStr());
                transferTaskLogEntity.setTaskId(taskDataEntity.getId());
                transferTaskLogEntity.setExecutionId(taskDataEntity.getExecutionId());
                transferTaskLogEntity.setProcessInstanceId(taskDataEntity.getProcessInstanceId());
                transferTaskLogEntity.setProcessDefinitionId(taskDataEntity.getProcessDefinitionId());
                transferTaskLogEntity.setId(SnowflakeIdWorkerUtils.getNextId());
                // The previous assignee recorded in the log is the logged-in user, not the
                // assignee stored on the task.
                transferTaskLogEntity.setPreviousAssigneeId(loginUserId);
                transferTaskLogEntity.setPreviousAssigneeName(loginUserName);
                transferTaskLogEntity.setNewAssigneeId(ucUser.getId());
                // A task with no trajectory row gets a null title instead of failing.
                transferTaskLogEntity.setTaskTitle(taskTrajectoryEntry == null ? null : taskTrajectoryEntry.getTaskTitle());
                transferTaskLogEntity.setNewAssigneeName(ucUser.getFullName());
                transferTaskLogEntity.setOpinion(opinion);
                transferTaskLogEntity.setCreateTime(DateUtils.getCurrentDate());
                transferTaskLogList.add(transferTaskLogEntity);
            }
        }
        // 清掉原来的自动签收
        batchDao.updateTaskHandlerToNuLL(taskIds);
        // 开始插入
        identityLinkDao.bulkInsertIdentityLink(insertIdentityLinkList);
        //转办日志
        transferTaskLogService.saveBatch(transferTaskLogList);
    }
}
