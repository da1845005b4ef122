/*
 * Records task outcomes and fires notification events for workflow tasks, passing each call on to
 * the trajectory service, the history-activity DAO or the engine's ManagementService.
 * updateTaskHistory closes the open trajectory rows at a task's activity. informedTask and forward
 * send a NotifyContext through the private log helper, which runs it inside the engine as an
 * OperateNotifyCmd. executeCommand and updateActinst pass their argument straight through. The
 * only state shared across calls is the thread-held "multiInstanceActivityLeaveFlag"; a caller
 * must put it into ThreadMapUtil before updateTaskHistory for sibling rows to be closed as well.
 */
package com.elvivan.bpmn.engine.service.impl;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.baomidou.mybatisplus.extension.conditions.query.LambdaQueryChainWrapper;
import com.elvivan.bpmn.bpmplugin.dao.BpmHisActinstEntityDao;
import com.elvivan.bpmn.combination.user.entity.UcUser;
import com.elvivan.bpmn.combination.user.service.UcUserService;
import com.elvivan.bpmn.common.enums.BpmnActionEnum;
import com.elvivan.bpmn.common.utils.DateUtils;
import com.elvivan.bpmn.common.utils.StringUtils;
import com.elvivan.bpmn.engine.entity.CommuReceiverEntity;
import com.elvivan.bpmn.engine.service.A1FlowTaskTrajectoryService;
import com.elvivan.bpmn.engine.vo.CopyToTaskVO;

import jakarta.annotation.Resource;

import java.util.List;
import java.util.stream.Collectors;

import org.flowable.common.engine.api.delegate.event.FlowableEventType;
import org.flowable.engine.delegate.event.ext.A1EngineEventType;
import org.flowable.common.engine.impl.innermapper.A1FlowTaskTrajectoryEntry;
import org.flowable.common.engine.impl.interceptor.Command;
import org.flowable.common.engine.impl.util.ThreadMapUtil;
import org.flowable.engine.ManagementService;
import org.flowable.engine.delegate.event.ext.NotifyContext;
import org.flowable.engine.delegate.event.ext.NotifyContextBuilder;
import org.flowable.engine.impl.cmd.OperateNotifyCmd;
import org.flowable.jms.MsgTemplateEnum;
import org.flowable.task.api.Task;
import org.flowable.task.service.impl.persistence.entity.TaskEntity;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

@Component
public class AsyncAction {
    /**
     * Trajectory rows are read and batch-updated through this MyBatis-Plus service.
     */
    @Resource
    private A1FlowTaskTrajectoryService a1FlowTaskTrajectoryService;
    @Resource
    private BpmHisActinstEntityDao bpmHisActinstEntityDao;
    @Resource
    private UcUserService userService;

    @Autowired
    private ManagementService managementService;

