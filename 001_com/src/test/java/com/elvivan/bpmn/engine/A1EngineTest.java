/*
 * Runs the A1 engine on a designer model that TestFlows publishes and starts as an expense flow by
 * u3 under tenant t-engine. The tests check the saved flow instance record, the first task's
 * assignee and due date, the trajectory rows and recorded events at start, and the branch the
 * amount variable selects. They also check that starting without a published model is refused,
 * that invalidation ends an instance, and how each user rule type resolves to user ids. Rule
 * resolution runs inside a Flowable command so that UserOperateUtils can load the execution. The
 * current user is set through UserInfoAuthentication and reset to null in a finally block.
 */
package com.elvivan.bpmn.engine;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.a1bpm.model.ExtA1UserRule;
import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.elvivan.bpmn.engine.entity.A1FlowInstanceEntity;
import com.elvivan.bpmn.engine.entity.DeModelEntity;
import com.elvivan.bpmn.engine.enums.FlowInstanceEnum;
import com.elvivan.bpmn.engine.service.A1FlowInstanceService;
import com.elvivan.bpmn.engine.service.A1FlowTaskTrajectoryService;
import com.elvivan.bpmn.engine.service.A1RuntimeService;
import com.elvivan.bpmn.engine.service.DeModelService;
import com.elvivan.bpmn.stubs.notify.RecordingBpmnEventHandler;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.flowable.common.engine.impl.identity.UserInfoAuthentication;
import org.flowable.common.engine.impl.innermapper.A1FlowTaskTrajectoryEntry;
import org.flowable.engine.ManagementService;
import org.flowable.engine.RuntimeService;
import org.flowable.engine.TaskService;
import org.flowable.engine.impl.common.UserOperateUtils;
import org.flowable.engine.impl.util.CommandContextUtil;
import org.flowable.task.api.Task;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * A1 引擎：发布设计器模型、按人员规则启动、分支、作废
 */
@SpringBootTest
class A1EngineTest {

    /**
     * Tenant id passed for every instance started in this class.
     */
    static final String TENANT = "t-engine";

    @Autowired
    private DeModelService deModelService;
    @Autowired
    private A1RuntimeService a1RuntimeService;
    @Autowired
    private A1FlowInstanceService a1FlowInstanceService;
    @Autowired
    private A1FlowTaskTrajectoryService a1FlowTaskTrajectoryService;
    @Autowired
    private TaskService taskService;
    @Autowired
    private RuntimeService runtimeService;
    @Autowired
    private ManagementService managementService;
    @Autowired
    private RecordingBpmnEventHandler eventHandler;

    /** 保存并发布设计器模型，王强(u3, 研发部)发起 */
    private A1FlowInstanceEntity publishAndStart(Map<String, Object> vars) throws Exception {
        return TestFlows.publishAndStartExpense(deModelService, a1RuntimeService, TENANT, vars);
    }

    private Task currentTask(String processInstanceId) {
        return taskService.createTaskQuery().processInstanceId(processInstanceId).singleResult();
    }

    @Test
    void startAssignsFirstTaskByUserRulesAndTakesTheBranchTheVariablesChoose() throws Exception {
        // An amount of 20000 sends the flow through gmApprove after deptApprove, as the end of
        // this test shows.
        A1FlowInstanceEntity instance = publishAndStart(Map.of("amount", 20000));

        A1FlowInstanceEntity saved = a1FlowInstanceService.getFlowInstanceByProcessInstanceId(instance.getProcessInstanceId());
        assertThat(saved.getStatus()).isEqualTo(FlowInstanceEnum.RUNNING.getCode());
        assertThat(saved.getCreateById()).isEqualTo("u3");
        assertThat(saved.getBusinessId()).isEqualTo(instance.getBusinessId());
        // The title is built from the starter's name; the expected literal is that name followed
        // by the flow's label.
        assertThat(saved.getProcessTitle()).isEqualTo("王强的报销");

        Task deptApprove = currentTask(instance.getProcessInstanceId());
        assertThat(deptApprove.getTaskDefinitionKey()).isEqualTo("deptApprove");
        assertThat(deptApprove.getAssignee()).isEqualTo("u2");
        // The first task already has a due date when it is created.
        assertThat(deptApprove.getDueDate()).isNotNull();

        List<A1FlowTaskTrajectoryEntry> trajectory = a1FlowTaskTrajectoryService.listByProcessInstanceId(instance.getProcessInstanceId());
        // Right after start there are exactly two rows. One is the start event for u3 with
        // START_PROCESS status; the other is the user task for u2 with RUNNING status.
        assertThat(trajectory).extracting(A1FlowTaskTrajectoryEntry::getActivityType, A1FlowTaskTrajectoryEntry::getAssigneeId,
                A1FlowTaskTrajectoryEntry::getStatus).containsExactlyInAnyOrder(
                org.assertj.core.groups.Tuple.tuple("startEvent", "u3", FlowInstanceEnum.START_PROCESS.getCode()),
                org.assertj.core.groups.Tuple.tuple("userTask", "u2", FlowInstanceEnum.RUNNING.getCode()));
        // The trajectory row stores the assignee's display name alongside the id.
        assertThat(a1FlowTaskTrajectoryService.getByTaskId(deptApprove.getId()).get(0).getAssigneeName()).isEqualTo("李娜");
        // The recording handler keeps each event as an "event:processInstanceId:activityId"
        // string.
        assertThat(eventHandler.getEvents()).contains("taskCreated:" + instance.getProcessInstanceId() + ":deptApprove");

        taskService.complete(deptApprove.getId());
        Task gmApprove = currentTask(instance.getProcessInstanceId());
        assertThat(gmApprove.getTaskDefinitionKey()).isEqualTo("gmApprove");
        assertThat(gmApprove.getAssignee()).isEqualTo("u1");
    }

