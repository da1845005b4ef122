package com.elvivan.bpmn.bpmplugin;

import static org.assertj.core.api.Assertions.assertThat;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.elvivan.bpmn.bpmplugin.domain.BpmTaskPool;
import com.elvivan.bpmn.bpmplugin.enums.PoolTaskMultiPlayerStrategyIdEnum;
import com.elvivan.bpmn.bpmplugin.enums.PoolTaskTypeEnum;
import com.elvivan.bpmn.bpmplugin.service.BpmTaskPoolService;
import com.elvivan.bpmn.bpmplugin.service.pool.BpmPoolManger;
import com.elvivan.bpmn.bpmplugin.vo.BpmTaskPoolVO;
import com.elvivan.bpmn.engine.TestFlows;
import com.elvivan.bpmn.engine.entity.TaskDataEntity;
import com.elvivan.bpmn.engine.enums.FlowInstanceEnum;
import com.elvivan.bpmn.engine.service.A1FlowTaskTrajectoryService;
import com.elvivan.bpmn.engine.service.A1RuntimeService;
import com.elvivan.bpmn.engine.service.A1TaskService;
import com.elvivan.bpmn.engine.service.DeModelService;
import com.elvivan.bpmn.engine.service.WorkFlowService;
import com.elvivan.bpmn.engine.service.impl.AsyncAction;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.flowable.common.engine.impl.innermapper.A1FlowTaskTrajectoryEntry;
import org.flowable.engine.HistoryService;
import org.flowable.engine.TaskService;
import org.flowable.task.api.Task;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * 任务池：父任务分发池任务，按多人策略推进，池完成后交回父任务
 */
@SpringBootTest
class TaskPoolTest {

    @Autowired
    private DeModelService deModelService;
    @Autowired
    private A1RuntimeService a1RuntimeService;
    @Autowired
    private BpmTaskPoolService bpmTaskPoolService;
    @Autowired
    private BpmPoolManger bpmPoolManger;
    @Autowired
    private TaskService taskService;
    @Autowired
    private HistoryService historyService;
    @Autowired
    private AsyncAction asyncAction;
    @Autowired
    private A1TaskService a1TaskService;
    @Autowired
    private A1FlowTaskTrajectoryService a1FlowTaskTrajectoryService;
    @Autowired
    private WorkFlowService workFlowService;

    /** 部门审批(李娜 u2)分发给王强 u3、赵敏 u4 */
    private Task addPool(PoolTaskTypeEnum type, PoolTaskMultiPlayerStrategyIdEnum strategy) throws Exception {
        // Starts a fresh instance with amount 500 under tenant t-pool. The singleResult query on
        // the next line relies on that instance having exactly one active task at this point,
        // which becomes the parent of the pool.
        String processInstanceId = TestFlows.publishAndStartExpense(deModelService, a1RuntimeService, "t-pool", Map.of("amount", 500)).getProcessInstanceId();
        Task parent = taskService.createTaskQuery().processInstanceId(processInstanceId).singleResult();
        BpmTaskPoolVO vo = new BpmTaskPoolVO();
        vo.setParentTaskId(parent.getId());
        // The pool type code goes into strategyId. The multi-player strategy is a separate field,
        // set only when one is given; the GRAB test passes null.
        vo.setStrategyId(type.getCode());
        if (strategy != null) {
            vo.setMultiPlayerStrategyId(strategy.getCode());
        }
        // Handlers are a comma-separated id list. With "u3,u4" the GENERAL tests expect one pool
        // task per handler, while GRAB keeps a single pool row carrying u3.
        vo.setHandlerId("u3,u4");
        // The pool is added acting as u2. A false return fails the test before any pool task is
        // looked up.
        assertThat(bpmTaskPoolService.addPoolTask(vo, "u2")).isTrue();
        return parent;
    }

    private Task poolTask(Task parent, String handlerId) {
        // Searches every pool row of the parent's process instance for the given handler, then
        // loads the live task. orElseThrow fails fast when no row matches.
        String taskId = bpmTaskPoolService.getByProcId(parent.getProcessInstanceId()).stream()
                .filter(pool -> handlerId.equals(pool.getHandlerId())).findFirst().orElseThrow().getTaskId();
        return taskService.createTaskQuery().taskId(taskId).singleResult();
    }

