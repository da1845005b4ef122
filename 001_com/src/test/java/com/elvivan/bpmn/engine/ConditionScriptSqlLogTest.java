/*
 * Runs the leave process and the engine's Groovy condition command inside a Spring Boot context.
 * The tests check gateway routing, conditional boundary events, scripts that return user lists,
 * scripts that write execution variables, and the switch for the engine SQL log. Each test starts
 * after deploy() has run, and most reach the apply task through startAtApply before driving the
 * Flowable services and reading back tasks or variables. The SQL log test changes the shared
 * SrmBpmnProperties and the A1_FLOW_SQL_LOG table, so it empties the table first and sets costTime
 * back afterwards.
 */
package com.elvivan.bpmn.engine;

import static org.assertj.core.api.Assertions.assertThat;

import com.elvivan.bpmn.common.config.SrmBpmnProperties;
import com.elvivan.bpmn.engine.script.groovy.ScriptFact;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.flowable.common.engine.impl.interceptor.Command;
import org.flowable.engine.HistoryService;
import org.flowable.engine.ManagementService;
import org.flowable.engine.RepositoryService;
import org.flowable.engine.RuntimeService;
import com.elvivan.bpmn.engine.entity.DeModelEntity;
import com.elvivan.bpmn.engine.service.A1RuntimeService;
import org.flowable.engine.TaskService;
import org.flowable.engine.impl.persistence.entity.ExecutionEntity;
import org.flowable.engine.impl.util.CommandContextUtil;
import org.flowable.engine.impl.util.condition.ConditionUtil;
import org.flowable.engine.impl.util.condition.PanguGroovyConditionCmd;
import org.flowable.task.api.Task;
import org.flowable.task.service.impl.persistence.entity.TaskEntity;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest
class ConditionScriptSqlLogTest {

    @Autowired
    private RepositoryService repositoryService;
    @Autowired
    private RuntimeService runtimeService;
    @Autowired
    private A1RuntimeService a1RuntimeService;
    @Autowired
    private TaskService taskService;
    @Autowired
    private HistoryService historyService;
    @Autowired
    private ManagementService managementService;
    @Autowired
    private ScriptFact scriptFact;
    @Autowired
    private SrmBpmnProperties srmBpmnProperties;
    @Autowired
    private JdbcTemplate jdbcTemplate;

    @BeforeEach
    void deploy() {
        // Runs before every test, so the leave definition is deployed again each time and the
        // tests start instances of its latest version.
        repositoryService.createDeployment().addClasspathResource("bpmn/leave.bpmn20.xml").deploy();
    }

    /**
     * Starts an instance through A1RuntimeService and returns its single open task; singleResult
     * throws if the instance already has more than one open task.
     */
    private Task startAtApply(Map<String, Object> variables) {
        DeModelEntity model = new DeModelEntity();
        model.setName("请假");
        String processInstanceId = a1RuntimeService.startFlowInstance(variables, model, "b1", "leave", "u1", "张三", null, null, null).getProcessInstanceId();
        return taskService.createTaskQuery().processInstanceId(processInstanceId).singleResult();
    }

    /** 排他网关：${day > 3} 与 ${day} &lt;= 3 只有成立的一条被走 */
    @Test
    void exclusiveGatewayTakesTheFlowWhoseConditionHolds() throws Exception {
        // Day 5 passes day > 3 and must reach the manager task; day 2 fails it and must reach hr,
        // so both outgoing flows of the gateway are tested.
        for (int day : new int[]{5, 2}) {
            Task apply = startAtApply(Map.of("day", day));
            taskService.complete(apply.getId());
            Task next = taskService.createTaskQuery().processInstanceId(apply.getProcessInstanceId()).singleResult();
            assertThat(next.getTaskDefinitionKey()).isEqualTo(day > 3 ? "manager" : "hr");
        }
        // 变量的值（表单文字）按值比较，不当作脚本
        assertThat(ConditionUtil.executionScript("${day} > 3 && ${reason} != ''", new HashMap<>(Map.of("day", 5, "reason", "回家 探亲")))).isTrue();
    }