    @Test
    void startWithoutPublishedModelIsRefused() {
        DeModelEntity model = new DeModelEntity();
        model.setName("未发布");
        // The model only has a name and was never published, so the start must fail with a message
        // containing 流程未发布.
        assertThatThrownBy(() -> a1RuntimeService.startFlowInstance(Map.of(), model, "B-1", "notPublished", "u3", "王强", null, null, TENANT))
                .hasMessageContaining("流程未发布");
    }

    @Test
    void invalidEndsTheInstanceWithItsStatusAndOpinion() throws Exception {
        String processInstanceId = publishAndStart(Map.of("amount", 500)).getProcessInstanceId();

        // Invalidation takes the acting user id and name, an opinion and the status to record,
        // here INVALID.
        a1RuntimeService.invalidProcessInstance(processInstanceId, "u3", "王强", "不报了", FlowInstanceEnum.INVALID);

        // The runtime instance is gone, while the A1 record keeps the INVALID status and gains an
        // end time.
        assertThat(runtimeService.createProcessInstanceQuery().processInstanceId(processInstanceId).count()).isZero();
        A1FlowInstanceEntity ended = a1FlowInstanceService.getFlowInstanceByProcessInstanceId(processInstanceId);
        assertThat(ended.getStatus()).isEqualTo(FlowInstanceEnum.INVALID.getCode());
        assertThat(ended.getProcessEndTime()).isNotNull();
        // The open deptApprove trajectory row is closed with the same status, the opinion and an
        // end time.
        A1FlowTaskTrajectoryEntry taskRow = a1FlowTaskTrajectoryService.listByProcessInstanceId(processInstanceId).stream()
                .filter(row -> "deptApprove".equals(row.getActivityId())).findFirst().orElseThrow();
        assertThat(taskRow.getStatus()).isEqualTo(FlowInstanceEnum.INVALID.getCode());
        assertThat(taskRow.getOpinion()).isEqualTo("不报了");
        assertThat(taskRow.getEndTime()).isNotNull();
        // The invalid event is recorded with "null" in the activity part.
        assertThat(eventHandler.getEvents()).contains("processInvalid:" + processInstanceId + ":null");
    }