    /** 办理池任务：池未完成时完成池任务本身，完成时完成父任务 */
    private Map<String, String> approve(Task poolTask) {
        // When taskId has switched to the parent, the returned map also carries originalTaskId
        // with the pool task's id. The tests use that entry to tell whether the pool was closed.
        Map<String, String> result = bpmPoolManger.fetchTaskFromPool(poolTask, "pass");
        // Only this completion moves anything forward. Completing the parent id is what advances
        // the process past the pooled node.
        taskService.complete(result.get("taskId"));
        return result;
    }

    private long todo(String userId, Task task) {
        return a1TaskService.getTodoListPage(new Page<>(1, 10), new QueryWrapper<TaskDataEntity>().eq("id", task.getId()), userId).getTotal();
    }

    @Test
    void allStrategyHandsBackAfterEveryHandler() throws Exception {
        Task parent = addPool(PoolTaskTypeEnum.GENERAL, PoolTaskMultiPlayerStrategyIdEnum.ALL);
        List<Task> subTasks = taskService.getSubTasks(parent.getId());
        // A GENERAL pool creates one sub-task of the parent per handler, each assigned directly to
        // its handler.
        assertThat(subTasks).extracting(Task::getAssignee).containsExactlyInAnyOrder("u3", "u4");

        Task u3Task = poolTask(parent, "u3");
        // A fresh pool task has exactly one trajectory row. The row uses the task's own definition
        // key, points back at the parent as its source and stays RUNNING until the task is
        // handled.
        assertThat(a1FlowTaskTrajectoryService.getByTaskId(u3Task.getId())).singleElement().satisfies(row -> {
            assertThat(row.getActivityId()).isEqualTo(u3Task.getTaskDefinitionKey());
            assertThat(row.getSourceTaskId()).isEqualTo(parent.getId());
            assertThat(row.getStatus()).isEqualTo(FlowInstanceEnum.RUNNING.getCode());
        });
        // After u3 alone the map holds only u3's own task id, so under ALL the parent is still
        // waiting for u4.
        assertThat(approve(u3Task)).containsExactly(Map.entry("taskId", u3Task.getId()));
        Task u4Task = poolTask(parent, "u4");
        // u4 gives the last outstanding answer, so completion is redirected to the parent and u4's
        // task id moves to originalTaskId.
        assertThat(approve(u4Task)).containsEntry("taskId", parent.getId()).containsEntry("originalTaskId", u4Task.getId());

        // Two "pass" answers give an agree result of 1. The OR test shows 0 after "unPass".
        assertThat(bpmTaskPoolService.getByTaskId(u4Task.getId()).getAgreeResult()).isEqualTo(1);
        // Completing the parent moves the amount-500 flow on to finApprove.
        assertThat(taskService.createTaskQuery().processInstanceId(parent.getProcessInstanceId()).singleResult().getTaskDefinitionKey()).isEqualTo("finApprove");
    }

    /** 产品按办理普通任务的方式办理池任务 */
    @Test
    void poolTasksAreCompletedThroughTheNormalCompletion() throws Exception {
        Task parent = addPool(PoolTaskTypeEnum.GENERAL, PoolTaskMultiPlayerStrategyIdEnum.ALL);
        Task u3Task = poolTask(parent, "u3");
        // Takes the path the product uses: fetch with "agree", then complete through
        // workFlowService with an opinion, the user id and name, instead of calling
        // taskService.complete directly.
        String taskId = bpmPoolManger.fetchTaskFromPool(u3Task, "agree").get("taskId");
        workFlowService.complete(taskId, "可以", "u3", "王强", "agree", null, null, "50", null, null, null, new HashMap<>());

        // The pool task's trajectory row then holds the action "agree" as its status and the
        // opinion text.
        assertThat(a1FlowTaskTrajectoryService.getByTaskId(u3Task.getId())).singleElement()
                .extracting(A1FlowTaskTrajectoryEntry::getStatus, A1FlowTaskTrajectoryEntry::getOpinion).containsExactly("agree", "可以");
        // With u3 handled through the normal completion, u4's fetch already returns the parent.
        // This shows that completion counted toward the ALL strategy.
        assertThat(bpmPoolManger.fetchTaskFromPool(poolTask(parent, "u4"), "agree")).containsEntry("taskId", parent.getId());
    }

