/*
 * Drives the approval-query HTTP endpoints through MockMvc against real running instances. Each
 * test publishes a designer model from a classpath BPMN file, starts it as user u3, moves it
 * forward with the engine TaskService, and then reads the JSON the endpoints return. The failure
 * helper checks the common refusal shape, code 500 plus a message, so the tests assert only on the
 * message text. Every instance gets a fresh IdWorker business id, while TENANT is shared by all
 * tests in this class.
 */
package com.elvivan.bpmn.engine;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.elvivan.bpmn.engine.entity.A1FlowInstanceEntity;
import com.elvivan.bpmn.engine.entity.DeModelEntity;
import com.elvivan.bpmn.engine.enums.FlowInstanceEnum;
import com.elvivan.bpmn.engine.service.A1FlowInstanceService;
import com.elvivan.bpmn.engine.service.A1RuntimeService;
import com.elvivan.bpmn.engine.service.DeModelService;
import com.elvivan.bpmn.engine.vo.InstanceFlowOpinions;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.flowable.engine.TaskService;
import org.flowable.task.api.Task;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

/**
 * 审批信息查询接口：可跳转/可退回节点、退回人员、出线、意见、按钮，以及流程实例主表查询
 */
@SpringBootTest
@AutoConfigureMockMvc
class FlowTaskResourceTest {

    /**
     * Tenant under which every model in this class is published and every instance is started.
     */
    static final String TENANT = "t-flow-task";

    @Autowired
    private MockMvc mockMvc;
    @Autowired
    private DeModelService deModelService;
    @Autowired
    private A1RuntimeService a1RuntimeService;
    @Autowired
    private A1FlowInstanceService a1FlowInstanceService;
    @Autowired
    private TaskService taskService;

    /** 发布设计器模型并由王强(u3)发起 */
    private A1FlowInstanceEntity start(String resource, String processKey, String businessId, Map<String, Object> vars) throws Exception {
        // Each call publishes a new model, because TestFlows.publish appends a fresh id to the
        // key, so starting the same resource repeatedly does not clash.
        DeModelEntity model = TestFlows.publish(deModelService, TestFlows.xml(resource), processKey, TENANT);
        // The caller supplies the business id, so two starts may share one business, which the
        // instance lookup test relies on.
        return a1RuntimeService.startFlowInstance(vars, model, businessId, processKey, "u3", "王强", "o2", "o2", TENANT);
    }

    private A1FlowInstanceEntity startExpense(String businessId) throws Exception {
        // Amount 20000 takes the expense flow from deptApprove to gmApprove, as the opinion test
        // below shows.
        return start("bpmn/a1-expense.bpmn20.xml", "a1Expense", businessId, Map.of("amount", 20000));
    }

    private Task task(String processInstanceId) {
        // singleResult returns null when there is no task and throws when there are several, so
        // this helper suits only sequential flows.
        return taskService.createTaskQuery().processInstanceId(processInstanceId).singleResult();
    }

    /** 完成当前任务，返回下一个任务 */
    private Task next(String processInstanceId) {
        taskService.complete(task(processInstanceId).getId());
        // Returns null when the completion ends the instance, because the query then finds no
        // task.
        return task(processInstanceId);
    }

