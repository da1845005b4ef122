/*
 * Runs the task operations of WorkFlowService on the apply model: complete, next-node forecast,
 * transfer, carbon copy, back to a node, take back and starter revoke. The model is published once
 * into a static field and reused, while each test starts its own instance with an amount that
 * picks the gmApprove or finApprove branch. Results are checked in the engine's runtime and
 * history, in the trajectory rows per task, and in the event strings collected by
 * RecordingBpmnEventHandler. Tests that switch concurrentTask on restore it in finally, because
 * the properties bean is shared across the Spring context.
 */
package com.elvivan.bpmn.engine;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.elvivan.bpmn.attachment.detailed.domain.BpmTaskAttachmentDetailed;
import com.elvivan.bpmn.combination.user.entity.UcUser;
import com.elvivan.bpmn.common.config.SrmBpmnProperties;
import com.elvivan.bpmn.dto.TaskAnyChangeDTO;
import com.elvivan.bpmn.engine.dto.ForecastNextNodeInfoDto;
import com.elvivan.bpmn.engine.entity.A1FlowInstanceEntity;
import com.elvivan.bpmn.engine.entity.DeModelEntity;
import com.elvivan.bpmn.engine.enums.FlowInstanceEnum;
import com.elvivan.bpmn.engine.service.A1FlowInstanceService;
import com.elvivan.bpmn.engine.service.A1FlowTaskTrajectoryService;
import com.elvivan.bpmn.engine.service.A1RuntimeService;
import com.elvivan.bpmn.engine.service.DeModelService;
import com.elvivan.bpmn.engine.service.TransferTaskLogService;
import com.elvivan.bpmn.engine.service.WorkFlowService;
import com.elvivan.bpmn.engine.vo.CopyToTaskVO;
import com.elvivan.bpmn.engine.vo.TransferTaskVO;
import com.elvivan.bpmn.stubs.notify.RecordingBpmnEventHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.assertj.core.groups.Tuple;
import org.flowable.common.engine.impl.identity.UserInfoAuthentication;
import org.flowable.common.engine.impl.innermapper.A1FlowTaskTrajectoryEntry;
import org.flowable.common.engine.impl.innermapper.transfertask.TransferTaskLogEntity;
import org.flowable.common.engine.impl.util.ThreadMapUtil;
import org.flowable.engine.HistoryService;
import org.flowable.engine.ManagementService;
import org.flowable.engine.RepositoryService;
import org.flowable.engine.RuntimeService;
import org.flowable.engine.TaskService;
import org.flowable.engine.impl.cmd.GetHistoryNextNodeCmd;
import org.flowable.engine.impl.cmd.GetNextNodeCmd;
import org.flowable.task.api.Task;
import org.flowable.task.api.history.HistoricTaskInstance;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 任务办理：办理、预测下一节点、转办、抄送、驳回、取回、发起人撤回（模型：申请人 -> 部门审批 -> 金额 > 10000 ? 总经理 : 财务）
 */
@SpringBootTest
class WorkFlowServiceTest {

    /**
     * Tenant for every instance started in this class.
     */
    static final String TENANT = "t-workflow";

    /**
     * Static because JUnit creates a new test object for each test; an instance field would
     * publish the model again for every test.
     */
    private static DeModelEntity model;

    @Autowired
    private WorkFlowService workFlowService;
    @Autowired
    private A1FlowTaskTrajectoryService a1FlowTaskTrajectoryService;
    @Autowired
    private A1FlowInstanceService a1FlowInstanceService;
    @Autowired
    private DeModelService deModelService;
    @Autowired
    private A1RuntimeService a1RuntimeService;
    @Autowired
    private TransferTaskLogService transferTaskLogService;
    @Autowired
    private SrmBpmnProperties srmBpmnProperties;
    @Autowired
    private TaskService taskService;
    @Autowired
    private RuntimeService runtimeService;
    @Autowired
    private RepositoryService repositoryService;
    @Autowired
    private HistoryService historyService;
    @Autowired
    private ManagementService managementService;
    @Autowired
    private JdbcTemplate jdbcTemplate;
    @Autowired
    private RecordingBpmnEventHandler eventHandler;

