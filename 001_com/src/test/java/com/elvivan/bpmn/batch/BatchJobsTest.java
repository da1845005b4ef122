/*
 * Integration tests for four areas: batch transfer of tasks to several users, handing over every
 * task of one user, migrating a running instance to the newest definition version, and the
 * monitoring views of engine batches, batch parts and job handlers. Each test publishes the
 * expense model under a fresh process key, with the gmApprove user substituted into the XML, and
 * starts an instance whose first task is held by u2. Assertions check engine state through the
 * Flowable services, application records through the application's services, and events captured
 * by RecordingBpmnEventHandler. Tasks are then completed to show the engine still routes the
 * instance.
 */
package com.elvivan.bpmn.batch;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.elvivan.bpmn.batch.entity.Batch;
import com.elvivan.bpmn.engine.TestFlows;
import com.elvivan.bpmn.batch.entity.BatchPart;
import com.elvivan.bpmn.batch.service.BatchMasterService;
import com.elvivan.bpmn.batch.service.BatchPartService;
import com.elvivan.bpmn.batch.vo.JobVO;
import com.elvivan.bpmn.combination.user.service.UcUserService;
import com.elvivan.bpmn.engine.dao.TaskDataDao;
import com.elvivan.bpmn.engine.entity.DeModelEntity;
import com.elvivan.bpmn.engine.service.A1FlowInstanceService;
import com.elvivan.bpmn.engine.service.A1FlowTaskTrajectoryService;
import com.elvivan.bpmn.engine.service.A1RuntimeService;
import com.elvivan.bpmn.engine.service.BatchService;
import com.elvivan.bpmn.engine.service.DeModelService;
import com.elvivan.bpmn.engine.service.TransferTaskLogService;
import com.elvivan.bpmn.engine.service.WorkFlowService;
import com.elvivan.bpmn.engine.vo.BatchTransferDTO;
import com.elvivan.bpmn.stubs.notify.RecordingBpmnEventHandler;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.flowable.common.engine.impl.innermapper.A1FlowTaskTrajectoryEntry;
import org.flowable.common.engine.impl.innermapper.transfertask.TransferTaskLogEntity;
import org.flowable.engine.HistoryService;
import org.flowable.engine.ProcessMigrationService;
import org.flowable.engine.RuntimeService;
import org.flowable.engine.TaskService;
import org.flowable.task.api.Task;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * 批量转办、移交、版本迁移、引擎批处理监控
 */
@SpringBootTest
class BatchJobsTest {

    /**
     * All models and instances in these tests are created under this tenant.
     */
    static final String TENANT = "t-batch";

    @Autowired
    private DeModelService deModelService;
    @Autowired
    private A1RuntimeService a1RuntimeService;
    @Autowired
    private A1FlowInstanceService a1FlowInstanceService;
    @Autowired
    private A1FlowTaskTrajectoryService a1FlowTaskTrajectoryService;
    @Autowired
    private BatchService batchService;
    @Autowired
    private WorkFlowService workFlowService;
    @Autowired
    private BatchMasterService batchMasterService;
    @Autowired
    private BatchPartService batchPartService;
    @Autowired
    private TransferTaskLogService transferTaskLogService;
    @Autowired
    private UcUserService ucUserService;
    @Autowired
    private TaskDataDao taskDataDao;
    @Autowired
    private TaskService taskService;
    @Autowired
    private RuntimeService runtimeService;
    @Autowired
    private HistoryService historyService;
    @Autowired
    private ProcessMigrationService processMigrationService;
    @Autowired
    private RecordingBpmnEventHandler eventHandler;

    /** 以流程 key 发布报销模型（gmApprove 由 gmUser 审批），返回模型 */
    private DeModelEntity publish(String processKey, String gmUser) throws Exception {
        // The two replacements rewrite the process id attribute to the given key and every
        // specId="u1" to gmUser. For example, publish("k1", "u5") yields process k1 with u5 in
        // place of u1, while passing "u1" changes only the key.
        return TestFlows.publish(deModelService, TestFlows.xml("bpmn/a1-expense.bpmn20.xml")
                .replace("\"a1Expense\"", "\"" + processKey + "\"").replace("specId=\"u1\"", "specId=\"" + gmUser + "\""), processKey, TENANT);
    }

    /** 王强(u3)发起，部门审批落到李娜(u2) */
    private String start(String processKey, DeModelEntity model) {
        // Every instance here starts with amount 20000.
        return TestFlows.start(a1RuntimeService, model, processKey, TENANT, Map.of("amount", 20000)).getProcessInstanceId();
    }

    private Task currentTask(String processInstanceId) {
        // singleResult fails if the instance has more than one open task, so each call also checks
        // that exactly one task is active.
        return taskService.createTaskQuery().processInstanceId(processInstanceId).singleResult();
    }