    private JSONObject call(String url) throws Exception {
        // The body is decoded as UTF-8 explicitly, so Chinese messages compare correctly whatever
        // the servlet default charset is.
        return JSON.parseObject(mockMvc.perform(get(url)).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
    }

    private static List<String> ids(JSONArray elements) {
        // Keeps the response order, so a containsExactly on the result also checks the ordering.
        return elements.stream().map(e -> ((JSONObject) e).getString("id")).toList();
    }

    @Test
    void transactionUrgeOutgoingNodesAndButtonsOfALiveTask() throws Exception {
        A1FlowInstanceEntity instance = startExpense("B-" + IdWorker.getIdStr());
        Task deptApprove = task(instance.getProcessInstanceId());

        // The only outgoing element of deptApprove is the gateway.
        JSONObject outgoing = call("/a1bpmn/api/flow/activity/outgoingFlows/info?taskId=" + deptApprove.getId());
        assertThat(ids(outgoing.getJSONArray("data"))).containsExactly("gateway");

        JSONObject buttons = call("/a1bpmn/api/runtime/getTaskBtn/" + deptApprove.getId());
        // deptApprove offers a single button, agree, which is tied to its node id.
        assertThat(buttons.getJSONArray("data").getJSONObject(0)).containsEntry("alias", "agree").containsEntry("nodeId", "deptApprove");
        assertThat(buttons.getJSONArray("data")).hasSize(1);
        assertThat(buttons).containsEntry("taskTitle", "王强的报销").containsEntry("processInstanceId", instance.getProcessInstanceId());
        // For a task that is not multi-instance the key is absent, and fastjson reads a missing
        // key as null.
        assertThat(buttons.get("multiInstance")).isNull();

        // 可跳转节点：除当前节点和第一个节点外的全部用户任务
        Task gmApprove = next(instance.getProcessInstanceId());
        // Worked example: the user tasks are deptApprove, gmApprove and finApprove. Excluding the
        // current node (gmApprove) and the first node (deptApprove) leaves only finApprove.
        assertThat(ids(call("/a1bpmn/api/runtime/task/getTransactionUrge/" + gmApprove.getId()).getJSONArray("data")))
                .containsExactly("finApprove");
        // 历史模式：已处理过的节点；退回人员
        assertThat(ids(call("/a1bpmn/api/getBackNode/" + gmApprove.getId()).getJSONArray("data"))).containsExactly("deptApprove");
        // Back users come from the completed deptApprove task: its assignee u2 and the id of that
        // historic task.
        JSONArray users = call("/a1bpmn/api/getBackNodeUser?taskId=" + gmApprove.getId() + "&activityId=deptApprove").getJSONArray("data");
        assertThat(users).hasSize(1);
        assertThat(users.getJSONObject(0)).containsEntry("assignee", "u2").containsEntry("assigneeName", "李娜")
                .containsEntry("taskDefinitionKey", "deptApprove").containsEntry("id", deptApprove.getId());
    }

    @Test
    void queriesRefuseUnknownTasksAndInstancesAndATaskWithNowhereToJump() throws Exception {
        // The punctuation at the end of the message differs between endpoints, so each assertion
        // matches its own endpoint's exact text.
        assertThat(failure("/a1bpmn/api/getBackNode/nosuch")).isEqualTo("任务不存在！");
        assertThat(failure("/a1bpmn/api/getBackNodeUser?taskId=nosuch&activityId=apply")).isEqualTo("任务不存在");
        assertThat(failure("/a1bpmn/api/flow/activity/outgoingFlows/info?taskId=nosuch")).isEqualTo("任务不存在！");
        assertThat(failure("/a1bpmn/api/runtime/getTaskBtn/nosuch")).isEqualTo("任务不存在!");
        assertThat(failure("/a1bpmn/api/flow/activity/opinion?processInstanceId=nosuch")).isEqualTo("当前流程实例Id不存在！");
        // 只有一个用户任务的流程
        String pi = start("bpmn/extA1-leave.bpmn20.xml", "extA1Leave", "B-" + IdWorker.getIdStr(), Map.of()).getProcessInstanceId();
        // The leave flow has one user task, which is both the current and the first node, so
        // nothing is left to jump to and the endpoint refuses.
        assertThat(failure("/a1bpmn/api/runtime/task/getTransactionUrge/" + task(pi).getId())).isEqualTo("没有可回退的节点！");
    }

    /** 拒绝以 ResultMap 返回调用方：code 500 与校验信息 */
    private String failure(String url) throws Exception {
        // The refusal arrives as an ordinary response body rather than an HTTP error, so call
        // parses it like a success.
        JSONObject result = call(url);
        // fastjson's getIntValue yields 0 when code is missing, so this also fails if the response
        // is not a ResultMap at all.
        assertThat(result.getIntValue("code")).isEqualTo(500);
        return result.getString("msg");
    }

    /** 退回节点按节点的 backUserMode：path(默认)、history、normal、random */
    @Test
    void backNodesFollowTheBackUserModeOfTheNode() throws Exception {
        // Amount 500 on the back flow. Three completions bring the instance to review.
        String pi = start("bpmn/a1-back.bpmn20.xml", "a1Back", "B-" + IdWorker.getIdStr(), Map.of("amount", 500)).getProcessInstanceId();
        next(pi);
        next(pi);
        Task review = next(pi);
        assertThat(review.getTaskDefinitionKey()).isEqualTo("review");
        // 开始到当前节点的所有路径上的节点，不重复，跳过开始节点、网关
        assertThat(ids(call("/a1bpmn/api/getBackNode/" + review.getId()).getJSONArray("data"))).containsExactlyInAnyOrder("apply", "a", "b", "sub");
        JSONObject buttons = call("/a1bpmn/api/runtime/getTaskBtn/" + review.getId());
        // review is multi-instance, so its buttons appear under multiInstance and data is empty.
        assertThat(buttons.getJSONArray("data")).isEmpty();
        assertThat(buttons.getJSONArray("multiInstance").getJSONObject(0)).containsEntry("alias", "unPass");

        Task pick = next(pi);
        // 子流程中处理过的节点不在其中
        assertThat(ids(call("/a1bpmn/api/getBackNode/" + pick.getId()).getJSONArray("data"))).containsExactlyInAnyOrder("review", "b", "apply");
        Task any = next(pi);
        // Unlike the neighbouring checks, containsExactly here also fixes the order: apply before
        // b.
        assertThat(ids(call("/a1bpmn/api/getBackNode/" + any.getId()).getJSONArray("data"))).containsExactly("apply", "b");
        Task last = next(pi);
        // At the last node every earlier user task appears once, including review, pick and any,
        // but neither sub nor its inner subTask.
        assertThat(ids(call("/a1bpmn/api/getBackNode/" + last.getId()).getJSONArray("data")))
                .containsExactlyInAnyOrder("apply", "a", "b", "review", "pick", "any");
        // 可跳转节点含子流程中的用户任务，不含第一个节点（开始节点 id 不含 StartEvent）
        assertThat(ids(call("/a1bpmn/api/runtime/task/getTransactionUrge/" + last.getId()).getJSONArray("data")))
                .containsExactlyInAnyOrder("a", "b", "subTask", "review", "pick", "any");
    }

    @Test
    void opinionsPerNodeWithXmlAndFlowsTaken() throws Exception {
        String pi = startExpense("B-" + IdWorker.getIdStr()).getProcessInstanceId();
        // One completion moves the instance to gmApprove, which remains pending.
        next(pi);

        JSONObject running = call("/a1bpmn/api/flow/activity/opinion?processInstanceId=" + pi);
        JSONArray opinions = running.getJSONArray("data");
        // Nodes are listed in execution order, starting with the start event. Finished nodes carry
        // an auditor; the pending gmApprove shows its candidates under identityLinks instead.
        assertThat(opinions.stream().map(o -> ((JSONObject) o).getString("nodeId")).toList()).containsExactly("StartEvent_1", "deptApprove", "gmApprove");
        assertThat(opinions.getJSONObject(0)).containsEntry("auditor", "王强");
        assertThat(opinions.getJSONObject(1)).containsEntry("auditor", "李娜");
        assertThat(opinions.getJSONObject(2)).containsEntry("identityLinks", "张伟");
        // The taken flows are listed in order, and the gateway id appears among them.
        assertThat(running.getJSONArray("sequenceFlowIds")).containsExactly("toDept", "toGateway", "gateway", "toGm");
        // The response also carries the deployed BPMN text under the upper-case key XML.
        assertThat(running.getString("XML")).contains("<userTask id=\"gmApprove\"");

        // After the instance is invalidated, the reason becomes the opinion of the node that was
        // pending, the third entry.
        a1RuntimeService.invalidProcessInstance(pi, "u3", "王强", "不报了", FlowInstanceEnum.INVALID);
        JSONArray ended = call("/a1bpmn/api/flow/activity/opinion?processInstanceId=" + pi).getJSONArray("data");
        assertThat(ended.getJSONObject(2)).containsEntry("opinion", "不报了");
    }

    @Test
    void instanceLookupsAndPagedOpinionsOfABusiness() throws Exception {
        String businessId = "B-" + IdWorker.getIdStr();
        A1FlowInstanceEntity first = startExpense(businessId);
        // The second instance shares the business id. The two completions below take it through
        // deptApprove and gmApprove to its end.
        A1FlowInstanceEntity second = startExpense(businessId);
        next(second.getProcessInstanceId());
        next(second.getProcessInstanceId());

        // The instances come back in start order.
        assertThat(a1FlowInstanceService.getFlowInstanceByBusinessId(businessId)).extracting(A1FlowInstanceEntity::getProcessInstanceId)
                .containsExactly(first.getProcessInstanceId(), second.getProcessInstanceId());
        // An unknown process instance id is skipped rather than causing a failure.
        assertThat(a1FlowInstanceService.getFlowInstanceByProcessInstanceIdList(List.of(second.getProcessInstanceId(), "nosuch")))
                .extracting(A1FlowInstanceEntity::getBusinessId).containsExactly(businessId);
        assertThat(a1FlowInstanceService.getFlowInstanceByProcessInstanceId(first.getProcessInstanceId()).getProcessTitle()).isEqualTo("王强的报销");

        // 第一个实例：发起、部门审批；第二个：发起、部门审批、总经理审批（已结束，结束节点不重复列出）
        IPage<InstanceFlowOpinions> all = a1FlowInstanceService.nodeOpinionPage(businessId, 1, 10);
        // Rows from both instances are mixed. Five in total: two from the first instance and three
        // from the second.
        assertThat(all.getRecords()).extracting(InstanceFlowOpinions::getNodeId)
                .containsExactlyInAnyOrder("StartEvent_1", "deptApprove", "StartEvent_1", "deptApprove", "gmApprove");
        assertThat(all.getRecords()).extracting(InstanceFlowOpinions::getSubject).containsOnly("王强的报销");
        // Page 2 with size 3 over 5 records gives 2 pages, and the second page holds 5 - 3 = 2
        // rows.
        IPage<InstanceFlowOpinions> page = a1FlowInstanceService.nodeOpinionPage(businessId, 2, 3);
        assertThat(page.getTotal()).isEqualTo(5);
        assertThat(page.getPages()).isEqualTo(2);
        assertThat(page.getRecords()).hasSize(2);
    }
}