    /** 王强(u3, 研发部)发起 */
    private String start(int amount) throws Exception {
        // Published lazily by the first start; later tests reuse the same model.
        if (model == null) {
            model = TestFlows.publish(deModelService, TestFlows.xml("bpmn/a1-apply.bpmn20.xml"), "apply", TENANT);
        }
        // Per the assertions here, 20000 leads to gmApprove after deptApprove and 500 leads to
        // finApprove.
        return TestFlows.start(a1RuntimeService, model, "a1Apply", TENANT, Map.of("amount", amount)).getProcessInstanceId();
    }

    private Task current(String processInstanceId) {
        return taskService.createTaskQuery().processInstanceId(processInstanceId).singleResult();
    }

    private Task agree(String processInstanceId, String userId, String userName) {
        Task task = current(processInstanceId);
        // Returns the task that was completed, not the next one; callers fetch the next task with
        // current.
        workFlowService.complete(task.getId(), "同意", userId, userName, "agree", null, null, "50", null, null, null, new HashMap<>());
        return task;
    }

    private A1FlowTaskTrajectoryEntry row(String taskId) {
        // Takes the first trajectory row only. A transferred task has several rows, so the
        // transfer test reads the full list instead.
        return a1FlowTaskTrajectoryService.getByTaskId(taskId).get(0);
    }

    /** 抄送接收人（实体的 read 属性在 MariaDB 上是保留字，按列读取） */
    private List<Map<String, Object>> receivers(String taskId) {
        // Rows are compared as maps keyed by these lower-case column names.
        return jdbcTemplate.queryForList("SELECT receiver_id, receiver, opinion FROM A1_FLOW_TASK_COMMU_RECEIVER WHERE task_id = ?", taskId);
    }

    /**
     * Only the id and full name are set. The tests pass null names and expect the service to fill
     * in the stored name, as the receiver checks show.
     */
    private static UcUser user(String id, String fullName) {
        UcUser ucUser = new UcUser();
        ucUser.setId(id);
        ucUser.setFullName(fullName);
        return ucUser;
    }

    private static TaskAnyChangeDTO change(String processInstanceId, String opinion) {
        // Only the instance id and opinion are set; cancel and initiatorRevoke need nothing else
        // from it here.
        TaskAnyChangeDTO dto = new TaskAnyChangeDTO();
        dto.setProcessInstanceId(processInstanceId);
        dto.setOpinion(opinion);
        return dto;
    }

    @Test
    void completeClosesTheRowSavesAttachmentsAndCopiesThenAssignsTheNextTaskByTheRules() throws Exception {
        // Amount 20000, so approval at deptApprove would lead to gmApprove; this test rejects
        // there instead.
        String pi = start(20000);
        Task apply = current(pi);
        assertThat(apply.getAssignee()).isEqualTo("u3");
        BpmTaskAttachmentDetailed file = new BpmTaskAttachmentDetailed();
        file.setFileName("发票.pdf");
        file.setFileUrl("/files/invoice.pdf");

        // Completes apply with one attachment and a carbon copy to u5, whose name is left null.
        workFlowService.complete(apply.getId(), "请审批", "u3", "王强", "agree", null, null, "50", "王强的申请",
                List.of(file), List.of(user("u5", null)), new HashMap<>());

        A1FlowTaskTrajectoryEntry applyRow = row(apply.getId());
        // The row stores the action code, its display value and the opinion side by side.
        assertThat(applyRow).extracting(A1FlowTaskTrajectoryEntry::getStatus, A1FlowTaskTrajectoryEntry::getStatusVal,
                A1FlowTaskTrajectoryEntry::getOpinion).containsExactly("agree", "同意", "请审批");
        assertThat(applyRow.getEndTime()).isNotNull();
        Task dept = current(pi);
        assertThat(dept.getTaskDefinitionKey()).isEqualTo("deptApprove");
        assertThat(dept.getAssignee()).isEqualTo("u2");
        // The next task's row points back to the completed task through sourceTaskId.
        assertThat(row(dept.getId()).getSourceTaskId()).isEqualTo(apply.getId());
        // An attachment is stored as a header row, holding the task and opinion, plus a detail row
        // per file, linked through parent_id.
        assertThat(jdbcTemplate.queryForList("SELECT a.task_id, a.opinion, d.file_name FROM bpm_task_attachment a "
                + "JOIN bpm_task_attachment_detailed d ON d.parent_id = a.id WHERE a.process_instance_id = ?", pi))
                .containsExactly(Map.of("task_id", apply.getId(), "opinion", "请审批", "file_name", "发票.pdf"));
        // The receiver name was filled in from the user id, because the caller passed null.
        assertThat(receivers(apply.getId())).containsExactly(Map.of("receiver_id", "u5", "receiver", "刘洋", "opinion", "请审批"));
        // Events have the form type:instance:detail, and a copy event lists the receiver ids.
        assertThat(eventHandler.getEvents()).contains("taskAgree:" + pi + ":apply", "taskCopyTo:" + pi + ":[u5]");
        // 线程上下文不留给同一线程的下一个请求
        assertThat(ThreadMapUtil.get("operate")).isNull();
        assertThat(UserInfoAuthentication.getAuthenticatedUserId()).isNull();

        // Rejecting deptApprove records unPass and fires its event. The next task then belongs to
        // u1.
        workFlowService.complete(dept.getId(), "金额过大", "u2", "李娜", "unPass", null, null, "50", null, null, null, new HashMap<>());
        assertThat(row(dept.getId()).getStatus()).isEqualTo("unPass");
        assertThat(eventHandler.getEvents()).contains("taskUnPass:" + pi + ":deptApprove");
        assertThat(current(pi).getAssignee()).isEqualTo("u1");
    }

