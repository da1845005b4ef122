/*
 * Exercises the WorkFlowService dynamic node operations on a running expense instance: adding sign
 * nodes before or after the current task, adding a user node, and cancelling those additions. Each
 * test starts a fresh instance in start(), then acts as users through task(), agree() and the
 * AddNodeDTO built by addNode. It checks the open tasks, the per-user dynamic node history, the
 * historic tasks and the trajectory rows. The state shared between helpers is processInstanceId,
 * which every query is scoped to.
 */
package com.elvivan.bpmn.engine;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.assertj.core.api.Assertions.tuple;

import com.elvivan.bpmn.engine.dto.AddNodeDTO;
import com.elvivan.bpmn.engine.dto.DynamicNodeDTO;
import com.elvivan.bpmn.engine.service.A1FlowTaskTrajectoryService;
import com.elvivan.bpmn.engine.service.A1RuntimeService;
import com.elvivan.bpmn.engine.service.DeModelService;
import com.elvivan.bpmn.engine.service.WorkFlowService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.flowable.common.engine.impl.innermapper.A1FlowTaskTrajectoryEntry;
import org.flowable.common.engine.impl.innermapper.nodeoperate.A1ProcessInstanceModelEntity;
import org.flowable.engine.HistoryService;
import org.flowable.engine.TaskService;
import org.flowable.engine.impl.cfg.ProcessEngineConfigurationImpl;
import org.flowable.task.api.Task;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * 动态节点：前加签/后加签/添加用户节点及其取消，实例按自己的模型运行
 */
@SpringBootTest
class DynamicNodeTest {

    @Autowired
    private DeModelService deModelService;
    @Autowired
    private A1RuntimeService a1RuntimeService;
    @Autowired
    private WorkFlowService workFlowService;
    @Autowired
    private A1FlowTaskTrajectoryService trajectoryService;
    @Autowired
    private TaskService taskService;
    @Autowired
    private HistoryService historyService;
    @Autowired
    private ProcessEngineConfigurationImpl processEngineConfiguration;

    /**
     * Set again before each test, so tests never see each other's open tasks.
     */
    private String processInstanceId;

    /** 报销单（金额 20000：部门审批李娜 u2 -> 总经理审批张伟 u1），王强(u3)发起 */
    @BeforeEach
    void start() throws Exception {
        processInstanceId = TestFlows.publishAndStartExpense(deModelService, a1RuntimeService, "t-dyn", Map.of("amount", 20000)).getProcessInstanceId();
    }

    /**
     * Ordering by assignee makes containsExactly deterministic: for example, u3 is listed before
     * u4 and u5.
     */
    private List<Task> tasks() {
        return taskService.createTaskQuery().processInstanceId(processInstanceId).orderByTaskAssignee().asc().list();
    }

    /**
     * Returns the first open task held by that user and throws NoSuchElementException when the
     * user has none.
     */
    private Task task(String assignee) {
        return tasks().stream().filter(task -> assignee.equals(task.getAssignee())).findFirst().orElseThrow();
    }

    private void agree(String userId) {
        // Completes the user's open task with the agree action, acting as that user for every
        // identity argument.
        workFlowService.complete(task(userId).getId(), userId, userId, userId, "agree", null, null, "50", null, null, null, new HashMap<>());
    }

    /**
     * A null nextId is used for front signing; after-sign and user nodes pass the id of the node
     * that should come next, either the gateway or an earlier added node.
     */
    private static AddNodeDTO addNode(Task task, String userIds, boolean parallel, String nextId) {
        AddNodeDTO dto = new AddNodeDTO();
        dto.setTaskId(task.getId());
        dto.setUserIds(userIds);
        dto.setParallel(parallel);
        dto.setNextId(nextId);
        dto.setUserTaskName("加签");
        dto.setOpinion("请会签");
        return dto;
    }