    @Test
    void orStrategyHandsBackOnTheFirstAnswerAndTheParentTakesTheOtherPoolTaskAlong() throws Exception {
        Task parent = addPool(PoolTaskTypeEnum.GENERAL, PoolTaskMultiPlayerStrategyIdEnum.OR);
        Task u4Task = poolTask(parent, "u4");
        // Under OR the first answer closes the pool, even when that answer is "unPass".
        Map<String, String> result = bpmPoolManger.fetchTaskFromPool(u4Task, "unPass");
        assertThat(result).containsEntry("taskId", parent.getId()).containsEntry("originalTaskId", u4Task.getId());
        // An "unPass" answer leaves an agree result of 0.
        assertThat(bpmTaskPoolService.getByTaskId(u4Task.getId()).getAgreeResult()).isZero();

        // The parent is completed while u3's pool task is still open. The next assertion shows
        // that this completion also removes the remaining sub-task.
        taskService.complete(parent.getId());
        assertThat(taskService.getSubTasks(parent.getId())).isEmpty();
        assertThat(taskService.createTaskQuery().processInstanceId(parent.getProcessInstanceId()).singleResult().getTaskDefinitionKey()).isEqualTo("finApprove");
    }

    @Test
    void inTurnStrategyHandsTheNextPoolTaskToTheNextHandlerInOrder() throws Exception {
        Task parent = addPool(PoolTaskTypeEnum.GENERAL, PoolTaskMultiPlayerStrategyIdEnum.INTURN);
        // Under INTURN only the first handler in list order is assigned up front. u4's pool task
        // already exists but has no assignee yet.
        assertThat(poolTask(parent, "u3").getAssignee()).isEqualTo("u3");
        assertThat(poolTask(parent, "u4").getAssignee()).isNull();

        Task u3Task = poolTask(parent, "u3");
        // u3 is not the last handler, so the map holds only u3's own id and u4's turn begins.
        assertThat(approve(u3Task)).containsExactly(Map.entry("taskId", u3Task.getId()));
        Task u4Task = poolTask(parent, "u4");
        assertThat(u4Task.getAssignee()).isEqualTo("u4");
        // The assignment given on u4's turn is also written to the history record, not only to the
        // runtime task.
        assertThat(historyService.createHistoricTaskInstanceQuery().taskId(u4Task.getId()).singleResult().getAssignee()).isEqualTo("u4");
        assertThat(approve(u4Task)).containsEntry("taskId", parent.getId());
        assertThat(taskService.createTaskQuery().processInstanceId(parent.getProcessInstanceId()).singleResult().getTaskDefinitionKey()).isEqualTo("finApprove");
    }

    /** 抢占：一个池任务，处理人均为候选人；抢到的人办理后即交回父任务 */
    @Test
    void grabPoolOffersOneTaskToAllHandlersAndHandsBackOnceTaken() throws Exception {
        Task parent = addPool(PoolTaskTypeEnum.GRAB, null);
        // GRAB creates a single sub-task, so index 0 is the only one.
        Task grabTask = taskService.getSubTasks(parent.getId()).get(0);
        assertThat(grabTask.getAssignee()).isNull();
        // The grab task is left unassigned and offered to the handlers as candidate users; u4 is
        // one of them.
        assertThat(taskService.createTaskQuery().taskCandidateUser("u4").taskId(grabTask.getId()).count()).isOne();
        // The pool table keeps a single row, whose handler id is the first handler, u3.
        assertThat(bpmTaskPoolService.getByProcId(parent.getProcessInstanceId())).extracting(BpmTaskPool::getHandlerId).containsExactly("u3");

        assertThat(todo("u3", grabTask)).isOne();
        taskService.claim(grabTask.getId(), "u4");
        assertThat(todo("u3", grabTask)).isZero();
        assertThat(todo("u4", grabTask)).isOne();
        // Reloads the task after the claim so the object passed in carries u4 as its assignee.
        Map<String, String> result = approve(taskService.createTaskQuery().taskId(grabTask.getId()).singleResult());
        assertThat(result).containsEntry("taskId", parent.getId()).containsEntry("originalTaskId", grabTask.getId());
        // updateActinst is called directly with the grab task id. After that call, the history
        // activity for the task's definition key has an end time.
        asyncAction.updateActinst(grabTask.getId());
        assertThat(historyService.createHistoricActivityInstanceQuery().activityId(grabTask.getTaskDefinitionKey()).singleResult().getEndTime()).isNotNull();
        assertThat(taskService.createTaskQuery().processInstanceId(parent.getProcessInstanceId()).singleResult().getTaskDefinitionKey()).isEqualTo("finApprove");
    }
}
