/*
 * Checks the paged join queries over the engine's record tables, and reads the SQL log back. Copy
 * receiver rows are written with saveBatch and read back through getCommupage. The approval
 * trajectory is read through auditHisListPage. A transfer log row is saved by hand and read back
 * through toMeListPage. SQL log rows are read through A1FlowSqlLogService. Each query filters by
 * the process instance or business id of an instance started by start(), so rows from other runs
 * do not affect the totals. The SQL log test changes the shared SrmBpmnProperties and sets them
 * back in a finally block.
 */
package com.elvivan.bpmn.engine;

import static org.assertj.core.api.Assertions.assertThat;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.elvivan.bpmn.common.config.SrmBpmnProperties;
import com.elvivan.bpmn.engine.entity.A1FlowInstanceEntity;
import com.elvivan.bpmn.engine.entity.A1FlowSqlLog;
import com.elvivan.bpmn.engine.entity.CommuReceiver;
import com.elvivan.bpmn.engine.entity.CommuReceiverEntity;
import com.elvivan.bpmn.engine.enums.FlowInstanceEnum;
import com.elvivan.bpmn.engine.service.A1FlowSqlLogService;
import com.elvivan.bpmn.engine.service.A1FlowTaskTrajectoryService;
import com.elvivan.bpmn.engine.service.A1RuntimeService;
import com.elvivan.bpmn.engine.service.CommuReceiverService;
import com.elvivan.bpmn.engine.service.DeModelService;
import com.elvivan.bpmn.engine.service.TransferTaskLogService;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.flowable.common.engine.impl.innermapper.AuditHistory;
import org.flowable.common.engine.impl.innermapper.transfertask.TransferTaskLog;
import org.flowable.common.engine.impl.innermapper.transfertask.TransferTaskLogEntity;
import org.flowable.engine.RepositoryService;
import org.flowable.engine.TaskService;
import org.flowable.task.api.Task;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * 抄送接收人、审批历史、转办记录分页，SQL 日志读取
 */
@SpringBootTest
class FlowRecordsTest {

    @Autowired
    private DeModelService deModelService;
    @Autowired
    private A1RuntimeService a1RuntimeService;
    @Autowired
    private TaskService taskService;
    @Autowired
    private CommuReceiverService commuReceiverService;
    @Autowired
    private A1FlowTaskTrajectoryService a1FlowTaskTrajectoryService;
    @Autowired
    private TransferTaskLogService transferTaskLogService;
    @Autowired
    private A1FlowSqlLogService a1FlowSqlLogService;
    @Autowired
    private SrmBpmnProperties srmBpmnProperties;
    @Autowired
    private RepositoryService repositoryService;

    private A1FlowInstanceEntity start() throws Exception {
        // The instance started here waits at deptApprove for u2 after the start event of u3, as
        // the audit assertions below show.
        return TestFlows.publishAndStartExpense(deModelService, a1RuntimeService, "t-records", Map.of("amount", 500));
    }

    @Test
    void copyReceiversPageShowsEachReceiverWithItsInstance() throws Exception {
        A1FlowInstanceEntity instance = start();
        Task task = taskService.createTaskQuery().processInstanceId(instance.getProcessInstanceId()).singleResult();
        // 抄送记录按 WorkFlowServiceImpl.addBaseoCpyToTask 的方式写入
        List<CommuReceiverEntity> rows = List.of(receiver(task, "u4", "赵敏"), receiver(task, "u5", "刘洋"));
        // Two receivers are stored for the same task; the filter on receiver u5 below must then
        // return exactly one row.
        commuReceiverService.saveBatch(rows);

        // The column names use the aliases of the joined page query, commu for the receiver table,
        // so the wrapper must use those aliases rather than bare columns.
        Page<CommuReceiver> page = commuReceiverService.getCommupage(new Page<>(1, 10), new QueryWrapper<CommuReceiver>()
                .eq("commu.receiver_id", "u5").eq("commu.proc_inst_id", instance.getProcessInstanceId()));
        assertThat(page.getTotal()).isOne();
        assertThat(page.getRecords().get(0)).satisfies(row -> {
            assertThat(row.getReceiver()).isEqualTo("刘洋");
            assertThat(row.getRead()).isFalse();
            assertThat(row.getProcessInstanceId()).isEqualTo(instance.getProcessInstanceId());
            // The title, business id and status come from the joined instance, which is still
            // RUNNING because only the start event has been passed.
            assertThat(row.getProcessTitle()).isEqualTo("王强的报销");
            assertThat(row.getBusinessId()).isEqualTo(instance.getBusinessId());
            assertThat(row.getProcessStatus()).isEqualTo(FlowInstanceEnum.RUNNING.getCode());
        });
    }

