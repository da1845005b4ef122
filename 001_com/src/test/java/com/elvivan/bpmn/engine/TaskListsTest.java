/*
 * Follows one expense task through the to-do, done and admin to-do list queries as it is claimed,
 * transferred and completed. Also checks the pre-sign scopeType marker as the task moves into
 * history, is cleared there, and is then deleted. Each query is limited to one process instance
 * and ordered by createTime through a QueryWrapper, so rows left by other tests do not interfere.
 */
package com.elvivan.bpmn.engine;

import static org.assertj.core.api.Assertions.assertThat;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.elvivan.bpmn.bpmplugin.ext.ProcessEngineEnhance;
import com.elvivan.bpmn.bpmplugin.service.HistoricTaskInstanceService;
import com.elvivan.bpmn.engine.entity.TaskDataEntity;
import com.elvivan.bpmn.engine.service.A1RuntimeService;
import com.elvivan.bpmn.engine.service.A1TaskService;
import com.elvivan.bpmn.engine.service.DeModelService;

import java.util.List;
import java.util.Map;

import org.flowable.engine.HistoryService;
import org.flowable.engine.TaskService;
import org.flowable.engine.eumns.ChangeActivityEnumType;
import org.flowable.task.api.Task;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * 待办、已办、管理员待办；签收、转办自动已办、前加签标识与清理
 */
@SpringBootTest
class TaskListsTest {

    @Autowired
    private DeModelService deModelService;
    @Autowired
    private A1RuntimeService a1RuntimeService;
    @Autowired
    private A1TaskService a1TaskService;
    @Autowired
    private ProcessEngineEnhance processEngineEnhance;
    @Autowired
    private HistoricTaskInstanceService historicTaskInstanceService;
    @Autowired
    private TaskService taskService;
    @Autowired
    private HistoryService historyService;

    private Task start() throws Exception {
        // Amount 500 keeps the expense flow on the finance branch, so completing deptApprove
        // creates finApprove.
        String processInstanceId = TestFlows.publishAndStartExpense(deModelService, a1RuntimeService, "t-lists", Map.of("amount", 500)).getProcessInstanceId();
        return taskService.createTaskQuery().processInstanceId(processInstanceId).singleResult();
    }

    private static QueryWrapper<TaskDataEntity> of(Task task) {
        // Column names are passed as strings. Only rows of this task's instance are returned,
        // oldest first.
        return new QueryWrapper<TaskDataEntity>().eq("processInstanceId", task.getProcessInstanceId()).orderByAsc("createTime");
    }

    private List<TaskDataEntity> todo(Task task, String userId) {
        // The first page of ten is enough, because each test expects only a few rows.
        return a1TaskService.getTodoListPage(new Page<>(1, 10), of(task), userId).getRecords();
    }

    private List<TaskDataEntity> done(Task task, String userId) {
        return a1TaskService.getDoneListPage(new Page<>(1, 10), of(task), userId).getRecords();
    }

    @Test
    void listsFollowTheTaskThroughClaimTransferCopyAndCompletion() throws Exception {
        Task task = start();
        // Before the claim, u2 sees exactly this task, enriched with the instance title and the
        // starter id.
        assertThat(todo(task, "u2")).singleElement().satisfies(row -> {
            assertThat(row.getId()).isEqualTo(task.getId());
            assertThat(row.getProcessTitle()).isEqualTo("王强的报销");
            assertThat(row.getStartUserId()).isEqualTo("u3");
        });
        // The admin list takes no user and still counts the task.
        assertThat(a1TaskService.getAdminTodoPage(new Page<>(1, 10), of(task)).getTotal()).isOne();

        // Claiming for u4 removes the task from u2's list. It also rewrites the assignee on the
        // historic activity, not only on the task.
        processEngineEnhance.claim(task.getId(), "u4");
        assertThat(todo(task, "u2")).isEmpty();
        assertThat(todo(task, "u4")).extracting(TaskDataEntity::getId).containsExactly(task.getId());
        assertThat(historyService.createHistoricActivityInstanceQuery().processInstanceId(task.getProcessInstanceId())
                .activityId("deptApprove").singleResult().getAssignee()).isEqualTo("u4");

        // 转办时转出人得到一条已办
        historicTaskInstanceService.transferTaskAutoCopy(historyService.createHistoricTaskInstanceQuery().taskId(task.getId()).singleResult(), "u2");
        assertThat(done(task, "u2")).singleElement().satisfies(row -> {
            assertThat(row.getName()).isEqualTo("部门审批");
            assertThat(row.getEndTime()).isNotNull();
        });
        assertThat(historyService.createHistoricTaskInstanceQuery().processInstanceId(task.getProcessInstanceId()).taskAssignee("u2")
                .singleResult().getDeleteReason()).isEqualTo(HistoricTaskInstanceService.TRANSFER_TASK_AUTO_COPY);

        // Plain engine completion: u4's done list then holds the task, and finApprove appears in
        // u5's to-do list.
        taskService.complete(task.getId());
        assertThat(done(task, "u4")).extracting(TaskDataEntity::getId).containsExactly(task.getId());
        assertThat(todo(task, "u5")).extracting(TaskDataEntity::getTaskDefinitionKey).containsExactly("finApprove");
    }

    @Test
    void preSignScopeTypeIsKeptThroughCompletionAndItsTasksCanBeRemovedFromHistory() throws Exception {
        Task task = start();
        // ADD_PRE_NODE marks the task as a pre-sign insertion through its scopeType.
        processEngineEnhance.setScopeType(task.getId(), ChangeActivityEnumType.ADD_PRE_NODE.getCode());
        assertThat(taskService.createTaskQuery().taskId(task.getId()).singleResult().getScopeType()).isEqualTo("addPreNode");

        taskService.complete(task.getId());
        // The marker survives completion into the historic task.
        assertThat(historyService.createHistoricTaskInstanceQuery().taskId(task.getId()).singleResult().getScopeType()).isEqualTo("addPreNode");
        // An empty string clears the marker on the historic row even though the runtime task is
        // gone.
        processEngineEnhance.setScopeType(task.getId(), "");
        assertThat(historyService.createHistoricTaskInstanceQuery().taskId(task.getId()).singleResult().getScopeType()).isEmpty();

        // Deletion removes the historic task and also the historic deptApprove activity.
        processEngineEnhance.deletedFrontSignNode(List.of(task.getId()));
        assertThat(historyService.createHistoricTaskInstanceQuery().taskId(task.getId()).count()).isZero();
        assertThat(historyService.createHistoricActivityInstanceQuery().processInstanceId(task.getProcessInstanceId()).activityId("deptApprove").count()).isZero();
    }
}