    /** 边界条件事件：Flowable 调用 hasTrueCondition(id, 条件, 语言, execution) */
    @Test
    void boundaryConditionalEventFiresWhenItsConditionHolds() {
        // Day 5 takes the flow to the manager task first, so the later move to hr can only come
        // from the boundary event.
        Task apply = startAtApply(Map.of("day", 5));
        taskService.complete(apply.getId());
        // The condition variable is set only after the apply task is completed, so the boundary
        // event is waiting and the condition is checked by the explicit evaluateConditionalEvents
        // call that follows.
        runtimeService.setVariable(apply.getProcessInstanceId(), "urgent", true);
        runtimeService.evaluateConditionalEvents(apply.getProcessInstanceId());
        assertThat(taskService.createTaskQuery().processInstanceId(apply.getProcessInstanceId()).singleResult().getTaskDefinitionKey()).isEqualTo("hr");
    }

    @Test
    void groovyUserScriptReturnsUserIds() {
        Task apply = startAtApply(Map.of("day", 5, "applicant", "u1"));
        // Mode 2 with the task entity returns the script's own value: the task key is apply and
        // day 5 > 3, so the list is [applicant, 'manager1'], which is ["u1", "manager1"].
        Object userIds = managementService.executeCommand(new PanguGroovyConditionCmd(
                "task.taskDefinitionKey == 'apply' && day > 3 ? [applicant, 'manager1'] : [applicant]",
                null, taskService.getVariables(apply.getId()), (TaskEntity) apply, 2));
        assertThat(userIds).isEqualTo(List.of("u1", "manager1"));
        // 脚本中可调用 scriptFact
        assertThat(scriptFact.executeScript("scriptFact.executeScript('amount * 2', [amount: amount])", Map.of("amount", 21))).isEqualTo(42);
    }

    /** mode 1：脚本给执行实例赋的变量，调用方随后从执行实例读回（GetNextNodeCmd 的用法） */
    @Test
    void executionScriptSetsVariablesReadBackFromExecution() {
        Task apply = startAtApply(Map.of("day", 5));
        // The outer command supplies the command context needed to load the execution entity, and
        // the nested command runs against that same entity object, so the variables written by the
        // script can be read straight from it.
        Map<String, Object> variables = managementService.executeCommand((Command<Map<String, Object>>) commandContext -> {
            // The process instance id is passed to findById because a process instance is itself
            // the root execution.
            ExecutionEntity execution = CommandContextUtil.getExecutionEntityManager(commandContext).findById(apply.getProcessInstanceId());
            managementService.executeCommand(new PanguGroovyConditionCmd(
                    "level = day > 3 ? 'long' : 'short'; execution.setVariable('checked', true)", execution, execution.getVariables(), null, 1));
            return execution.getVariables();
        });
        // With day 5, the script sets level to "long", and checked comes from the explicit
        // setVariable call; day still being 5 shows that the existing variables are kept.
        assertThat(variables).containsEntry("level", "long").containsEntry("checked", true).containsEntry("day", 5);
    }

    @Test
    void engineSqlIsLoggedOnlyWhenSqlLogIsOn() throws InterruptedException {
        srmBpmnProperties.setEnableSqlLogRecord(true);
        // costTime is lowered to 0 here and set back to 1000 in the finally block below.
        srmBpmnProperties.setCostTime(0);
        // Emptying the table means that only rows written by this test are counted.
        jdbcTemplate.update("delete from A1_FLOW_SQL_LOG");
        // The deployment name is not expected to match anything; the call is made only so that its
        // SELECT produces a log row.
        repositoryService.createDeploymentQuery().deploymentName("sql-log-probe").count();
        String loggedOn = "select count(*) from A1_FLOW_SQL_LOG where mapped_statement_id like '%.selectDeploymentCountByQueryCriteria' and sql_command_type = 'SELECT'";
        // Polls at most 50 times with 100 ms between checks, about 5 seconds in all, because the
        // log row may appear only after the query has returned.
        for (int i = 0; i < 50 && jdbcTemplate.queryForObject(loggedOn, Integer.class) == 0; i++) {
            Thread.sleep(100);
        }
        assertThat(jdbcTemplate.queryForObject(loggedOn, Integer.class)).isPositive();

        // With logging off, the next query must leave no row; the 1 second sleep gives any delayed
        // write time to appear before the count is taken.
        srmBpmnProperties.setEnableSqlLogRecord(false);
        try {
            historyService.createHistoricDetailQuery().processInstanceId("sql-log-probe").count();
            Thread.sleep(1000);
            assertThat(jdbcTemplate.queryForObject("select count(*) from A1_FLOW_SQL_LOG where mapped_statement_id like '%.selectHistoricDetailCountByQueryCriteria'", Integer.class)).isZero();
        } finally {
            srmBpmnProperties.setCostTime(1000);
        }
    }
}