    /**
     * The setters are chained, so each one returns the entity; the sender is u2 and the row starts
     * as unread.
     */
    private static CommuReceiverEntity receiver(Task task, String userId, String userName) {
        return new CommuReceiverEntity().setId(IdWorker.getIdStr()).setCommuId("u2").setCommu("李娜").setReceiverId(userId).setReceiver(userName)
                .setTaskId(task.getId()).setTaskTitle("王强的报销").setProcessInstanceId(task.getProcessInstanceId())
                .setProcessDefinitionId(task.getProcessDefinitionId()).setOpinion("请知悉").setCommuTime(new Date()).setRead(false);
    }

    @Test
    void auditHistoryAndTransferLogPagesJoinTheInstance() throws Exception {
        A1FlowInstanceEntity instance = start();
        String processInstanceId = instance.getProcessInstanceId();
        // The result is cast to Page so that getTotal and getRecords can be read; the filter uses
        // the traj alias of the trajectory table.
        Page<AuditHistory> audit = (Page<AuditHistory>) a1FlowTaskTrajectoryService.auditHisListPage(new Page<>(1, 10),
                new QueryWrapper<AuditHistory>().eq("traj.proc_inst_id", processInstanceId).orderByAsc("traj.create_time"));
        // There are two rows: one for the start event passed by u3 and one for the open
        // deptApprove task of u2.
        assertThat(audit.getTotal()).isEqualTo(2);
        // The order of the two rows is not checked, so rows that share a creation time still pass.
        assertThat(audit.getRecords()).extracting(AuditHistory::getActivityId, AuditHistory::getAssigneeId, AuditHistory::getProcessTitle)
                .containsExactlyInAnyOrder(org.assertj.core.groups.Tuple.tuple("StartEvent_1", "u3", "王强的报销"),
                        org.assertj.core.groups.Tuple.tuple("deptApprove", "u2", "王强的报销"));

        Task task = taskService.createTaskQuery().processInstanceId(processInstanceId).singleResult();
        // The log records a transfer of the open task from u2 to u4.
        TransferTaskLogEntity log = new TransferTaskLogEntity();
        log.setTaskId(task.getId());
        log.setProcessInstanceId(processInstanceId);
        log.setProcessDefinitionId(task.getProcessDefinitionId());
        log.setPreviousAssigneeId("u2");
        log.setNewAssigneeId("u4");
        log.setNewAssigneeName("赵敏");
        log.setTaskTitle("王强的报销");
        log.setCreateTime(new Date());
        transferTaskLogService.save(log);
        // The trans alias is the transfer log table and a1pro is the joined instance, so the
        // business id filter limits the page to the instance of this test.
        Page<TransferTaskLog> toMe = transferTaskLogService.toMeListPage(new Page<>(1, 10), new QueryWrapper<TransferTaskLog>()
                .eq("trans.new_assignee_id", "u4").eq("a1pro.business_id", instance.getBusinessId()).orderByDesc("trans.create_time"));
        assertThat(toMe.getTotal()).isOne();
        assertThat(toMe.getRecords().get(0)).satisfies(row -> {
            assertThat(row.getPreviousAssigneeId()).isEqualTo("u2");
            assertThat(row.getProcessInstanceId()).isEqualTo(processInstanceId);
            assertThat(row.getProcessDefinitionId()).isEqualTo(task.getProcessDefinitionId());
            assertThat(row.getProcessTitle()).isEqualTo("王强的报销");
        });
    }

    @Test
    void sqlLogIsReadBackThroughItsService() throws InterruptedException {
        srmBpmnProperties.setEnableSqlLogRecord(true);
        srmBpmnProperties.setCostTime(0);
        try {
            // The start time is cut down to the whole second, for example 5789 ms becomes 5000 ms,
            // so a row created in the same second still passes the ge filter even if its stored
            // time drops the milliseconds.
            Date since = new Date(System.currentTimeMillis() / 1000 * 1000);
            repositoryService.createDeploymentQuery().deploymentName("sql-log-read").list();
            Page<A1FlowSqlLog> page = new Page<>(1, 5);
            // The page starts with a total of 0, so the loop queries at most 50 times, 100 ms
            // apart, until a matching row appears.
            for (int i = 0; i < 50 && page.getTotal() == 0; i++) {
                Thread.sleep(100);
                // likeLeft puts the wildcard in front of the value, so any mapped statement id
                // ending in .selectDeploymentsByQueryCriteria matches.
                page = a1FlowSqlLogService.lambdaQuery().likeLeft(A1FlowSqlLog::getMappedStatementId, ".selectDeploymentsByQueryCriteria")
                        .ge(A1FlowSqlLog::getCreateTime, since)
                        .orderByDesc(A1FlowSqlLog::getCreateTime).page(new Page<>(1, 5));
            }
            assertThat(page.getRecords()).isNotEmpty().allSatisfy(row -> {
                assertThat(row.getSqlCommandType()).isEqualTo("SELECT");
                assertThat(row.getSqlContent()).contains("ACT_RE_DEPLOYMENT");
            });
        } finally {
            // Both settings are set back even when an assertion fails, so later tests run with SQL
            // logging off.
            srmBpmnProperties.setEnableSqlLogRecord(false);
            srmBpmnProperties.setCostTime(1000);
        }
    }
}
