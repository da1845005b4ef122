/*
 * Checks task timeouts end to end on a model with five parallel user tasks, each node configured
 * differently. The first test confirms which tasks get a timer job. It then makes the autoAgree
 * timer executable and waits for the async executor to run it, after which the task is approved.
 * The second test calls CompleteTimerEventJobHandler directly inside a command context for the
 * nodes whose handler must leave the task alone. Both tests read the task's trajectory row to see
 * whether an approval was written.
 */
package com.elvivan.bpmn.engine;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

import com.elvivan.bpmn.engine.entity.DeModelEntity;
import com.elvivan.bpmn.engine.enums.FlowInstanceEnum;
import com.elvivan.bpmn.engine.expire.AutoAgreeTaskExpireHandler;
import com.elvivan.bpmn.engine.service.A1FlowTaskTrajectoryService;
import com.elvivan.bpmn.engine.service.A1RuntimeService;
import com.elvivan.bpmn.engine.service.DeModelService;

import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.flowable.common.engine.impl.innermapper.A1FlowTaskTrajectoryEntry;
import org.flowable.engine.HistoryService;
import org.flowable.engine.ManagementService;
import org.flowable.engine.TaskService;
import org.flowable.engine.impl.jobexecutor.CompleteTimerEventJobHandler;
import org.flowable.job.api.Job;
import org.flowable.job.service.impl.persistence.entity.JobEntityImpl;
import org.flowable.task.api.Task;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * 任务超时：节点开启超时的任务安排定时器，到期交给节点指定的超时处理器
 */
@SpringBootTest
class TaskExpireTest {

    @Autowired
    private DeModelService deModelService;
    @Autowired
    private A1RuntimeService a1RuntimeService;
    @Autowired
    private A1FlowTaskTrajectoryService a1FlowTaskTrajectoryService;
    @Autowired
    private TaskService taskService;
    @Autowired
    private HistoryService historyService;
    @Autowired
    private ManagementService managementService;

    /** 发布超时模型并由王强(u3)发起：五个并行任务 autoAgree、noneHandler、unknownHandler、closed、noProperty */
    private Map<String, Task> publishAndStart() throws Exception {
        // Reuses A1EngineTest.TENANT rather than a tenant of its own.
        DeModelEntity model = TestFlows.publish(deModelService, TestFlows.xml("bpmn/a1-expire.bpmn20.xml"), "expire", A1EngineTest.TENANT);
        String processInstanceId = TestFlows.start(a1RuntimeService, model, "a1Expire", A1EngineTest.TENANT, Map.of()).getProcessInstanceId();
        // Keyed by definition key. toMap would throw on a duplicate key, so each of the five tasks
        // must have a distinct key.
        return taskService.createTaskQuery().processInstanceId(processInstanceId).list().stream()
                .collect(Collectors.toMap(Task::getTaskDefinitionKey, task -> task));
    }

    @Test
    void expiredTaskIsAgreedByTheNamedHandlerWhenItsTimerFires() throws Exception {
        Map<String, Task> tasks = publishAndStart();
        Task task = tasks.get("autoAgree");
        // Keyed by element id: one timer per timed node.
        Map<String, Job> timers = managementService.createTimerJobQuery().processInstanceId(task.getProcessInstanceId()).list()
                .stream().collect(Collectors.toMap(Job::getElementId, job -> job));
        // 未开启超时（closed）、没有节点属性（noProperty）的任务没有定时器
        assertThat(timers).containsOnlyKeys("autoAgree", "noneHandler", "unknownHandler");
        Job timer = timers.get("autoAgree");
        assertThat(timer.getJobHandlerType()).isEqualTo(CompleteTimerEventJobHandler.TYPE);
        // The configuration is JSON holding only the activity id, the same form the second test
        // passes by hand.
        assertThat(timer.getJobHandlerConfiguration()).isEqualTo("{\"activityId\":\"autoAgree\"}");
        // The timer is bound to the task's own execution.
        assertThat(timer.getExecutionId()).isEqualTo(task.getExecutionId());
        // 1 天 2 小时 3 分钟
        assertThat(timer.getDuedate()).isCloseTo(new Date(task.getCreateTime().getTime() + ((24 + 2) * 60 + 3) * 60_000L), 2_000);

        // 到期：转为可执行作业，由异步执行器执行，等它执行完
        managementService.moveTimerToExecutableJob(timer.getId());
        // Polls until the job row disappears, meaning the executor has run it. The test fails
        // after 30 seconds.
        await().atMost(Duration.ofSeconds(30)).until(() -> managementService.createJobQuery().jobId(timer.getId()).count() == 0);

        // Only autoAgree has left the runtime; the other four tasks remain active.
        assertThat(taskService.createTaskQuery().processInstanceId(task.getProcessInstanceId()).list())
                .extracting(Task::getTaskDefinitionKey).containsExactlyInAnyOrder("noneHandler", "unknownHandler", "closed", "noProperty");
        assertThat(historyService.createHistoricTaskInstanceQuery().taskId(task.getId()).singleResult().getEndTime()).isNotNull();
        // The row records an automatic agree with the handler's opinion and system user name, but
        // keeps the original assignee id u2.
        A1FlowTaskTrajectoryEntry row = a1FlowTaskTrajectoryService.getByTaskId(task.getId()).get(0);
        assertThat(row.getStatus()).isEqualTo("agree");
        assertThat(row.getOpinion()).isEqualTo(AutoAgreeTaskExpireHandler.OPINION);
        assertThat(row.getAssigneeId()).isEqualTo("u2");
        assertThat(row.getAssigneeName()).isEqualTo(AutoAgreeTaskExpireHandler.SYSTEM_USER_NAME);
    }

    /** 节点没有属性、处理器为 none、处理器名不存在：任务原样保留 */
    @Test
    void handlerLeavesTheTaskWithoutPropertyWithNoneOrWithAnUnknownHandler() throws Exception {
        Map<String, Task> tasks = publishAndStart();
        for (String activityId : List.of("noProperty", "noneHandler", "unknownHandler")) {
            // Only the execution id is set on the job, so the handler has just that and the
            // configuration string to work from.
            JobEntityImpl job = new JobEntityImpl();
            job.setExecutionId(tasks.get(activityId).getExecutionId());
            // executeCommand supplies the CommandContext the handler needs and runs it inside an
            // engine transaction.
            managementService.executeCommand(commandContext -> {
                // null is passed for the variable scope argument.
                new CompleteTimerEventJobHandler().execute(job, "{\"activityId\":\"" + activityId + "\"}", null, commandContext);
                return null;
            });
            Task task = taskService.createTaskQuery().taskId(tasks.get(activityId).getId()).singleResult();
            // as(activityId) names the node in the failure message.
            assertThat(task).as(activityId).isNotNull();
            // The status stays at the running code, showing that no approval was written.
            assertThat(a1FlowTaskTrajectoryService.getByTaskId(task.getId()).get(0).getStatus()).isEqualTo(FlowInstanceEnum.RUNNING.getCode());
        }
    }
}
