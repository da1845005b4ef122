/*
 * GET endpoints the approval UI calls for a task or process instance. They return the nodes a task
 * can jump to, the nodes it can be sent back to and their users, outgoing flow info, the opinion
 * history with process XML, and the task's buttons. Each handler delegates to one of three
 * injected services and wraps the result in a ResultMap, and no state is kept between calls.
 */
package com.elvivan.bpmn.engine.resource;

import com.elvivan.bpmn.common.utils.ResultMap;
import com.elvivan.bpmn.common.web.AbstractController;
import com.elvivan.bpmn.engine.service.A1FlowInstanceService;
import com.elvivan.bpmn.engine.service.FlowBtnService;
import com.elvivan.bpmn.engine.service.WorkFlowService;
import com.elvivan.bpmn.engine.vo.NodeOpinonVO;
import com.elvivan.bpmn.engine.vo.NodeUserInfoVO;
import com.elvivan.bpmn.engine.vo.TaskBtnVO;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import jakarta.annotation.Resource;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.flowable.bpmn.model.FlowElement;
import org.springframework.util.Assert;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 流程实例功能
 *
 *
 */
@RestController
@RequestMapping("/a1bpmn/api")
@Api(tags = "审批信息查询接口")
public class FlowTaskResource extends AbstractController {

    @Resource
    private WorkFlowService workFlowService;

    @Resource
    private A1FlowInstanceService a1FlowInstanceService;

    @Resource
    private FlowBtnService flowBtnService;

    @GetMapping(value = "/runtime/task/getTransactionUrge/{taskId}")
    @ResponseBody
    @ApiOperation(value = "获取可跳转节点", tags = { "BPM"}, notes = "获取可跳转节点", httpMethod = "GET")
    public ResultMap getTransactionUrge(@PathVariable(value = "taskId") String taskId) {
        // The jump targets are put under the "data" key, whereas the back-node endpoints pass
        // their list to ResultMap.ok directly.
        List<FlowElement> transactionUrge = workFlowService.getTransactionUrge(taskId);
        return ResultMap.ok().put("data", transactionUrge);
    }

    @ApiOperation(value = "任务操作", notes = "获取可退回节点", httpMethod = "GET")
    @GetMapping(value = "/getBackNode/{taskId}")
    public ResultMap getBackNode(@PathVariable(value = "taskId") String taskId) {
        List<FlowElement> existNode = workFlowService.getBackNode(taskId);
        return ResultMap.ok(existNode);
    }


    @ApiOperation(value = "任务操作", notes = "获取可退回节点人员", httpMethod = "GET")
    @GetMapping(value = "/getBackNodeUser")
    public ResultMap getBackNodeUser(@RequestParam(value = "taskId") String taskId,
                                     @RequestParam(value = "activityId") String activityId) {
        // Both parameters are required request parameters, so a request missing either is rejected
        // by Spring before the service is called.
        List<NodeUserInfoVO> backNodeUser = workFlowService.getBackNodeUser(taskId, activityId);
        return ResultMap.ok(backNodeUser);
    }

    @ApiOperation(value = "任务操作", notes = "获取节点出线信息", httpMethod = "GET")
    @GetMapping(value = "/flow/activity/outgoingFlows/info")
    public ResultMap getOutgoingFlows(@RequestParam(value = "taskId") String taskId) {
        // Returns the service's outgoing-node information for the task unchanged.
        return ResultMap.ok(workFlowService.getActivityOutgoingNodeInfo(taskId));
    }

    @GetMapping(value = "/flow/activity/opinion")
    @ApiOperation(value = "任务操作", notes = "查询意见明细", httpMethod = "GET")
    public ResultMap getActivityOpinion(
            @RequestParam(name = "processInstanceId") String processInstanceId,
            @RequestParam(name = "processInstanceModelId", required = false) String processInstanceModelId) {
        // A blank instance id fails this assertion with IllegalArgumentException before any
        // lookup. processInstanceModelId may be absent and is then passed on as null.
        Assert.isTrue(StringUtils.isNotBlank(processInstanceId), "流程id不能为空");
        NodeOpinonVO nodeOpinonVO = a1FlowInstanceService.getActivityOpinion(processInstanceId, processInstanceModelId, true);
        // The opinion list is the main payload, and the process XML and sequence flow ids are
        // added under separate keys.
        return ResultMap.ok(nodeOpinonVO.getInstanceFlowOpinionsList()).put("XML", nodeOpinonVO.getXML()).put("sequenceFlowIds",
                nodeOpinonVO.getSequenceFlowIds());
    }

    @GetMapping(value = "/runtime/getTaskBtn/{taskId}")
    @ApiOperation(value = "获取任务按钮", tags = { "BPM"}, notes = "获取任务按钮", httpMethod = "GET")
    @ResponseBody
    public ResultMap getTaskBtn(@PathVariable(name = "taskId", required = true) String taskId) {
        ResultMap result = ResultMap.ok();
        // The button lookup result is spread over top-level keys: the definition and instance ids,
        // the multi-instance buttons, the node buttons under "data", and the task title.
        TaskBtnVO taskBtn = flowBtnService.getTaskBtn(taskId);
        result.put("processDefinitionId",taskBtn.getProcessDefinitionId());
        result.put("processInstanceId",taskBtn.getProcessInstanceId());
        result.put("multiInstance",taskBtn.getMultiInstanceBtnList());
        result.put("data",taskBtn.getNodeBtnList());
        result.put("taskTitle",taskBtn.getTaskTitle());
        return result;
    }
}