    @Test
    void batchTransferMakesTheTasksCandidateTasksOfTheChosenUsers() throws Exception {
        // Appending a generated id gives each test its own process key, and with it its own
        // definition versions and instances.
        String processKey = "batchTransfer" + IdWorker.getIdStr();
        String pid = start(processKey, publish(processKey, "u1"));
        Task task = currentTask(pid);
        BatchTransferDTO dto = new BatchTransferDTO();
        dto.setTaskIds(List.of(task.getId()));
        // Two target users, u4 and u5, so the transfer should produce two log rows and two
        // candidates.
        dto.setUserList(ucUserService.queryUserByUserIds(List.of("u4", "u5")));
        dto.setOpinion("出差，请代办");

        batchService.transfer(dto, "u2", "李娜");

        // The assignee is cleared rather than set to a target: u4 becomes a candidate, and u2 is
        // not left as one.
        assertThat(currentTask(pid).getAssignee()).isNull();
        assertThat(taskService.createTaskQuery().taskCandidateUser("u4").processInstanceId(pid).count()).isEqualTo(1);
        assertThat(taskService.createTaskQuery().taskCandidateUser("u2").processInstanceId(pid).count()).isZero();
        // There is one log row per target user, each recording u2 as the previous assignee and the
        // shared opinion.
        assertThat(transferTaskLogService.lambdaQuery().eq(TransferTaskLogEntity::getTaskId, task.getId()).list())
                .extracting(TransferTaskLogEntity::getPreviousAssigneeId, TransferTaskLogEntity::getNewAssigneeName, TransferTaskLogEntity::getOpinion)
                .containsExactlyInAnyOrder(org.assertj.core.groups.Tuple.tuple("u2", "赵敏", "出差，请代办"),
                        org.assertj.core.groups.Tuple.tuple("u2", "刘洋", "出差，请代办"));
        List<A1FlowTaskTrajectoryEntry> rows = a1FlowTaskTrajectoryService.getByTaskId(task.getId());
        // The task's trajectory has exactly two rows, one transfer and one running, in any order,
        // and the running row has no end time yet.
        assertThat(rows).extracting(A1FlowTaskTrajectoryEntry::getStatus).containsExactlyInAnyOrder("transfer", "running");
        assertThat(rows).filteredOn(row -> "running".equals(row.getStatus())).allMatch(row -> row.getEndTime() == null);
        // The captured event string holds the instance id and the target ids in the order [u4,
        // u5].
        assertThat(eventHandler.getEvents()).contains("taskTransfer:" + pid + ":[u4, u5]");

        // 引擎认新的候选人：签收、办理后流程继续
        taskService.claim(task.getId(), "u5");
        taskService.complete(task.getId());
        // Claiming as candidate u5 and completing moves the instance on to gmApprove.
        assertThat(currentTask(pid).getTaskDefinitionKey()).isEqualTo("gmApprove");
    }

    @Test
    void batchTransferChecksTheTaskIds() {
        BatchTransferDTO dto = new BatchTransferDTO();
        dto.setUserList(ucUserService.queryUserByUserIds(List.of("u4")));
        dto.setTaskIds(List.of());
        // An empty id list and an unknown id each throw, with different messages.
        assertThatThrownBy(() -> batchService.transfer(dto, "u2", "李娜")).hasMessageContaining("任务id必传");
        dto.setTaskIds(List.of("no-such-task"));
        assertThatThrownBy(() -> batchService.transfer(dto, "u2", "李娜")).hasMessageContaining("任务不存在");
        // 没有轨迹记录的任务（独立任务）也能转办
        Task standalone = taskService.newTask();
        // A task created directly through TaskService belongs to no process instance.
        taskService.saveTask(standalone);
        dto.setTaskIds(List.of(standalone.getId()));
        batchService.transfer(dto, "u2", "李娜");
        assertThat(taskService.createTaskQuery().taskCandidateUser("u4").taskId(standalone.getId()).count()).isEqualTo(1);
    }

    @Test
    void handoverGivesEveryToDoOfTheUserToTheOtherUser() throws Exception {
        String processKey = "handover" + IdWorker.getIdStr();
        String pid = start(processKey, publish(processKey, "u1"));
        Task task = currentTask(pid);

        // Handover takes the user records of the old and the new user and moves every task of u2.
        batchService.handover(ucUserService.queryUserByUserId("u2"), ucUserService.queryUserByUserId("u4"));

        // Afterwards the application's task data has nothing left for u2.
        assertThat(taskDataDao.selectByUserId("u2")).isEmpty();
        // The same task id now appears as a candidate task of u4, so the task was handed over
        // rather than recreated.
        assertThat(taskService.createTaskQuery().taskCandidateUser("u4").processInstanceId(pid).singleResult().getId()).isEqualTo(task.getId());
        // Only the event type and the target list [u4] are checked here, not the instance id.
        assertThat(eventHandler.getEvents()).anyMatch(event -> event.startsWith("taskTransfer:") && event.endsWith(":[u4]"));
        taskService.claim(task.getId(), "u4");
        taskService.complete(task.getId());
        // After u4 completes the task, the next one goes to u1, the gmApprove user this model was
        // published with.
        assertThat(currentTask(pid).getAssignee()).isEqualTo("u1");
    }