    @Test
    void addFrontSignNodeRunsOneTaskPerSignUserThenReturnsToTheNode() {
        // Signing in front of deptApprove runs in parallel for u3 and u4; the task of u2 is no
        // longer open while the sign tasks run, as the next assertion shows.
        workFlowService.addFrontSignNode(addNode(task("u2"), "u3,u4", true, null), new HashMap<>(), "u2", "李娜", "t-dyn");

        assertThat(tasks()).extracting(Task::getName, Task::getAssignee).containsExactly(tuple("加签", "u3"), tuple("加签", "u4"));
        agree("u3");
        assertThat(tasks()).extracting(Task::getAssignee).containsExactly("u4");
        agree("u4");
        // Only after both sign users have agreed does the flow return to deptApprove for u2 before
        // moving on to gmApprove.
        assertThat(tasks()).extracting(Task::getTaskDefinitionKey, Task::getAssignee).containsExactly(tuple("deptApprove", "u2"));
        agree("u2");
        assertThat(tasks()).extracting(Task::getTaskDefinitionKey).containsExactly("gmApprove");
    }

    @Test
    void cancelBeforeDynamicNodeOnlyByItsAdderAndOnlyWhileNobodySigned() {
        Task deptApprove = task("u2");
        AddNodeDTO addNode = addNode(deptApprove, "u3,u4", true, null);
        workFlowService.addFrontSignNode(addNode, new HashMap<>(), "u2", "李娜", "t-dyn");
        // Both parallel sign tasks share one definition key, so the key of the first is the id of
        // the added node.
        String signNodeId = tasks().get(0).getTaskDefinitionKey();

        // u3 is a sign user but not the one who added the node, so the cancel is refused.
        assertThatThrownBy(() -> workFlowService.cancelBeforeDynamicNode(addNode, new HashMap<>(), "u3", "王强", "t-dyn"))
                .hasMessageContaining("不是该任务处理人");
        workFlowService.cancelBeforeDynamicNode(addNode, new HashMap<>(), "u2", "李娜", "t-dyn");

        // After a valid cancel, the flow is back at deptApprove, the history of u2 is empty and
        // the added node leaves no historic task.
        assertThat(tasks()).extracting(Task::getTaskDefinitionKey, Task::getAssignee).containsExactly(tuple("deptApprove", "u2"));
        assertThat(workFlowService.getDynamicNodeHistory(processInstanceId, "u2")).isEmpty();
        assertThat(historyService.createHistoricTaskInstanceQuery().processInstanceId(processInstanceId).taskDefinitionKey(signNodeId).count()).isZero();
        // The trajectory still keeps one row for each of the two sign users, and both rows are
        // closed with an end time.
        assertThat(trajectoryService.listByProcessInstanceId(processInstanceId)).filteredOn(row -> signNodeId.equals(row.getActivityId()))
                .hasSize(2).allMatch(row -> row.getEndTime() != null);

        // 串行：一次只有一个加签人的任务
        AddNodeDTO again = addNode(task("u2"), "u3,u4", false, null);
        // With parallel set to false, only the first user, u3, gets a task; u4 gets one only after
        // u3 has agreed.
        workFlowService.addFrontSignNode(again, new HashMap<>(), "u2", "李娜", "t-dyn");
        assertThat(tasks()).extracting(Task::getAssignee).containsExactly("u3");
        agree("u3");
        assertThat(tasks()).extracting(Task::getAssignee).containsExactly("u4");
        // Because u3 has already signed, the cancel is refused.
        assertThatThrownBy(() -> workFlowService.cancelBeforeDynamicNode(again, new HashMap<>(), "u2", "李娜", "t-dyn"))
                .hasMessageContaining("加签任务已部分或全部审批");
    }