    @Test
    void completeRefusesAMissingTaskAndOtherUsersWhenTasksAreNotShared() throws Exception {
        // An unknown task id is refused before any user check.
        assertThatThrownBy(() -> workFlowService.complete("no-such-task", "", "u3", "王强", "agree", null, null, "50", null, null, null, new HashMap<>()))
                .hasMessageContaining("当前任务不存在");
        String pi = start(500);
        agree(pi, "u3", "王强");
        Task dept = current(pi);
        // With concurrentTask on, completion by u4 of u2's task is refused.
        srmBpmnProperties.setConcurrentTask(true);
        try {
            assertThatThrownBy(() -> agree(pi, "u4", "赵敏")).hasMessageContaining("没有处理该任务的权限");
        } finally {
            srmBpmnProperties.setConcurrentTask(false);
        }
        // 不限制时由办理人签收后办理
        agree(pi, "u4", "赵敏");
        // Completion by a non-assignee first claims the task, so both history and the trajectory
        // row show u4.
        assertThat(historyService.createHistoricTaskInstanceQuery().taskId(dept.getId()).singleResult().getAssignee()).isEqualTo("u4");
        assertThat(row(dept.getId())).extracting(A1FlowTaskTrajectoryEntry::getAssigneeId, A1FlowTaskTrajectoryEntry::getAssigneeName)
                .containsExactly("u4", "赵敏");
        assertThat(current(pi).getTaskDefinitionKey()).isEqualTo("finApprove");
    }

    @Test
    void theTaskThatEndsTheInstanceKeepsItsApproval() throws Exception {
        String pi = start(500);
        agree(pi, "u3", "王强");
        agree(pi, "u2", "李娜");
        Task fin = current(pi);
        // finApprove is the last node. Completing it ends the instance, and the row still keeps
        // the agree status, opinion and name.
        workFlowService.complete(fin.getId(), "已入库", "u5", "刘洋", "agree", null, null, "50", null, null, null, new HashMap<>());

        assertThat(a1FlowInstanceService.getFlowInstanceByProcessInstanceId(pi).getStatus()).isEqualTo(FlowInstanceEnum.COMPLETED.getCode());
        assertThat(row(fin.getId())).extracting(A1FlowTaskTrajectoryEntry::getStatus, A1FlowTaskTrajectoryEntry::getOpinion,
                A1FlowTaskTrajectoryEntry::getAssigneeName).containsExactly("agree", "已入库", "刘洋");
    }