    public void updateTaskHistory(String action, String opinion, String userId, String username, Task task) {
        // The action code must map to a BpmnActionEnum; an unknown code fails the Spring assertion
        // with IllegalArgumentException before any row is read or written.
        BpmnActionEnum bpmnActionEnum = BpmnActionEnum.getBpmnActionEnum(action);
        Assert.notNull(bpmnActionEnum, "非法操作类型！");
        // Loads every still-open trajectory row (null end time) for the task's process instance
        // and activity, so a multi-instance activity returns one row per parallel assignee, not
        // only this task's row.
        List<A1FlowTaskTrajectoryEntry> list = a1FlowTaskTrajectoryService.lambdaQuery()
                //所属流程
                .eq(A1FlowTaskTrajectoryEntry::getProcessInstanceId, task.getProcessInstanceId())
                //节点ID
                .eq(A1FlowTaskTrajectoryEntry::getActivityId, task.getTaskDefinitionKey())
                //尚未结束的记录
                .isNull(A1FlowTaskTrajectoryEntry::getEndTime)
                .list();
        // The flag counts as set only when the thread map holds a value whose string form is
        // non-empty; null or "" leaves sibling rows untouched.
        Object leaveFlag = ThreadMapUtil.get("multiInstanceActivityLeaveFlag");
        boolean multiInstanceActivityLeaveFlag = leaveFlag != null && StringUtils.isNotEmpty(leaveFlag.toString());
        for (A1FlowTaskTrajectoryEntry a1FlowTaskTrajectoryEntry : list) {

            // Only the row owned by this task gets the acting user's id and name, the current
            // time, the action's value and description, and the given opinion.
            if (task.getId().equals(a1FlowTaskTrajectoryEntry.getTaskId())) {

                a1FlowTaskTrajectoryEntry.setAssigneeId(userId);
                a1FlowTaskTrajectoryEntry.setAssigneeName(username);
                a1FlowTaskTrajectoryEntry.setEndTime(DateUtils.getCurrentDate());
                a1FlowTaskTrajectoryEntry.setStatus(bpmnActionEnum.getValue());
                a1FlowTaskTrajectoryEntry.setOpinion(opinion);
                a1FlowTaskTrajectoryEntry.setStatusVal(BpmnActionEnum.getBpmnActionEnum(action).getDesc());
            } else if (multiInstanceActivityLeaveFlag) {
                a1FlowTaskTrajectoryEntry.setEndTime(DateUtils.getCurrentDate());
                a1FlowTaskTrajectoryEntry.setStatus(bpmnActionEnum.getValue());
                a1FlowTaskTrajectoryEntry.setOpinion("会签未参与");
                a1FlowTaskTrajectoryEntry.setStatusVal(BpmnActionEnum.getBpmnActionEnum(action).getDesc());
                UcUser ucUser = userService.queryUserByUserId(a1FlowTaskTrajectoryEntry.getAssigneeId());
                a1FlowTaskTrajectoryEntry.setAssigneeName(ucUser.getFullName());
            }
        }
        // Every loaded row is written back by id, including unchanged rows when the flag is off.
        a1FlowTaskTrajectoryService.updateBatchById(list);
    }

    /**
     * Runs the notification as an engine command; the Task must really be a TaskEntity or the cast
     * throws ClassCastException.
     */
    private void log(NotifyContext context,  FlowableEventType eventType, Task task) {
        managementService.executeCommand(new OperateNotifyCmd(context,  eventType, (TaskEntity) task));
    }

    /**
     * Notifies copy recipients. Ids and names are mapped from usersInfo in the same order, so
     * index i in both lists is the same user. batchList is stored as a JSON string in the
     * context's message info before the COPY_TO event is fired.
     */
    public void informedTask(CopyToTaskVO copyToTaskVO, String userId, String userName, Task task, List<UcUser> usersInfo, List<CommuReceiverEntity> batchList) {
        List<String> userIds = usersInfo.stream().map(UcUser::getId).collect(Collectors.toList());
        List<String> userNames = usersInfo.stream().map(UcUser::getFullName).collect(Collectors.toList());
        NotifyContext context = NotifyContextBuilder.buildCommon(userIds, userNames
                , copyToTaskVO.getOpinion(), userId, userName, MsgTemplateEnum.COPY_TO);
        context.setMsgInfoList(JSON.toJSONString(batchList));
        this.log(context, A1EngineEventType.COPY_TO, task);
    }

    /**
     * Fires an already built context under an event type the caller chooses, through the same
     * command path as informedTask.
     */
    public void forward(NotifyContext context,  FlowableEventType eventType, Task task) {
        this.log(context,  eventType, task);
    }

    /**
     * Runs any engine command through ManagementService, so it executes within the engine's
     * command context.
     */
    public void executeCommand(Command command){
        managementService.executeCommand(command);
    }

    /**
     * Hands the task id straight to the DAO's update.
     */
    public void updateActinst(String originalTaskId) {
        bpmHisActinstEntityDao.updateActinst(originalTaskId);
    }
}