    /** 后加签：按比例会签，实例模型在清空缓存后从数据库重新加载 */
    @Test
    void addAfterSignNodeLeavesWhenTheSignScaleIsReachedAfterReloadingTheModel() {
        // The node is added after deptApprove and leads on to the gateway, with a 50 percent sign
        // scale.
        AddNodeDTO addNode = addNode(task("u2"), "u3,u4,u5", true, "gateway");
        addNode.setSignScale("50");
        workFlowService.addAfterSignNode(addNode, new HashMap<>(), "u2", "李娜", "t-dyn");
        assertThat(workFlowService.getDynamicNodeHistory(processInstanceId, "u2")).extracting(A1ProcessInstanceModelEntity::getActivityName)
                .containsExactly("加签");
        processEngineConfiguration.getProcessDefinitionCache().clear();

        // Agreeing as u2 leaves deptApprove and opens one sign task for each of u3, u4 and u5 on
        // the reloaded instance model.
        agree("u2");
        assertThat(tasks()).extracting(Task::getName, Task::getAssignee).containsExactly(tuple("加签", "u3"), tuple("加签", "u4"), tuple("加签", "u5"));
        agree("u3");
        // One agreement out of three is about 33 percent, below 50, so the node stays and u4 and
        // u5 still hold tasks.
        assertThat(tasks()).extracting(Task::getAssignee).containsExactly("u4", "u5");
        // The task id of u5 is kept now, because that task is voided once the node is left.
        String u5TaskId = task("u5").getId();
        agree("u4");
        // 2/3 已通过（>= 50%）：离开加签节点，刘洋的任务作废，轨迹记为会签未参与
        assertThat(tasks()).extracting(Task::getTaskDefinitionKey, Task::getAssignee).containsExactly(tuple("gmApprove", "u1"));
        assertThat(trajectoryService.getByTaskId(u5TaskId)).extracting(A1FlowTaskTrajectoryEntry::getOpinion).containsExactly("会签未参与");
    }

    @Test
    void cancelAfterDynamicNodeRemovesTheChosenAdditionAndTheNewerOnes() {
        Task deptApprove = task("u2");
        workFlowService.addAfterSignNode(addNode(deptApprove, "u3", false, "gateway"), new HashMap<>(), "u2", "李娜", "t-dyn");
        // The first addition is the only history entry, so get(0) is that entry.
        A1ProcessInstanceModelEntity first = workFlowService.getDynamicNodeHistory(processInstanceId, "u2").get(0);
        // The second addition uses the first added node as its next node, placing it before the
        // first one in the flow.
        workFlowService.addAfterSignNode(addNode(deptApprove, "u4", false, first.getActivityId()), new HashMap<>(), "u2", "李娜", "t-dyn");
        // get(0) now returns the newest addition; the later check that only the first remains
        // after cancelling it confirms this order.
        A1ProcessInstanceModelEntity second = workFlowService.getDynamicNodeHistory(processInstanceId, "u2").get(0);
        DynamicNodeDTO cancel = new DynamicNodeDTO();
        cancel.setProcessInstanceId(processInstanceId);

        // An unknown instance model id is refused with an error.
        cancel.setProcessInstanceModelId("nope");
        assertThatThrownBy(() -> workFlowService.cancelAfterDynamicNode(cancel, "u2", "李娜", "t-dyn")).hasMessageContaining("错误");
        cancel.setProcessInstanceModelId(second.getId());
        workFlowService.cancelAfterDynamicNode(cancel, "u2", "李娜", "t-dyn");
        assertThat(workFlowService.getDynamicNodeHistory(processInstanceId, "u2")).extracting(A1ProcessInstanceModelEntity::getId)
                .containsExactly(first.getId());

        // With the second addition removed, agreeing as u2 leads to the first added node, now held
        // by u3.
        agree("u2");
        assertThat(tasks()).extracting(Task::getTaskDefinitionKey, Task::getAssignee).containsExactly(tuple(first.getActivityId(), "u3"));
        cancel.setProcessInstanceModelId(first.getId());
        // The first addition can no longer be cancelled once its node holds an open task.
        assertThatThrownBy(() -> workFlowService.cancelAfterDynamicNode(cancel, "u2", "李娜", "t-dyn")).hasMessageContaining("审批中或已审批");
    }

    @Test
    void addUserNodeGivesTheNewTaskToTheFirstUser() {
        // Two users are given and the node is serial, but only u4, the first, gets a task.
        workFlowService.addUserNode(addNode(task("u2"), "u4,u5", false, "gateway"), new HashMap<>(), "u2", "李娜", "t-dyn");
        agree("u2");
        assertThat(tasks()).extracting(Task::getName, Task::getAssignee).containsExactly(tuple("加签", "u4"));
        agree("u4");
        // Once u4 agrees the flow goes on to gmApprove, and u5 never receives a task.
        assertThat(tasks()).extracting(Task::getTaskDefinitionKey).containsExactly("gmApprove");
    }
}