    @Test
    void forecastGivesTheNextNodeAndItsUsersForTheGivenVariables() throws Exception {
        String pi = start(500);
        agree(pi, "u3", "王强");
        Task dept = current(pi);

        // The variables are used only to evaluate the gateway. 20000 picks gmApprove with
        // candidate u1.
        ForecastNextNodeInfoDto big = workFlowService.forecastNextNode(dept.getId(), new HashMap<>(Map.of("amount", 20000)), "u2", "李娜");
        assertThat(big.getNextNodeInfos()).extracting(GetNextNodeCmd.NextNodeInfo::getTaskId, GetNextNodeCmd.NextNodeInfo::getUsers)
                .containsExactly(Tuple.tuple("gmApprove", List.of("u1")));
        // getExtObj is untyped; here it holds the candidates as UcUser objects.
        assertThat((List<UcUser>) big.getNextNodeInfos().get(0).getExtObj()).extracting(UcUser::getFullName).containsExactly("张伟");
        // An empty map gives finApprove with candidate u5.
        ForecastNextNodeInfoDto small = workFlowService.forecastNextNode(dept.getId(), new HashMap<>(), "u2", "李娜");
        assertThat(small.getNextNodeInfos()).extracting(GetNextNodeCmd.NextNodeInfo::getTaskId, GetNextNodeCmd.NextNodeInfo::getUsers)
                .containsExactly(Tuple.tuple("finApprove", List.of("u5")));
        // 节点属性（正常流转）给出的下一节点只算一次
        assertThat(managementService.executeCommand(new GetHistoryNextNodeCmd(pi, "deptApprove", dept.getProcessDefinitionId())))
                .containsExactly("finApprove");
        // With an empty finished list and no variables, the result also holds finApprove exactly
        // once.
        assertThat(managementService.executeCommand(new GetNextNodeCmd(dept.getId(), dept, new ArrayList<>(), new HashMap<>())))
                .extracting(GetNextNodeCmd.NextNodeInfo::getTaskId).containsExactly("finApprove");
        // 预测不改变实例
        assertThat(current(pi).getId()).isEqualTo(dept.getId());
        // The instance keeps 500 even after the forecast with 20000.
        assertThat(runtimeService.getVariable(pi, "amount")).isEqualTo(500);
    }

    /** 并行汇聚：其它分支已完成时，预测越过汇聚网关；预测不改动调用方的已完成节点列表 */
    @Test
    void forecastPassesAParallelJoinOnceTheOtherBranchesAreDone() {
        // Inline model: fork to a and b, join, then c. It is deployed directly, without the
        // designer.
        String deploymentId = repositoryService.createDeployment().addString("parallel.bpmn20.xml",
                "<definitions xmlns=\"http://www.omg.org/spec/BPMN/20100524/MODEL\" targetNamespace=\"t\"><process id=\"parallel\" isExecutable=\"true\">"
                        + "<startEvent id=\"s\"/><sequenceFlow id=\"f1\" sourceRef=\"s\" targetRef=\"fork\"/><parallelGateway id=\"fork\"/>"
                        + "<sequenceFlow id=\"f2\" sourceRef=\"fork\" targetRef=\"a\"/><sequenceFlow id=\"f3\" sourceRef=\"fork\" targetRef=\"b\"/>"
                        + "<userTask id=\"a\"/><userTask id=\"b\"/><sequenceFlow id=\"f4\" sourceRef=\"a\" targetRef=\"join\"/>"
                        + "<sequenceFlow id=\"f5\" sourceRef=\"b\" targetRef=\"join\"/><parallelGateway id=\"join\"/>"
                        + "<sequenceFlow id=\"f6\" sourceRef=\"join\" targetRef=\"c\"/><userTask id=\"c\"/></process></definitions>")
                .deploy().getId();
        String pi = runtimeService.startProcessInstanceById(repositoryService.createProcessDefinitionQuery().deploymentId(deploymentId).singleResult().getId()).getId();
        // Only a is completed, so the join waits on b.
        taskService.complete(taskService.createTaskQuery().processInstanceId(pi).taskDefinitionKey("a").singleResult().getId());
        Task b = taskService.createTaskQuery().processInstanceId(pi).taskDefinitionKey("b").singleResult();

        // From b, the history-based forecast crosses the join to c, because a is already done.
        assertThat(managementService.executeCommand(new GetHistoryNextNodeCmd(pi, "b", b.getProcessDefinitionId()))).containsExactly("c");
        // A mutable list of the finished keys s and a. The later check shows the command did not
        // change it.
        List<String> finishedTaskKeys = new ArrayList<>(List.of("s", "a"));
        assertThat(managementService.executeCommand(new GetNextNodeCmd(b.getId(), b, finishedTaskKeys, new HashMap<>())))
                .extracting(GetNextNodeCmd.NextNodeInfo::getTaskId).containsExactly("c");
        assertThat(finishedTaskKeys).containsExactly("s", "a");
    }

