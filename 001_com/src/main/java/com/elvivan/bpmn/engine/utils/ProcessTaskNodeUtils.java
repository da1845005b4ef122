/*
 * Answers routing questions for a running Flowable task: which nodes it may be sent back to, which
 * nodes and users come next, who handled an earlier node, and which node follows the start event.
 * The lookup methods load the task through TaskService, get the BPMN model with GetBpmnModelCmd
 * through ManagementService and read finished tasks from HistoryService. Where needed, they join
 * user ids to UcUser records from UcUserService. Engine services are fetched from the Spring
 * context on every call. Node ExtA1Data properties supply the back-node rules and executors.
 * Nothing but the logger is kept between calls.
 */
package com.elvivan.bpmn.engine.utils;

import com.a1bpm.model.ExtA1Data;
import com.a1bpm.model.ExtA1UserProperty;
import com.elvivan.bpmn.combination.user.entity.UcUser;
import com.elvivan.bpmn.combination.user.service.UcUserService;
import com.elvivan.bpmn.common.utils.spring.SpringUtils;
import com.elvivan.bpmn.engine.core.GetBpmnModelCmd;
import com.elvivan.bpmn.engine.core.ProcessEngineException;
import com.elvivan.bpmn.engine.dto.ForecastNextNodeInfoDto;
import com.elvivan.bpmn.engine.enums.BackNodeEnum;
import com.elvivan.bpmn.engine.vo.NodeUserInfoVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.flowable.bpmn.model.BpmnModel;
import org.flowable.bpmn.model.FlowElement;
import org.flowable.bpmn.model.FlowNode;
import org.flowable.bpmn.model.Gateway;
import org.flowable.bpmn.model.InclusiveGateway;
import org.flowable.bpmn.model.ParallelGateway;
import org.flowable.bpmn.model.SequenceFlow;
import org.flowable.bpmn.model.StartEvent;
import org.flowable.bpmn.model.SubProcess;
import org.flowable.bpmn.model.UserTask;
import org.flowable.common.engine.impl.identity.UserInfoAuthentication;
import org.flowable.engine.HistoryService;
import org.flowable.engine.ManagementService;
import org.flowable.engine.TaskService;
import org.flowable.engine.impl.bpmn.behavior.MultiInstanceActivityBehavior;
import org.flowable.engine.impl.cmd.GetNextNodeCmd;
import org.flowable.engine.impl.util.BpmnModelUtils;
import org.flowable.engine.runtime.ActivityInstance;
import org.flowable.task.api.Task;
import org.flowable.task.api.TaskInfo;
import org.flowable.task.api.TaskQuery;
import org.flowable.task.api.history.HistoricTaskInstance;
import org.flowable.task.api.history.HistoricTaskInstanceQuery;
import org.flowable.task.service.impl.HistoricTaskInstanceQueryProperty;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

public final class ProcessTaskNodeUtils {

    private static final Logger log = LoggerFactory.getLogger(ProcessTaskNodeUtils.class);


    private ProcessTaskNodeUtils() {
    }

    private static TaskService getTaskService() {
        return SpringUtils.getBean(TaskService.class);
    }

    private static HistoryService getHistoryService() {
        return SpringUtils.getBean(HistoryService.class);
    }

    private static ManagementService getManagementService() {
        return SpringUtils.getBean(ManagementService.class);
    }