    /** 每种人员规则按用户中心数据计算处理人（发起人王强 u3，研发部，负责人李娜 u2） */
    @Test
    void eachKindOfUserRuleResolvesUsersFromTheUserCentre() throws Exception {
        // Besides the amount, nextUser=u4 is set as a process variable; the script rule below
        // reads it.
        A1FlowInstanceEntity instance = publishAndStart(Map.of("amount", 20000, "nextUser", "u4"));
        // A LinkedHashMap keeps the rules in insertion order. Each key is a separate rule object
        // with its own generated id.
        Map<ExtA1UserRule, List<String>> expected = new LinkedHashMap<>();
        expected.put(rule("users", "", "", "spec", "u1,u2"), List.of("u1", "u2"));
        expected.put(rule("role", "", "", "", "r3"), List.of("u3", "u4", "u5"));
        expected.put(rule("org", "", "", "", "FIN"), List.of("u5"));
        expected.put(rule("position", "", "", "", "RD-DEV"), List.of("u3", "u4"));
        expected.put(rule("job", "", "", "", "GM,ACC"), List.of("u1", "u5"));
        // Both "start" and "currentUser" give u3, because u3 started the instance and is set as
        // the current user below.
        expected.put(rule("users", "", "", "start", ""), List.of("u3"));
        expected.put(rule("users", "", "", "currentUser", ""), List.of("u3"));
        expected.put(rule("depHead", "", "", "", ""), List.of("u2"));
        expected.put(rule("lastAduitDepartmentHead", "", "", "", ""), List.of("u2"));
        // The script rule names the variable nextUser in pluginVal and resolves to its value, u4.
        // The userScript rule names script s2 in specId and is expected to give u1.
        expected.put(rule("script", "nextUser", "", "", ""), List.of("u4"));
        expected.put(rule("userScript", "按金额选审批人", "", "", "s2"), List.of("u1"));

        // executeCommand supplies a CommandContext, so the execution entity manager can load the
        // instance's execution for each rule.
        Map<ExtA1UserRule, List<String>> actual = managementService.executeCommand(commandContext -> {
            // The current user is set before any rule is resolved and reset to null in finally, so
            // later commands do not see it.
            UserInfoAuthentication.setAuthenticatedUserId(Map.of("currentUser", "u3", "currentUserName", "王强"));
            try {
                Map<ExtA1UserRule, List<String>> users = new LinkedHashMap<>();
                for (ExtA1UserRule userRule : expected.keySet()) {
                    // Each rule is resolved on its own by passing it as a one-element list.
                    users.put(userRule, new UserOperateUtils().operateUser(List.of(userRule),
                            CommandContextUtil.getExecutionEntityManager(commandContext).findById(instance.getProcessInstanceId())));
                }
                // 逻辑运算：角色 r3 中排除王强
                users.put(null, new UserOperateUtils().operateUser(List.of(rule("role", "", "", "", "r3"), rule("users", "", "exclude", "spec", "u3")),
                        CommandContextUtil.getExecutionEntityManager(commandContext).findById(instance.getProcessInstanceId())));
                // The result also holds a combined entry under the null key, which LinkedHashMap
                // permits. That entry resolves role r3 (u3, u4, u5) minus the excluded u3, giving
                // u4 and u5.
                return users;
            } finally {
                UserInfoAuthentication.setAuthenticatedUserId(null);
            }
        });
        // The as() label names the plugin type and rule id in a failure message. Element order is
        // ignored.
        expected.forEach((userRule, users) -> assertThat(actual.get(userRule)).as(userRule.getPluginType() + "/" + userRule.getRuleId())
                .containsExactlyInAnyOrderElementsOf(users));
        assertThat(actual.get(null)).containsExactlyInAnyOrder("u4", "u5");

        // 李娜(u2)办完部门审批后，刘洋(u5)在办理：本人是办理人；上一审批人的直接负责人（财务部无负责人，向上取张伟 u1）；总经理审批的上一个审批人是李娜
        taskService.complete(currentTask(instance.getProcessInstanceId()).getId());
        // The third rule is built directly for node gmApprove rather than through rule(), which
        // always uses deptApprove.
        List<ExtA1UserRule> rules = List.of(rule("users", "", "", "currentUser", ""), rule("lastAduitUserHead", "", "", "", ""),
                new ExtA1UserRule("UserRule_prev", "gmApprove", "users", "", "", "prev", "", "", ""));
        List<List<String>> byOther = managementService.executeCommand(commandContext -> {
            // Now u5 is the current user, and the starter id u3 is also supplied.
            UserInfoAuthentication.setAuthenticatedUserId(Map.of("currentUser", "u5", "currentUserName", "刘洋", "startUserId", "u3"));
            try {
                return rules.stream().map(userRule -> new UserOperateUtils().operateUser(List.of(userRule),
                        CommandContextUtil.getExecutionEntityManager(commandContext).findById(instance.getProcessInstanceId()))).toList();
            } finally {
                UserInfoAuthentication.setAuthenticatedUserId(null);
            }
        });
        // The results follow the order of the rules list, because stream map and toList keep that
        // order.
        assertThat(byOther).containsExactly(List.of("u5"), List.of("u1"), List.of("u2"));
    }

    private static ExtA1UserRule rule(String pluginType, String pluginVal, String logicCal, String ruleId, String specId) {
        // Builds a rule for node deptApprove with a unique "UserRule_" id from IdWorker. The two
        // constructor arguments before specId are passed as empty strings.
        return new ExtA1UserRule("UserRule_" + IdWorker.getIdStr(), "deptApprove", pluginType, pluginVal, logicCal, ruleId, "", "", specId);
    }
}