    @Test
    void transferHandsTheTaskOverWithLogNoticeAndDoneCopyAndCarbonCopyNotifiesReceivers() throws Exception {
        String pi = start(500);
        agree(pi, "u3", "王强");
        Task dept = current(pi);
        TransferTaskVO transfer = new TransferTaskVO();
        transfer.setTaskId(dept.getId());
        transfer.setUsersInfo(user("u4", "赵敏"));
        transfer.setOpinion("出差，请代办");

        // u2 hands the task to u4.
        workFlowService.transferTask(transfer, "u2", "李娜");

        assertThat(current(pi).getAssignee()).isEqualTo("u4");
        // The log row keeps the previous and new assignee, the opinion and the instance title.
        assertThat(transferTaskLogService.lambdaQuery().eq(TransferTaskLogEntity::getTaskId, dept.getId()).list())
                .extracting(TransferTaskLogEntity::getPreviousAssigneeId, TransferTaskLogEntity::getNewAssigneeId,
                        TransferTaskLogEntity::getOpinion, TransferTaskLogEntity::getTaskTitle)
                .containsExactly(Tuple.tuple("u2", "u4", "出差，请代办", "王强的申请"));
        assertThat(eventHandler.getEvents()).contains("taskTransfer:" + pi + ":[u4]");
        // u2 keeps a finished historic copy, matched here by the literal delete reason.
        assertThat(historyService.createHistoricTaskInstanceQuery().processInstanceId(pi).taskAssignee("u2").finished().list())
                .extracting(HistoricTaskInstance::getTaskDefinitionKey, HistoricTaskInstance::getDeleteReason)
                .containsExactly(Tuple.tuple("deptApprove", "TRANSFERTASKAUTOCOPY"));
        // The task now has two rows: u2's closed with transfer, and u4's open with running.
        assertThat(a1FlowTaskTrajectoryService.getByTaskId(dept.getId()))
                .extracting(A1FlowTaskTrajectoryEntry::getAssigneeId, A1FlowTaskTrajectoryEntry::getStatus, entry -> entry.getEndTime() == null)
                .containsExactlyInAnyOrder(Tuple.tuple("u2", "transfer", false), Tuple.tuple("u4", "running", true));

        CopyToTaskVO copy = new CopyToTaskVO();
        copy.setTaskId(dept.getId());
        copy.setUsersInfo(List.of(user("u1", null)));
        copy.setOpinion("请知悉");
        // The copy is made by the new assignee u4, and the name of u1 is filled in by the service.
        workFlowService.copyToTask(copy, "u4", "赵敏");
        assertThat(receivers(dept.getId())).containsExactly(Map.of("receiver_id", "u1", "receiver", "张伟", "opinion", "请知悉"));
        assertThat(eventHandler.getEvents()).contains("taskCopyTo:" + pi + ":[u1]");
        // The same VO with an unknown task id checks the refusal.
        copy.setTaskId("no-such-task");
        assertThatThrownBy(() -> workFlowService.copyToTask(copy, "u4", "赵敏")).hasMessageContaining("任务不存在");
    }

    @Test
    void backToNodeMovesTheTaskToTheChosenNodeAndUserAndBackToTheFirstNodeEndsTheInstance() throws Exception {
        String pi = start(20000);
        agree(pi, "u3", "王强");
        agree(pi, "u2", "李娜");
        Task gm = current(pi);

        // Back from gmApprove to deptApprove, choosing u4 as the assignee there, with u1 acting.
        workFlowService.backToNode(gm.getId(), new HashMap<>(), null, "材料不全", "deptApprove", "u4", "50", null, "u1", "张伟", null);

        Task dept = current(pi);
        assertThat(dept.getTaskDefinitionKey()).isEqualTo("deptApprove");
        assertThat(dept.getAssignee()).isEqualTo("u4");
        assertThat(row(gm.getId())).extracting(A1FlowTaskTrajectoryEntry::getStatus, A1FlowTaskTrajectoryEntry::getOpinion)
                .containsExactly("backToNode", "材料不全");
        assertThat(eventHandler.getEvents()).contains("taskBackToNode:" + pi + ":gmApprove");

        // Going back to apply, the first node, ends the instance with BACKTOSTART instead of
        // creating a task. The event detail is the literal text null.
        workFlowService.backToNode(dept.getId(), new HashMap<>(), "backToNode", "", "apply", null, "50", null, "u4", "赵敏", null);

        assertThat(runtimeService.createProcessInstanceQuery().processInstanceId(pi).count()).isZero();
        assertThat(a1FlowInstanceService.getFlowInstanceByProcessInstanceId(pi).getStatus()).isEqualTo(FlowInstanceEnum.BACKTOSTART.getCode());
        assertThat(eventHandler.getEvents()).contains("processBackToStartUser:" + pi + ":null");
    }