    /**
     * Returns the nodes task taskId may be sent back to. If backUserMode is empty, the mode and
     * the custom back-node list are read from the node's ExtA1UserProperty. If a mode is supplied,
     * the custom list stays empty, so the NORMAL branch is not taken. With no mode from either
     * source, PATH is used. The HISTORY, RANDOM and PATH modes leave out the current node and
     * nodes inside a SubProcess.
     */
    public static List<FlowElement> getBackNode(String taskId, String backUserMode) {
        Task task = getTaskService().createTaskQuery().taskId(taskId).singleResult();
        Assert.notNull(task, "任务不存在！");
        BpmnModel bpmnModel = getManagementService().executeCommand(new GetBpmnModelCmd(task.getProcessDefinitionId(), task.getProcessInstanceId()));
        String backNode = "";
        //区分节点回退设置
        if (StringUtils.isEmpty(backUserMode)) {
            List<ExtA1UserProperty> extA1UserProperty = ExtA1Data.of(bpmnModel).getExtA1UserProperty();
            Map<String, ExtA1UserProperty> nodeExtA1UserProperty = extA1UserProperty.stream().collect(Collectors.toMap(ExtA1UserProperty::getNodeId, property -> property, (k1, k2) -> k1));
            ExtA1UserProperty currentExtA1UserProperty = nodeExtA1UserProperty.get(task.getTaskDefinitionKey());
            if (currentExtA1UserProperty != null) {
                // Null property values become empty strings, so the isEmpty and equals checks
                // below never meet null.
                backUserMode = currentExtA1UserProperty.getBackUserMode() == null ? "" : currentExtA1UserProperty.getBackUserMode();
                backNode = currentExtA1UserProperty.getBackNode() == null ? "" : currentExtA1UserProperty.getBackNode();
            }
        }
        //获取全部节点
        Map<String, FlowElement> mapFlowElementList = bpmnModel.getMainProcess().getFlowElementMap();
        List<FlowElement> flowElementList = mapFlowElementList.values().stream().collect(Collectors.toList());
        //返回
        List<FlowElement> exisetNode = new ArrayList<>();
        List<String> exisetNodeStr = new ArrayList<>();
        if (StringUtils.isEmpty(backUserMode)) {
            backUserMode = BackNodeEnum.PATH.getCode();
        }
        // The custom list is a comma-separated string of node ids, used only in NORMAL mode and
        // only when it is neither empty nor "-1". Ids missing from the model are skipped, so
        // "a,b,zz" with no node zz yields a and b in that order.
        if (StringUtils.isNotEmpty(backNode) && !"-1".equals(backNode) && backUserMode.equals(BackNodeEnum.NORMAL.getCode())) {
            //转换为字符数组 自定义转化
            String[] backNodeList = backNode.split(",");
            for (String nodeId : backNodeList) {
                FlowElement flowElement = mapFlowElementList.get(nodeId);
                if (flowElement != null) {
                    exisetNode.add(flowElement);
                }
            }
        } else if (backUserMode.equals(BackNodeEnum.HISTORY.getCode())) {
            //获取所有历史节点并去重【历史节点模式】
            List<HistoricTaskInstance> list = getHistoryService()
                    .createHistoricTaskInstanceQuery()
                    .processInstanceId(task.getProcessInstanceId())
                    .orderByTaskCreateTime()
                    .finished()
                    .desc()
                    .orderBy(HistoricTaskInstanceQueryProperty.END)
                    .desc()
                    .list();
            exisetNodeStr = list.stream().map(TaskInfo::getTaskDefinitionKey).collect(Collectors.toList());
            exisetNodeStr = exisetNodeStr.stream().distinct().collect(Collectors.toList());
            // remove(Object) drops only the first match. That is enough here because the list was
            // made distinct just before.
            exisetNodeStr.remove(task.getTaskDefinitionKey());//不包含当前节点
            for (String taskDefinitionKey : exisetNodeStr) {
                FlowElement flowElement = mapFlowElementList.get(taskDefinitionKey);
                // 子流程中的节点不在主流程节点中
                if (flowElement != null && !(flowElement.getParentContainer() instanceof SubProcess)) {
                    exisetNode.add(flowElement);
                }
            }

        } else if (backUserMode.equals(BackNodeEnum.RANDOM.getCode())) {
            //获取所有用户任务节点【全部模式】
            for (FlowElement fe : flowElementList) {
                if (fe instanceof UserTask && !fe.getId().equals(task.getTaskDefinitionKey()) && !(fe.getParentContainer() instanceof SubProcess)) {
                    exisetNode.add(fe);
                }
            }
        } else if (backUserMode.equals(BackNodeEnum.PATH.getCode())) {
            //获取开始节点到当前节点路径上的节点【前向模式】
            FlowElement startFlowElement = BpmnModelUtils.getStartFlowElement(bpmnModel);
            List<List<String>> paths = BpmnModelUtils.findAllPathsById(bpmnModel.getMainProcess().getFlowElementMap(), startFlowElement.getId(), task.getTaskDefinitionKey());
            for (List<String> path : paths) {
                for (String nodeId : path) {
                    FlowElement flowElement = mapFlowElementList.get(nodeId);
                    if (flowElement instanceof StartEvent) {
                        continue;
                    }
                    if (flowElement instanceof Gateway) {
                        continue;
                    }
                    // 多条路径经过的节点只列一次
                    if (!(flowElement.getParentContainer() instanceof SubProcess) && !flowElement.getId().equals(task.getTaskDefinitionKey()) && !exisetNode.contains(flowElement)) {
                        exisetNode.add(flowElement);
                    }
                }

            }
        }
        // A mode that matches no branch falls through them all and returns an empty list.
        return exisetNode;
    }