    @Test
    void migrationMovesTheInstanceToTheNewestVersionAndTheEngineRunsIt() throws Exception {
        String processKey = "migrate" + IdWorker.getIdStr();
        String pid = start(processKey, publish(processKey, "u1"));
        // With only one version published, migration is refused with the already-newest message.
        assertThatThrownBy(() -> workFlowService.migrateToNewVersion(pid)).hasMessageContaining("当前流程是最新的版本");
        // A second publish under the same key creates a newer definition whose gmApprove user is
        // u5.
        DeModelEntity v2 = publish(processKey, "u5");

        workFlowService.migrateToNewVersion(pid);

        // The runtime instance, the historic instance, the application's flow instance record, the
        // open task and its history row must all point at v2.
        assertThat(runtimeService.createProcessInstanceQuery().processInstanceId(pid).singleResult().getProcessDefinitionId()).isEqualTo(v2.getDefId());
        assertThat(historyService.createHistoricProcessInstanceQuery().processInstanceId(pid).singleResult().getProcessDefinitionId()).isEqualTo(v2.getDefId());
        assertThat(a1FlowInstanceService.getFlowInstanceByProcessInstanceId(pid).getProcessDefinitionId()).isEqualTo(v2.getDefId());
        Task task = currentTask(pid);
        assertThat(task.getProcessDefinitionId()).isEqualTo(v2.getDefId());
        assertThat(historyService.createHistoricTaskInstanceQuery().taskId(task.getId()).singleResult().getProcessDefinitionId()).isEqualTo(v2.getDefId());
        // 新版本的人员规则：总经理审批改由刘洋(u5)
        taskService.complete(task.getId());
        // Completing the first task routes to gmApprove, which is now held by u5 under v2's rules,
        // and the new task carries v2's definition id.
        assertThat(currentTask(pid).getAssignee()).isEqualTo("u5");
        assertThat(currentTask(pid).getProcessDefinitionId()).isEqualTo(v2.getDefId());

        // An id that is not a running instance is refused with the instance-finished message.
        assertThatThrownBy(() -> workFlowService.migrateToNewVersion("no-such-instance")).hasMessageContaining("实例已经完成");
    }

    @Test
    @SuppressWarnings("unchecked")
    void monitoringListsFlowableBatchesTheirPartsAndTheJobHandlers() throws Exception {
        String processKey = "batchMonitor" + IdWorker.getIdStr();
        DeModelEntity v1 = publish(processKey, "u1");
        String pid = start(processKey, v1);
        DeModelEntity v2 = publish(processKey, "u1");
        // Builds an engine batch that migrates every instance of v1 to v2; the monitoring services
        // then read this batch back.
        org.flowable.batch.api.Batch flowableBatch = processMigrationService.createProcessInstanceMigrationBuilder()
                .migrateToProcessDefinition(v2.getDefId()).batchMigrateProcessInstances(v1.getDefId());

        // pageSize is passed as the string "100". The batch created here is picked out by id,
        // because other tests may create batches of the same type.
        Map<String, Object> batches = batchMasterService.queryListPage(Map.of("batchType", flowableBatch.getBatchType(), "pageSize", "100"));
        Batch batch = ((List<Batch>) batches.get("data")).stream().filter(b -> b.getId().equals(flowableBatch.getId())).findFirst().orElseThrow();
        assertThat((Long) batches.get("count")).isPositive();
        // The batch's search key is v1's definition id, and its stored configuration bytes, read
        // as UTF-8, contain v2's id.
        assertThat(batch.getBatchSearchKey()).isEqualTo(v1.getDefId());
        assertThat(new String(batch.getBatchByteArrayEntity().getBytes(), StandardCharsets.UTF_8)).contains(v2.getDefId());

        Map<String, Object> parts = batchPartService.queryListPage(Map.of("batchId", flowableBatch.getId()));
        // v1 has exactly one instance, so the batch has exactly one part, and that part's scope id
        // is the instance.
        assertThat(parts.get("count")).isEqualTo(1L);
        assertThat((List<BatchPart>) parts.get("data")).extracting(BatchPart::getScopeId).containsExactly(pid);

        List<JobVO> jobs = (List<JobVO>) batchPartService.jobList().get("data");
        // jobList describes the registered job handlers; the three descriptions checked here must
        // be among them.
        assertThat(jobs).extracting(JobVO::getDesc).contains("定时器异步创建", "async-continuation", "process-migration");
    }
}