    @Test
    void takeBackReturnsTheNextTaskToItsPreviousApproverOrEndsTheInstanceForTheStarter() throws Exception {
        String pi = start(20000);
        // Right after start the current task is apply itself, so there is no earlier user node to
        // take back from.
        assertThatThrownBy(() -> workFlowService.cancel(change(pi, ""), new HashMap<>(), "u3", "王强", TENANT))
                .hasMessageContaining("无前置用户节点");
        agree(pi, "u3", "王强");
        agree(pi, "u2", "李娜");
        Task gm = current(pi);
        // u5 approved nothing in this instance, so the take back is refused.
        assertThatThrownBy(() -> workFlowService.cancel(change(pi, ""), new HashMap<>(), "u5", "刘洋", TENANT))
                .hasMessageContaining("无当前用户审批的任务");

        srmBpmnProperties.setConcurrentTask(true);
        try {
            // u2 approved deptApprove, which led to gmApprove. Taking back removes gmApprove and
            // gives deptApprove to u2 again, and the instance stays running.
            A1FlowInstanceEntity instance = workFlowService.cancel(change(pi, "拿回修改"), new HashMap<>(), "u2", "李娜", TENANT);
            assertThat(instance.getStatus()).isEqualTo(FlowInstanceEnum.RUNNING.getCode());
        } finally {
            srmBpmnProperties.setConcurrentTask(false);
        }
        Task dept = current(pi);
        assertThat(dept.getTaskDefinitionKey()).isEqualTo("deptApprove");
        assertThat(dept.getAssignee()).isEqualTo("u2");
        assertThat(row(gm.getId())).extracting(A1FlowTaskTrajectoryEntry::getStatus, A1FlowTaskTrajectoryEntry::getOpinion)
                .containsExactly("fetchBack", "拿回修改");

        // 发起人从第一个节点取回：流程撤回到发起人
        A1FlowInstanceEntity ended = workFlowService.cancel(change(pi, ""), new HashMap<>(), "u3", "王强", TENANT);
        // The starter takes back from deptApprove, and the instance ends with FETCH_BACK_START.
        assertThat(ended.getStatus()).isEqualTo(FlowInstanceEnum.FETCH_BACK_START.getCode());
        assertThat(runtimeService.createProcessInstanceQuery().processInstanceId(pi).count()).isZero();
    }

    @Test
    void onlyTheStarterRevokesTheInstance() throws Exception {
        String pi = start(500);
        // u2 did not start the instance, so the revoke is refused.
        assertThatThrownBy(() -> workFlowService.initiatorRevoke(change(pi, "撤回"), new HashMap<>(), "u2", "李娜", TENANT))
                .hasMessageContaining("不是流程发起人");

        // Revoked while apply is still the current task.
        A1FlowInstanceEntity revoked = workFlowService.initiatorRevoke(change(pi, "不申请了"), new HashMap<>(), "u3", "王强", TENANT);

        assertThat(revoked.getStatus()).isEqualTo(FlowInstanceEnum.FETCH_BACK_START.getCode());
        assertThat(runtimeService.createProcessInstanceQuery().processInstanceId(pi).count()).isZero();
        // The apply row receives the revoke status code and the starter's opinion.
        assertThat(a1FlowTaskTrajectoryService.listByProcessInstanceId(pi)).filteredOn(entry -> "apply".equals(entry.getActivityId()))
                .extracting(A1FlowTaskTrajectoryEntry::getStatus, A1FlowTaskTrajectoryEntry::getOpinion)
                .containsExactly(Tuple.tuple(FlowInstanceEnum.FETCH_BACK_START.getCode(), "不申请了"));
        assertThat(eventHandler.getEvents()).contains("processFetchBackToStartUser:" + pi + ":null");
    }
}