    /**
     * 预判下一节点信息
     *
     * @param taskId       当前任务id
     * @param businessInfo 流程参数
     * @param loginUserId  登录用户id
     * @param loginUsername  登录用户名称
     */
    public static ForecastNextNodeInfoDto forecastNextNode(String taskId, Map<String, Object> businessInfo, String loginUserId, String loginUsername) {
        // Predicts the nodes after task taskId. It runs GetNextNodeCmd with the task, the keys of
        // finished nodes other than the current one, and businessInfo. Each predicted node gets
        // its candidate users as UcUser objects and the executor from its extension property. When
        // nothing follows, the result also says whether the current node has multi-instance
        // behavior.
        Task task = getTaskService().createTaskQuery().taskId(taskId).singleResult();
        Assert.notNull(task, "任务不存在！");
        String processDefinitionId = task.getProcessDefinitionId();
        String processInstanceId = task.getProcessInstanceId();
        String taskDefinitionKey = task.getTaskDefinitionKey();
        //获取所有已完成的节点
        List<HistoricTaskInstance> list = getHistoryService()
                .createHistoricTaskInstanceQuery()
                .processInstanceId(processInstanceId)
                .finished()
                .list();
        List<String> finishedTaskKeys = new ArrayList<>(list.size());
        for (HistoricTaskInstance hti : list) {
            finishedTaskKeys.add(hti.getTaskDefinitionKey());
        }
        // removeIf drops every copy of the current key, even if the node finished earlier, so the
        // list passed to GetNextNodeCmd never contains it.
        if (finishedTaskKeys.contains(taskDefinitionKey)) {
            finishedTaskKeys.removeIf(taskDefinitionKey::equals);
        }
        finishedTaskKeys = finishedTaskKeys.stream().distinct().collect(Collectors.toList());
        Map<String, Object> valueMap = new HashMap<>();
        // The login user id and name travel in this map into UserInfoAuthentication. The finally
        // block resets it to null, so it is cleared even when the command throws.
        valueMap.put("currentUser", loginUserId);
        valueMap.put("currentUserName", loginUsername);
        List<GetNextNodeCmd.NextNodeInfo> megreResult = new ArrayList<>();
        try {
            //设置当前登录用户信息
            UserInfoAuthentication.setAuthenticatedUserId(valueMap);
            List<GetNextNodeCmd.NextNodeInfo> result = getManagementService().executeCommand(new GetNextNodeCmd(taskId, task, finishedTaskKeys, businessInfo));
            //获取流程其他扩展属性
            BpmnModel bpmnModel = getManagementService().executeCommand(new GetBpmnModelCmd(processDefinitionId, processInstanceId));
            if (result != null && result.size() > 0) {
                for (GetNextNodeCmd.NextNodeInfo nextNodeInfo : result) {
                    List<String> userIds = nextNodeInfo.getUsers();
                    if (userIds != null && userIds.size() > 0) {
                        UcUserService userAdapter = SpringUtils.getBean(UcUserService.class);
                        List<UcUser> userList = userAdapter.queryUserByUserIds(userIds);
                        // Users are fetched in one batch and then reordered to follow userIds, and
                        // ids without a user are dropped. For example, ids [u2, u9, u1] with users
                        // for u1 and u2 give [u2, u1].
                        Map<String, UcUser> userListMap = new LinkedHashMap<>();
                        for (UcUser ucUser : userList) {
                            userListMap.put(ucUser.getId(), ucUser);
                        }
                        List<UcUser> userResultList = new ArrayList<>();
                        for (String id : userIds) {
                            UcUser ucUser = userListMap.get(id);
                            if (ucUser != null) {
                                userResultList.add(ucUser);
                            }
                        }
                        nextNodeInfo.setExtObj(userResultList);
                    }
                    //节点去重
                    if (!megreResult.contains(nextNodeInfo)) {
                        //获取节点扩展属性
                        List<ExtA1UserProperty> extA1UserPropertys = ExtA1Data.of(bpmnModel).getExtA1UserProperty();
                        for (ExtA1UserProperty extA1UserProperty : extA1UserPropertys) {
                            if (nextNodeInfo.getTaskId().equals(extA1UserProperty.getNodeId())) {
                                nextNodeInfo.setExecutor(extA1UserProperty.getExecutor());
                                break;
                            }
                        }
                        megreResult.add(nextNodeInfo);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including one from the user lookup, is logged with its stack trace. It
            // is then rethrown as ProcessEngineException carrying only the message.
            log.error(e.getMessage(), e);
            throw new ProcessEngineException(e.getMessage());
        } finally {
            //清除当前登录用户信息
            UserInfoAuthentication.setAuthenticatedUserId(null);
        }
        //没有下一节点时判断当前节点是否为多实例节点
        boolean isMultiInstanceRoot = false;
        // Runs only when no next node was found. The current node is looked up with recursive
        // search, so a node inside a subprocess is also found. The flag is set when the node has
        // MultiInstanceActivityBehavior.
        if (megreResult.size() == 0) {
            BpmnModel bpmnModel = getManagementService().executeCommand(new GetBpmnModelCmd(processDefinitionId, processInstanceId));
            org.flowable.bpmn.model.Process mainProcess = bpmnModel.getMainProcess();
            FlowNode flowNode = (FlowNode) mainProcess.getFlowElement(taskDefinitionKey, true);
            Object behavior = flowNode.getBehavior();
            if (behavior instanceof MultiInstanceActivityBehavior) {
                isMultiInstanceRoot = true;
            }
        }
        return new ForecastNextNodeInfoDto(megreResult, isMultiInstanceRoot);
    }


    /**
     * 获取指定节点可退回用户数据  getBackNodeUser
     *
     * @param taskId 当前任务ID
     * @param nodeId 目标节点ID
     */
    public static List<NodeUserInfoVO> getBackNodeUser(String taskId, String nodeId) {
        // Lists the distinct people who finished node nodeId earlier in this process instance,
        // oldest task first, with their display names added. Each matching finished task becomes a
        // NodeUserInfoVO carrying the task id, name, assignee and key.
        Task task = getTaskService().createTaskQuery().taskId(taskId).singleResult();
        Assert.notNull(task, "任务不存在");
        String processInstanceId = task.getProcessInstanceId();
        BpmnModel bpmnModel = getManagementService().executeCommand(new GetBpmnModelCmd(task.getProcessDefinitionId(), processInstanceId));
        List<NodeUserInfoVO> nodeUserInfoVOS = new ArrayList<>();
        List<HistoricTaskInstance> hisList = getHistoryService().createHistoricTaskInstanceQuery().processInstanceId(processInstanceId).finished().orderByTaskCreateTime().asc().list();
        List<HistoricTaskInstance> remainingList = hisList.stream().filter(historicTask -> historicTask.getTaskDefinitionKey().equals(nodeId)).collect(Collectors.toList());
        List<String> tmpTaskDefinitionKey = new ArrayList<>();
        for (int i = 0; i < remainingList.size(); i++) {
            HistoricTaskInstance historicTaskInstance = remainingList.get(i);
            //获取所有的节点
            Map<String, FlowElement> mapFlowElementList = bpmnModel.getMainProcess().getFlowElementMap();
            // When any history matches, nodeId must name a FlowNode in the main process map. With
            // no matching history the loop body never runs, and the result is an empty list.
            FlowNode flowElement = (FlowNode) mapFlowElementList.get(nodeId);
            NodeUserInfoVO nodeUserInfoVO = new NodeUserInfoVO();
            //非多实例节点记录节点key
            if (!(flowElement.getBehavior() instanceof MultiInstanceActivityBehavior)) {
                if (!tmpTaskDefinitionKey.contains(historicTaskInstance.getTaskDefinitionKey())) {
                    tmpTaskDefinitionKey.add(historicTaskInstance.getTaskDefinitionKey());
                }
            }
            nodeUserInfoVO.setId(historicTaskInstance.getId());
            nodeUserInfoVO.setName(historicTaskInstance.getName());
            nodeUserInfoVO.setAssignee(historicTaskInstance.getAssignee());
            nodeUserInfoVO.setTaskDefinitionKey(historicTaskInstance.getTaskDefinitionKey());
            if (!nodeUserInfoVOS.contains(nodeUserInfoVO)) {
                nodeUserInfoVOS.add(nodeUserInfoVO);
            }
        }
        //数据中没有用户名，这里设置一下用户名
        List<String> userIds = nodeUserInfoVOS.stream().map(NodeUserInfoVO::getAssignee).collect(Collectors.toList());
        if (userIds.size() > 0) {
            UcUserService userAdapter = SpringUtils.getBean(UcUserService.class);
            List<UcUser> userList = userAdapter.queryUserByUserIds(userIds);
            Map<String, UcUser> userMap = userList.stream().collect(Collectors.toMap(UcUser::getId, user -> user, (k1, k2) -> k1));
            for (NodeUserInfoVO nv : nodeUserInfoVOS) {
                UcUser ucUser = userMap.get(nv.getAssignee());
                if (ucUser != null) {
                    nv.setAssigneeName(ucUser.getFullName());
                }
            }
        }
        // Keeps the first entry per assignee, and the list is in ascending create order, so each
        // person's earliest task remains. Tasks t1 (alice), t2 (bob), t3 (alice) give t1 and t2.
        // All entries with a null assignee collapse to one.
        return nodeUserInfoVOS.stream().filter(distinctByKey(NodeUserInfoVO::getAssignee)).collect(Collectors.toList());
    }


    /**
     * Returns a stateful predicate that passes an element only the first time its key is seen. The
     * set lives in the closure, so each call makes a fresh filter, and it relies on a sequential
     * stream such as the one above.
     */
    private static <T> Predicate<T> distinctByKey(Function<? super T, ?> keyExtractor) {
        Set<Object> seen = new HashSet<>();
        return t -> seen.add(keyExtractor.apply(t));
    }


    /**
     * 判断出 开始节点到当前节点直接的路线是否有并行网关或者兼容网关
     *
     * @return 当前固定返回false
     */
    public static boolean hasParallelGatewayOrInclusiveGateway(String startNodeId, String endNodeId, ActivityInstance task) {
        return false;
    }


    /**
     * 递归判断，是否有并行网关或者或兼容网关
     */
    public static boolean chekParallelGatewayOrInclusiveGateway(List<SequenceFlow> outgoingFlows, BpmnModel bpmnModel, String endNodeId) {
        // Follows the first sequence flow that has a target. It returns false at endNodeId, true
        // at a parallel or inclusive gateway, and otherwise recurses into that node's outgoing
        // flows. Every branch returns, so later flows in the list are not examined, and an empty
        // list gives false.
        for (SequenceFlow sf : outgoingFlows) {
            String targetRef = sf.getTargetRef();
            if (StringUtils.isNotEmpty(targetRef)) {
                FlowElement flowElement = bpmnModel.getMainProcess().getFlowElement(targetRef, true);
                if (endNodeId.equals(flowElement.getId())) {
                    return false;
                }
                if (flowElement instanceof ParallelGateway || flowElement instanceof InclusiveGateway) {
                    return true;
                } else {
                    FlowNode flowNode = (FlowNode) flowElement;
                    return chekParallelGatewayOrInclusiveGateway(flowNode.getOutgoingFlows(), bpmnModel, endNodeId);
                }
            }
        }
        return false;
    }


    /**
     * Returns the target of the first outgoing flow of the first StartEvent found while iterating
     * the first process's element map. It returns null when that process has no start event.
     */
    public static String getProcessFirstNodeId(String processDefinitionId, String processInstanceId) {
        ManagementService managementService = SpringUtils.getBean(ManagementService.class);
        BpmnModel bpmnModel = managementService.executeCommand(new GetBpmnModelCmd(processDefinitionId, processInstanceId));
        org.flowable.bpmn.model.Process process = bpmnModel.getProcesses().get(0);
        String startActivityId = null;
        for (String key : process.getFlowElementMap().keySet()) {
            if (process.getFlowElementMap().get(key) instanceof StartEvent) {
                StartEvent flowElement = (StartEvent) process.getFlowElementMap().get(key);
                startActivityId = flowElement.getOutgoingFlows().get(0).getTargetRef();
                break;
            }
        }
        return startActivityId;
    }
}
