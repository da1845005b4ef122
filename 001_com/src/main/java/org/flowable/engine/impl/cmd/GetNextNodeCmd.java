/*
 * Predicts the nodes that a user task will move to once it is completed, returning each predicted
 * node's id, name, type and candidate users. execute loads the task, the model and the process
 * instance, merges the instance variables with caller params, and runs the node's configured
 * complete script on a temporary child execution. The merged variables are then set on the root
 * execution as transient variables. It tries three things in order: a sequential multi-signer
 * shortcut that returns the same node for the next signer, the node's jump configuration, and a
 * recursive walk of the outgoing flows through getNextNodeInfo. The service accessors and model
 * lookups read the command context of the current thread, so execute must run inside a command.
 */
package org.flowable.engine.impl.cmd;

import com.elvivan.bpmn.engine.core.GetBpmnModelCmd;
import com.a1bpm.model.ExtA1Attribute;
import com.a1bpm.model.ExtA1CommonScript;
import com.a1bpm.model.ExtA1Data;
import com.a1bpm.model.ExtA1SignNode;
import com.a1bpm.model.ExtA1UserProperty;
import com.a1bpm.model.ExtA1UserRule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.ToString;
import org.apache.commons.lang3.StringUtils;
import org.flowable.bpmn.model.Activity;
import org.flowable.bpmn.model.AdhocSubProcess;
import org.flowable.bpmn.model.BaseElement;
import org.flowable.bpmn.model.BpmnModel;
import org.flowable.bpmn.model.CallActivity;
import org.flowable.bpmn.model.EndEvent;
import org.flowable.bpmn.model.ExclusiveGateway;
import org.flowable.bpmn.model.FlowElement;
import org.flowable.bpmn.model.FlowNode;
import org.flowable.bpmn.model.InclusiveGateway;
import org.flowable.bpmn.model.MultiInstanceLoopCharacteristics;
import org.flowable.bpmn.model.ParallelGateway;
import org.flowable.bpmn.model.SequenceFlow;
import org.flowable.bpmn.model.ServiceTask;
import org.flowable.bpmn.model.StartEvent;
import org.flowable.bpmn.model.SubProcess;
import org.flowable.bpmn.model.TaskWithFieldExtensions;
import org.flowable.bpmn.model.UserTask;
import org.flowable.common.engine.api.FlowableForbiddenException;
import org.flowable.common.engine.impl.context.Context;
import org.flowable.common.engine.impl.interceptor.Command;
import org.flowable.common.engine.impl.interceptor.CommandContext;
import org.flowable.common.engine.impl.persistence.deploy.DeploymentCache;
import org.flowable.common.engine.impl.util.CollectionUtil;
import org.flowable.engine.HistoryService;
import org.flowable.engine.ManagementService;
import org.flowable.engine.ProcessEngineConfiguration;
import org.flowable.engine.RepositoryService;
import org.flowable.engine.RuntimeService;
import org.flowable.engine.TaskService;
import org.flowable.engine.delegate.DelegateExecution;
import org.flowable.engine.impl.bpmn.behavior.MultiInstanceActivityBehavior;
import org.flowable.engine.impl.bpmn.behavior.SequentialMultiInstanceBehavior;
import org.flowable.engine.impl.bpmn.helper.SkipExpressionUtil;
import org.flowable.engine.impl.cfg.ProcessEngineConfigurationImpl;
import org.flowable.engine.impl.common.UserOperateUtils;
import org.flowable.engine.impl.persistence.deploy.ProcessDefinitionCacheEntry;
import org.flowable.engine.impl.persistence.entity.ExecutionEntity;
import org.flowable.engine.impl.persistence.entity.ExecutionEntityImpl;
import org.flowable.engine.impl.util.CommandContextUtil;
import org.flowable.engine.impl.util.ProcessDefinitionUtil;
import org.flowable.engine.impl.util.condition.ConditionUtil;
import org.flowable.engine.impl.util.condition.PanguGroovyConditionCmd;
import org.flowable.task.api.Task;
import org.flowable.task.api.TaskQuery;
import org.flowable.task.api.history.HistoricTaskInstance;
import org.flowable.variable.api.persistence.entity.VariableInstance;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the inputs of one prediction; execute reads them and fills task in on first use.
 */
public class GetNextNodeCmd implements Command<List<GetNextNodeCmd.NextNodeInfo>> {
    protected static final Logger LOGGER = LoggerFactory.getLogger(GetNextNodeCmd.class);
    private String taskId;
    /**
     * May be null when the command is built; execute then loads it by taskId and keeps it for the
     * rest of the run.
     */
    private Task task;
    /**
     * Keys of tasks already finished, intersected with gateway sources in the gateway branches; it
     * must not be null when a parallel or inclusive gateway is reached, since retainAll copies it
     * into a new list.
     */
    private List<String> finishedTaskKeys;

    public GetNextNodeCmd(String taskId, Task task, List<String> finishedTaskKeys, Map<String, Object> params) {
        this.taskId = taskId;
        this.task = task;
        this.finishedTaskKeys = finishedTaskKeys;
        // Field initializers run before the constructor body, so the value passed here replaces
        // the default map, even when it is null; execute checks for null before merging.
        this.params = params;
    }

    private Map<String, Object> params = new HashMap<>();

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    /**
     * Like the other service accessors here, resolves the service from the engine configuration of
     * the command context bound to the current thread.
     */
    public static RuntimeService runtimeService() {
        CommandContext commandContext = CommandContextUtil.getCommandContext();
        ProcessEngineConfiguration currentEngineConfiguration = CommandContextUtil.getProcessEngineConfiguration(commandContext);
        return currentEngineConfiguration.getRuntimeService();
    }

    public static HistoryService historyService() {
        CommandContext commandContext = CommandContextUtil.getCommandContext();
        ProcessEngineConfiguration currentEngineConfiguration = CommandContextUtil.getProcessEngineConfiguration(commandContext);
        return currentEngineConfiguration.getHistoryService();
    }

    public static TaskService taskService() {
        CommandContext commandContext = CommandContextUtil.getCommandContext();
        ProcessEngineConfiguration currentEngineConfiguration = CommandContextUtil.getProcessEngineConfiguration(commandContext);
        return currentEngineConfiguration.getTaskService();
    }

    public static ManagementService managementService() {
        CommandContext commandContext = CommandContextUtil.getCommandContext();
        ProcessEngineConfiguration currentEngineConfiguration = CommandContextUtil.getProcessEngineConfiguration(commandContext);
        return currentEngineConfiguration.getManagementService();
    }

    public static ProcessEngineConfigurationImpl currentEngineConfiguration() {
        CommandContext commandContext = CommandContextUtil.getCommandContext();
        return CommandContextUtil.getProcessEngineConfiguration(commandContext);
    }

    /**
     * Reads a multi-instance counter as an int, treating a missing variable or a null value as 0;
     * any other non-Integer value fails the cast.
     */
    private Integer getLoopVariable(DelegateExecution execution, String variableName) {
        VariableInstance variable = this.getLoopVariableInstance(execution, variableName);
        Object value = variable != null ? variable.getValue() : 0;
        return value != null ? (Integer) value : 0;
    }

    /**
     * Looks up a local variable on the execution, then on each parent in turn, and returns the
     * first one found or null; the counters of a multi-instance node can sit on an ancestor of the
     * task's execution.
     */
    private VariableInstance getLoopVariableInstance(DelegateExecution execution, String variableName) {
        VariableInstance variable = execution.getVariableInstanceLocal(variableName);
        DelegateExecution parent = execution.getParent();
        while (variable == null && parent != null) {
            variable = parent.getVariableInstanceLocal(variableName);
            parent = parent.getParent();
        }

        return variable;
    }

    private boolean isCompleteConditionSatisfied(double nrOfInstances, int passCount, String signScale) {
        boolean completeConditionSatisfied = false;
        // Pass ratio in double arithmetic; with nrOfInstances 0 it is Infinity when passCount is
        // positive, which passes, and NaN when passCount is 0, which fails.
        double result = Double.valueOf(passCount) / nrOfInstances;
        if (StringUtils.isEmpty(signScale)) {
            signScale = "100";
        }
        // The scale is a percentage string, with empty meaning "100"; a non-numeric value makes
        // Double.valueOf throw. Example: 2 passes of 3 with "60" gives 0.667 >= 0.6, so the
        // condition is met.
        double signScaleresult = Double.valueOf(Double.valueOf(signScale) / 100);
        if (result >= signScaleresult) {
            completeConditionSatisfied = true;
        }
        return completeConditionSatisfied;
    }

    @Override
    public List<NextNodeInfo> execute(CommandContext commandContext) {
        // Allows callers to pass either the Task or only its id.
        if (task == null) {
            TaskQuery taskQuery = taskService().createTaskQuery();
            task = taskQuery.taskId(taskId).singleResult();
        }
        // 根据流程定义id和流程实例id获取模型
        BpmnModel bpmnModel = managementService().executeCommand(new GetBpmnModelCmd(task.getProcessDefinitionId(), task.getProcessInstanceId()));
        // An execution query keyed by the process instance id returns the instance's root
        // execution; later gateway conditions and assignment rules are evaluated against it.
        ExecutionEntityImpl execution = (ExecutionEntityImpl) runtimeService().createExecutionQuery().executionId(task.getProcessInstanceId()).singleResult();
        // 进行组装变量
        Map<String, Object> variables = runtimeService().getVariables(execution.getProcessInstanceId());
        // Caller params override instance variables that have the same name.
        if (params != null && params.size() > 0) {
            variables.putAll(params);
        }
        // 构建临时子流程实例
        ExecutionEntity tempExecution = CommandContextUtil.getExecutionEntityManager().createChildExecution(execution);
        // The completion script runs on this temporary child of the root execution, with the
        // merged map attached as transient variables.
        tempExecution.setTransientVariables(variables);
        List<ExtA1CommonScript> extA1CommonScripts = ExtA1Data.of(bpmnModel).getExtA1CommonScripts();
        if (extA1CommonScripts.size() > 0) {
            // Indexes the scripts by node id; when two scripts share a node id, the first one is
            // kept.
            Map<String, ExtA1CommonScript> extA1CommonScriptMap = extA1CommonScripts.stream().collect(Collectors.toMap(ExtA1CommonScript::getNodeId, commonScript -> commonScript, (k1, k2) -> k1));
            ExtA1CommonScript extA1CommonScript = extA1CommonScriptMap.get(task.getTaskDefinitionKey());
            if (extA1CommonScript != null) {
                String completeScript = extA1CommonScript.getComplete();
                if (extA1CommonScript != null && StringUtils.isNoneBlank(completeScript)) {
                    // Runs the node's complete script through the command executor against the
                    // temporary execution and its current variables.
                    managementService().executeCommand(new PanguGroovyConditionCmd(completeScript, tempExecution, tempExecution.getVariables(), null, 1));
                }
            }
        }
        // Copies the temporary execution's variables, as they stand after the script, back into
        // the map; the temporary execution is then deleted, and the map becomes the root
        // execution's transient variables for the condition checks below.
        variables.putAll(tempExecution.getVariables());
        // 删除临时的子流程实例
        CommandContextUtil.getExecutionEntityManager().delete(tempExecution);
        execution.setTransientVariables(variables);
        List<NextNodeInfo> result = new ArrayList<>();
        DeploymentCache<ProcessDefinitionCacheEntry> processDefinitionCache = currentEngineConfiguration().getDeploymentManager().getProcessDefinitionCache();
        // Drops this definition id's entry from the engine's process definition cache.
        processDefinitionCache.remove(task.getProcessDefinitionId());
        // Searches subprocesses too; the task's element must be a UserTask for the cast to
        // succeed, and when it is not found the result is empty.
        UserTask currentFlowElement = (UserTask) bpmnModel.getMainProcess().getFlowElement(task.getTaskDefinitionKey(), true);
        if (currentFlowElement != null) {
            ExtA1SignNode currentExtA1SignNode = getCurrentExtA1SignNode(execution, task.getTaskDefinitionKey());
            if (currentExtA1SignNode != null) {
                UserTask currentUserTask = (UserTask) bpmnModel.getMainProcess().getFlowElement(currentExtA1SignNode.getNodeId(), true);
                // Only a sequential multi-instance sign node can send the task on to another
                // signer of the same node before the graph is walked.
                if (currentUserTask.getBehavior() instanceof SequentialMultiInstanceBehavior) {
                    String doUserId = currentExtA1SignNode.getDoUserId();
                    // A blank doUserId falls back to the node's assignment rules, but only while
                    // the SequentialMultiInstanceUsers variable is present on the root execution.
                    if (StringUtils.isBlank(doUserId) && execution.getVariables().get("SequentialMultiInstanceUsers") != null) {
                        List<String> userIds = handleAssignments(currentExtA1SignNode.getNodeId(), task, execution, bpmnModel);
                        doUserId = StringUtils.join(userIds, ",");
                    }
                    if (StringUtils.isNotBlank(doUserId)) {
                        List<String> userIds = new ArrayList<>(Arrays.asList(doUserId.split(",")));
                        // The counters are read from the task's own execution and its ancestors,
                        // not from the root execution.
                        ExecutionEntity multiInstanceExecution = (ExecutionEntity) runtimeService().createExecutionQuery().executionId(task.getExecutionId()).singleResult();
                        int nrOfInstances = this.getLoopVariable(multiInstanceExecution, "nrOfInstances");
                        // Adds one to both counters for the task being completed now, so the check
                        // reflects the state after completion.
                        int nrOfCompletedInstances = this.getLoopVariable(multiInstanceExecution, "nrOfCompletedInstances") + 1;
                        int pass = this.getLoopVariable(multiInstanceExecution, "pass") + 1;
                        // Example: signers "a,b,c", nrOfInstances 3, no completions and scale
                        // "100": completed becomes 1 and pass 1, 1 < 3 and 1/3 < 1, so the node
                        // repeats.
                        if (nrOfCompletedInstances < nrOfInstances && (!this.isCompleteConditionSatisfied(nrOfInstances, pass, currentExtA1SignNode.getSignScale()))) {
                            NextNodeInfo nextNodeInfo = new NextNodeInfo();
                            nextNodeInfo.setTaskId(currentUserTask.getId());
                            nextNodeInfo.setTaskName(handlerName(currentUserTask.getName()));
                            nextNodeInfo.setNodeType("userTask");
                            // The new completed count is the zero-based index of the next signer;
                            // in the example above it is 1, so user "b".
                            nextNodeInfo.setUsers(Arrays.asList(userIds.get(nrOfCompletedInstances)));
                            result.add(nextNodeInfo);
                            return result;
                        }
                    }
                }
            }
            // Outgoing flows of the current task, used by every graph-walking path below.
            List<SequenceFlow> outgoingFlows = currentFlowElement.getOutgoingFlows();
            // 获取新版本自定义属性
            List<ExtA1UserProperty> extA1UserProperty = ExtA1Data.of(bpmnModel).getExtA1UserProperty();
            // Only the first property whose nodeId matches the current task key is acted on,
            // because every path through a match ends in a break.
            for (ExtA1UserProperty a1UserProperty : extA1UserProperty) {
                if (a1UserProperty != null) {
                    if (StringUtils.isNotEmpty(a1UserProperty.getNodeId())) {
                        if (a1UserProperty.getNodeId().equals(task.getTaskDefinitionKey())) {
                            String choose = a1UserProperty.getChoose();
                            String jumpType = a1UserProperty.getJumpType();
                            // With an empty choose value, the property adds nothing, and the
                            // empty-result fallback below walks the graph.
                            if (!StringUtils.isEmpty(choose)) {
                                if (StringUtils.isNotEmpty(jumpType)) {
                                    // jumpType_common walks the outgoing flows directly.
                                    if (jumpType.equals("jumpType_common")) {
                                        getNextNodeInfo(outgoingFlows, result, bpmnModel, finishedTaskKeys, task, execution);
                                        break;
                                    } else if (jumpType.equals("jumpType_free")) {
                                        String backNode = a1UserProperty.getBackNode();
                                        // A backNode that is set and not "-1" targets the latest
                                        // finished task of that node; its assignee becomes the
                                        // only user.
                                        if (StringUtils.isNotEmpty(backNode) && !"-1".equals(backNode)) {
                                            // History is sorted by end time descending, so index 0
                                            // is the most recent completion of backNode; without
                                            // history the result stays empty, and the fallback
                                            // walks the graph.
                                            List<HistoricTaskInstance> historicTaskInstances = historyService().createHistoricTaskInstanceQuery().finished().taskDefinitionKey(backNode).processInstanceId(task.getProcessInstanceId()).orderByHistoricTaskInstanceEndTime().desc().list();
                                            if (historicTaskInstances.size() > 0) {
                                                HistoricTaskInstance historicTaskInstance = historicTaskInstances.get(0);
                                                NextNodeInfo nextNodeInfo = new NextNodeInfo();
                                                nextNodeInfo.setNodeType("userTask");
                                                nextNodeInfo.setTaskName(historicTaskInstance.getName());
                                                nextNodeInfo.setTaskId(historicTaskInstance.getTaskDefinitionKey());
                                                List<String> users = new ArrayList<>();
                                                users.add(historicTaskInstance.getAssignee());
                                                nextNodeInfo.setUsers(users);
                                                result.add(nextNodeInfo);
                                            }
                                            break;
                                        } else {
                                            // An empty or "-1" backNode offers every node finished
                                            // so far in this instance.
                                            List<String> existIds = new ArrayList<>();
                                            List<HistoricTaskInstance> historicTaskInstances = historyService().createHistoricTaskInstanceQuery().processInstanceId(task.getProcessInstanceId()).finished().orderByHistoricTaskInstanceEndTime().desc().list();
                                            for (HistoricTaskInstance historicTaskInstance : historicTaskInstances) {
                                                NextNodeInfo nextNodeInfo = new NextNodeInfo();
                                                nextNodeInfo.setNodeType("userTask");
                                                nextNodeInfo.setTaskName(historicTaskInstance.getName());
                                                nextNodeInfo.setTaskId(historicTaskInstance.getTaskDefinitionKey());
                                                List<String> users = new ArrayList<>();
                                                users.add(historicTaskInstance.getAssignee());
                                                nextNodeInfo.setUsers(users);
                                                // Keeps only the first entry seen per definition
                                                // key, which is the most recently ended one, because
                                                // of the descending sort.
                                                if (!existIds.contains(historicTaskInstance.getTaskDefinitionKey())) {
                                                    result.add(nextNodeInfo);
                                                    existIds.add(historicTaskInstance.getTaskDefinitionKey());
                                                }
                                            }
                                        }
                                    } else {
                                        // Any other jump type stops the loop without adding
                                        // anything, so the fallback below decides.
                                        break;
                                    }
                                }
                                // Reached when jumpType is empty, and after the all-history
                                // branch; for the latter, the graph successors are appended after
                                // the history entries.
                                getOut(execution, result, bpmnModel, currentFlowElement, outgoingFlows);
                            }
                            break;
                        }
                    }
                }
            }
            // 节点属性已给出下一节点时不再重复计算
            if (result.isEmpty()) {
                // Also runs when a jump path matched but produced nothing, for example when
                // backNode has no finished history.
                getOut(execution, result, bpmnModel, currentFlowElement, outgoingFlows);
            }
            return result;
        }
        return result;
    }

    public void getOut(ExecutionEntityImpl execution, List<NextNodeInfo> result, BpmnModel bpmnModel, UserTask currentFlowElement, List<SequenceFlow> outgoingFlows) {
        // With no outgoing flows, a task inside an ad hoc subprocess gets a placeholder entry with
        // an empty id and a fixed name; any other task gets no entry.
        if (outgoingFlows.size() == 0) {
            if (currentFlowElement.getParentContainer() instanceof AdhocSubProcess) {
                NextNodeInfo nextNodeInfo = new NextNodeInfo();
                nextNodeInfo.setTaskName("动态流程无需预测");
                nextNodeInfo.setTaskId("");
                nextNodeInfo.setNodeType("userTask");
                result.add(nextNodeInfo);
            }
        } else {
            // Passes the command's finished keys and task into the static walk.
            getNextNodeInfo(outgoingFlows, result, bpmnModel, finishedTaskKeys, task, execution);
        }
    }

    /**
     * Returns the first StartEvent among the subprocess's direct elements, or null when there is
     * none.
     */
    public static FlowElement getStartElement(SubProcess subProcess) {
        if (CollectionUtil.isNotEmpty(subProcess.getFlowElements())) {
            for (FlowElement subElement : subProcess.getFlowElements()) {
                if (subElement instanceof StartEvent) {
                    return subElement;
                }
            }
        }
        return null;
    }

    /**
     * Returns the direct targets of the start event's outgoing flows, limited to UserTask targets
     * when isUserTask is true.
     */
    public static List<FlowElement> getStartElement(StartEvent startEvent, boolean isUserTask) {
        List<FlowElement> flowElements = new ArrayList<>();
        List<SequenceFlow> outgoingFlows = startEvent.getOutgoingFlows();
        outgoingFlows.forEach(sequenceFlow -> {
            FlowElement targetFlowElement = sequenceFlow.getTargetFlowElement();
            if (isUserTask) {
                if (targetFlowElement instanceof UserTask) {
                    flowElements.add(targetFlowElement);
                }
            } else {
                flowElements.add(targetFlowElement);
            }
        });
        return flowElements;
    }

    /**
     * Recursive walk: nodes a user stops at are added to result, while gateways and
     * field-extension tasks are followed to their own outgoing flows. Results accumulate in the
     * caller's list in flow order.
     */
    public static void getNextNodeInfo(List<SequenceFlow> outgoingFlows, List<NextNodeInfo> result, BpmnModel bpmnModel, List<String> finishedTaskKeys, Task task, DelegateExecution execution) {
        for (SequenceFlow sf : outgoingFlows) {
            String targetRef = sf.getTargetRef();
            // Flows without a target, and targets not found in the main process or its
            // subprocesses, add nothing.
            if (StringUtils.isNotEmpty(targetRef)) {
                NextNodeInfo nextNodeInfo = new NextNodeInfo();
                nextNodeInfo.setTaskId(targetRef);
                FlowElement flowElement = bpmnModel.getMainProcess().getFlowElement(targetRef, true);
                if (flowElement instanceof UserTask) {
                    Activity activity = (Activity) flowElement;
                    nextNodeInfo.setTaskName(handlerName(activity.getName()));
                    nextNodeInfo.setNodeType("userTask");
                    // Candidate users come from the target node's assignment rules, evaluated
                    // against the root execution.
                    nextNodeInfo.setUsers(handleAssignments(targetRef, task, execution, bpmnModel));
                    result.add(nextNodeInfo);
                } else if (flowElement instanceof ServiceTask) {
                    ServiceTask serviceTask = (ServiceTask) flowElement;
                    nextNodeInfo.setTaskName(serviceTask.getName());
                    // The node type is the service task's own type attribute, and no users are
                    // set.
                    nextNodeInfo.setNodeType(serviceTask.getType());
                    result.add(nextNodeInfo);
                } else if (flowElement instanceof SubProcess) {
                    // An ad hoc subprocess reports each of its direct child nodes that has an
                    // adHocInit attribute equal to "true", in the order of the attribute list.
                    if (flowElement instanceof AdhocSubProcess) {
                        AdhocSubProcess adhocSubProcess = (AdhocSubProcess) flowElement;
                        List<FlowElement> flowElementList = new ArrayList<>(adhocSubProcess.getFlowElements());
                        List<ExtA1Attribute> extA1Attributes = ExtA1Data.of(bpmnModel).getExtA1Attributes();
                        List<String> initNodes = new ArrayList<>();
                        List<String> allNodeLists = flowElementList.stream().map(BaseElement::getId).collect(Collectors.toList());
                        Map<String, FlowElement> nodeIdMap = flowElementList.stream().collect(Collectors.toMap(BaseElement::getId, node -> node, (k1, k2) -> k1));
                        extA1Attributes.forEach(extA1Attribute -> {
                            if (extA1Attribute != null) {
                                boolean adHocInit = extA1Attribute.getName().equals("adHocInit");
                                String nodeId = extA1Attribute.getNodeId();
                                if (adHocInit && extA1Attribute.getVal().equals("true")) {
                                    // Attributes for nodes outside this ad hoc subprocess are
                                    // ignored, so other subprocesses' init flags do not leak in.
                                    if (allNodeLists.contains(nodeId)) {
                                        initNodes.add(extA1Attribute.getNodeId());
                                        // These child entries get a name, an id and users, but no
                                        // node type.
                                        FlowNode flowElementNode = (FlowNode) nodeIdMap.get(nodeId);
                                        NextNodeInfo nextNodeInfoNode = new NextNodeInfo();
                                        nextNodeInfoNode.setTaskName(flowElementNode.getName());
                                        nextNodeInfoNode.setTaskId(flowElementNode.getId());
                                        nextNodeInfoNode.setUsers(handleAssignments(nodeId, task, execution, bpmnModel));
                                        result.add(nextNodeInfoNode);
                                    }
                                }
                            }
                        });
                    } else {
                        // An ordinary subprocess is reported as one "subProcess" entry; users are
                        // resolved only when it is multi-instance.
                        SubProcess subProcess = (SubProcess) flowElement;
                        Activity activity = (Activity) flowElement;
                        nextNodeInfo.setTaskName(activity.getName());
                        nextNodeInfo.setNodeType("subProcess");
                        if (subProcess != null) {
                            MultiInstanceLoopCharacteristics loopCharacteristics = subProcess.getLoopCharacteristics();
                            if (loopCharacteristics != null) {
                                FlowElement startElement = getStartElement(subProcess);
                                // A multi-instance subprocess without a start event, or whose
                                // start event leads to no user task, stops the prediction with an
                                // exception.
                                if (startElement == null) {
                                    throw new FlowableForbiddenException("子流程必须要有开始节点");
                                }
                                StartEvent startEvent = (StartEvent) startElement;
                                List<FlowElement> userTasks = getStartElement(startEvent, true);
                                if (userTasks == null || userTasks.size() == 0) {
                                    throw new FlowableForbiddenException("子流程中开始节点后面没有定义用户任务节点");
                                }
                                // Only the first user task after the start event supplies the
                                // subprocess's candidate users.
                                UserTask firstUserTask = (UserTask) userTasks.get(0);
                                nextNodeInfo.setUsers(handleAssignments(firstUserTask.getId(), task, execution, bpmnModel));
                            }
                        } else {
                            nextNodeInfo.setUsers(null);
                        }
                    }
                    // Both kinds of subprocess add their own entry here; for the ad hoc kind that
                    // entry carries only its id.
                    result.add(nextNodeInfo);
                } else if (flowElement instanceof ParallelGateway) {
                    ParallelGateway parallelGateway = (ParallelGateway) flowElement;
                    List<SequenceFlow> incomingFlows = parallelGateway.getIncomingFlows();
                    List<String> incomingFlowsResult = new ArrayList<>();
                    for (SequenceFlow sf1 : incomingFlows) {
                        String sourceRef = sf1.getSourceRef();
                        incomingFlowsResult.add(sourceRef);
                    }
                    // Sources of the gateway's incoming flows that are also in finishedTaskKeys,
                    // computed on a copy and made distinct.
                    List<String> finishedSourceKeys = retainAll(finishedTaskKeys, incomingFlowsResult);
                    finishedSourceKeys = finishedSourceKeys.stream().distinct().collect(Collectors.toList());
                    if (finishedSourceKeys.size() > 0) {
                        // With a single incoming flow the gateway fires at once, whether or not
                        // its source is in finishedTaskKeys.
                        if (incomingFlows.size() == 1) {
                            List<SequenceFlow> outgoingFlows1 = parallelGateway.getOutgoingFlows();
                            getNextNodeInfo(outgoingFlows1, result, bpmnModel, finishedTaskKeys, task, execution);
                        } else {
                            // Counts the finished historic task instances whose key is one of the
                            // gateway's sources; each instance counts, so a source finished twice
                            // counts twice.
                            List<HistoricTaskInstance> finishedList = historyService().createHistoricTaskInstanceQuery().processInstanceId(execution.getProcessInstanceId()).finished().list();
                            List<HistoricTaskInstance> finishedIncomingTasks = finishedList.stream().filter(finishedTask -> incomingFlowsResult.contains(finishedTask.getTaskDefinitionKey())).collect(Collectors.toList());
                            // The "+1" stands for the current task completing now. Example:
                            // sources A, B, C with A and B finished gives 3 == 2 + 1, so the walk
                            // continues; with only A finished it stops.
                            if (incomingFlowsResult.size() == finishedIncomingTasks.size() + 1) {
                                List<SequenceFlow> outgoingFlows1 = parallelGateway.getOutgoingFlows();
                                getNextNodeInfo(outgoingFlows1, result, bpmnModel, finishedTaskKeys, task, execution);
                            }
                        }
                    } else {
                        // With no finished source, a gateway that has several incoming flows adds
                        // nothing.
                        if (incomingFlows.size() == 1) {
                            List<SequenceFlow> outgoingFlows1 = parallelGateway.getOutgoingFlows();
                            getNextNodeInfo(outgoingFlows1, result, bpmnModel, finishedTaskKeys, task, execution);
                        }
                    }
                } else if (flowElement instanceof InclusiveGateway) {
                    // Joins the same way as the parallel gateway; only the single-incoming,
                    // no-finished-source case evaluates outgoing conditions.
                    InclusiveGateway inclusiveGateway = (InclusiveGateway) flowElement;
                    List<SequenceFlow> incomingFlows = inclusiveGateway.getIncomingFlows();
                    List<String> incomingFlowsResult = new ArrayList<>();
                    for (SequenceFlow sf1 : incomingFlows) {
                        String sourceRef = sf1.getSourceRef();
                        incomingFlowsResult.add(sourceRef);
                    }
                    List<String> finishedSourceKeys = retainAll(finishedTaskKeys, incomingFlowsResult);
                    finishedSourceKeys = finishedSourceKeys.stream().distinct().collect(Collectors.toList());
                    if (finishedSourceKeys.size() > 0) {
                        if (incomingFlows.size() == 1) {
                            List<SequenceFlow> outgoingFlows1 = inclusiveGateway.getOutgoingFlows();
                            getNextNodeInfo(outgoingFlows1, result, bpmnModel, finishedTaskKeys, task, execution);
                        } else {
                            List<HistoricTaskInstance> finishedList = historyService().createHistoricTaskInstanceQuery().processInstanceId(execution.getProcessInstanceId()).finished().list();
                            List<HistoricTaskInstance> finishedIncomingTasks = finishedList.stream().filter(finishedTask -> incomingFlowsResult.contains(finishedTask.getTaskDefinitionKey())).collect(Collectors.toList());
                            if (incomingFlowsResult.size() == finishedIncomingTasks.size() + 1) {
                                List<SequenceFlow> outgoingFlows1 = inclusiveGateway.getOutgoingFlows();
                                getNextNodeInfo(outgoingFlows1, result, bpmnModel, finishedTaskKeys, task, execution);
                            }
                        }
                    } else {
                        if (incomingFlows.size() == 1) {
                            List<SequenceFlow> outgoingFlows1 = inclusiveGateway.getOutgoingFlows();

                            if (outgoingFlows1.size() > 0) {
                                List<SequenceFlow> outgoingSequenceFlowList = new ArrayList<>();
                                Iterator<SequenceFlow> sequenceFlowIterator = outgoingFlows1.iterator();
                                while (sequenceFlowIterator.hasNext()) {
                                    SequenceFlow sequenceFlow = sequenceFlowIterator.next();
                                    CommandContext commandContext = CommandContextUtil.getCommandContext();
                                    String skipExpressionString = sequenceFlow.getSkipExpression();
                                    // A flow with an enabled skip expression is selected without
                                    // evaluating its condition.
                                    if (!SkipExpressionUtil.isSkipExpressionEnabled(skipExpressionString, sequenceFlow.getId(), execution, commandContext)) {
                                        try {
                                            // Evaluated against the root execution, whose
                                            // transient variables hold the merged params and
                                            // script output.
                                            boolean conditionEvaluatesToTrue = ConditionUtil.hasTrueCondition(sequenceFlow, execution);
                                            if (conditionEvaluatesToTrue) {
                                                if (GetNextNodeCmd.LOGGER.isDebugEnabled()) {
                                                    GetNextNodeCmd.LOGGER.debug("Sequence flow '{}' selected as outgoing sequence flow.", sequenceFlow.getId());
                                                }

                                                outgoingSequenceFlowList.add(sequenceFlow);
                                            }
                                        } catch (Exception ex) {
                                            // A failing condition is logged and the flow is left
                                            // out instead of ending the prediction.
                                            GetNextNodeCmd.LOGGER.error(ex.getMessage());
                                        }
                                    } else {
                                        GetNextNodeCmd.LOGGER.debug("Sequence flow '{}' selected as outgoing sequence flow.", sequenceFlow.getId());
                                        outgoingSequenceFlowList.add(sequenceFlow);
                                    }
                                }

                                // Every selected flow is walked, so an inclusive split can add
                                // several branches; when none is selected, the prediction stops
                                // with an exception.
                                if (!outgoingSequenceFlowList.isEmpty()) {
                                    getNextNodeInfo(outgoingSequenceFlowList, result, bpmnModel, finishedTaskKeys, task, execution);
                                } else {
                                    throw new RuntimeException("包含网关没有满足条件的出线，不允许流程继续往下运转");
                                }
                            }
                        }
                    }
                } else if (flowElement instanceof ExclusiveGateway) {
                    // The exclusive gateway takes the first non-default flow whose condition
                    // holds, otherwise its default flow.
                    SequenceFlow outgoingSequenceFlow = null;
                    SequenceFlow defaultSequenceFlow = null;
                    ExclusiveGateway exclusiveGateway = (ExclusiveGateway) flowElement;
                    List<SequenceFlow> outgoingFlows1 = exclusiveGateway.getOutgoingFlows();
                    if (outgoingFlows1.size() > 0) {
                        String defaultSequenceFlowId = exclusiveGateway.getDefaultFlow();
                        Iterator<SequenceFlow> sequenceFlowIterator = exclusiveGateway.getOutgoingFlows().iterator();
                        // Stops at the first selected flow, in the gateway's outgoing order.
                        while (outgoingSequenceFlow == null && sequenceFlowIterator.hasNext()) {
                            SequenceFlow sequenceFlow = sequenceFlowIterator.next();
                            CommandContext commandContext = CommandContextUtil.getCommandContext();
                            String skipExpressionString = sequenceFlow.getSkipExpression();
                            if (!SkipExpressionUtil.isSkipExpressionEnabled(skipExpressionString, sequenceFlow.getId(), execution, commandContext)) {
                                try {
                                    boolean conditionEvaluatesToTrue = ConditionUtil.hasTrueCondition(sequenceFlow, execution);
                                    // The default flow is never taken through its condition; it is
                                    // used only when nothing else matches.
                                    if (conditionEvaluatesToTrue && (defaultSequenceFlowId == null || !defaultSequenceFlowId.equals(sequenceFlow.getId()))) {
                                        if (GetNextNodeCmd.LOGGER.isDebugEnabled()) {
                                            GetNextNodeCmd.LOGGER.debug("Sequence flow '{}' selected as outgoing sequence flow.", sequenceFlow.getId());
                                        }
                                        outgoingSequenceFlow = sequenceFlow;
                                    }
                                } catch (Exception ex) {
                                    GetNextNodeCmd.LOGGER.error(ex.getMessage());
                                    // A failing condition skips this flow, including the
                                    // default-flow check below for it.
                                    continue;
                                }
                            } else {
                                // A flow whose skip expression is enabled is taken only when that
                                // expression says to skip.
                                if (SkipExpressionUtil.shouldSkipFlowElement(skipExpressionString, sequenceFlow.getId(), execution, Context.getCommandContext())) {
                                    outgoingSequenceFlow = sequenceFlow;
                                }
                            }
                            // Remembered as a fallback while iterating; when nothing matches, the
                            // loop visits every flow and so finds it.
                            if (defaultSequenceFlowId != null && defaultSequenceFlowId.equals(sequenceFlow.getId())) {
                                defaultSequenceFlow = sequenceFlow;
                            }
                        }
                        if (outgoingSequenceFlow != null) {
                            List<SequenceFlow> selectedSequenceFlows = new ArrayList<>();
                            selectedSequenceFlows.add(outgoingSequenceFlow);
                            getNextNodeInfo(selectedSequenceFlows, result, bpmnModel, finishedTaskKeys, task, execution);
                        } else {
                            if (defaultSequenceFlow != null) {
                                List<SequenceFlow> defaultSequenceFlows = new ArrayList<>();
                                defaultSequenceFlows.add(defaultSequenceFlow);
                                getNextNodeInfo(defaultSequenceFlows, result, bpmnModel, finishedTaskKeys, task, execution);
                            } else {
                                // When no flow matches and there is no default flow, the
                                // prediction fails with an exception.
                                throw new RuntimeException("排他网关没有满足条件的出线，不允许流程继续往下运转");
                            }
                        }
                    }
                } else if (flowElement instanceof EndEvent) {
                    EndEvent endEvent = (EndEvent) flowElement;
                    // End events are reported with a fallback name when unnamed, and no users.
                    nextNodeInfo.setTaskName(handlerName(endEvent.getName()));
                    nextNodeInfo.setNodeType("endEvent");
                    result.add(nextNodeInfo);
                } else if (flowElement instanceof CallActivity || flowElement instanceof SubProcess) {
                    // Reported with a fixed node-type label and no users, and the walk does not go
                    // inside.
                    nextNodeInfo.setTaskName(handlerName(flowElement.getName()));
                    nextNodeInfo.setNodeType("容器活动");
                    result.add(nextNodeInfo);
                } else if (flowElement instanceof TaskWithFieldExtensions) {
                    TaskWithFieldExtensions taskWithFieldExtensions = (TaskWithFieldExtensions) flowElement;
                    // Field-extension tasks are passed through without an entry; ServiceTask is
                    // tested earlier, so service tasks are reported instead of passed through.
                    List<SequenceFlow> outgoingFlows1 = taskWithFieldExtensions.getOutgoingFlows();
                    getNextNodeInfo(outgoingFlows1, result, bpmnModel, finishedTaskKeys, task, execution);
                }
            }
        }
    }

    /**
     * Gives unnamed nodes a fixed placeholder name so that taskName is never empty for these
     * entries.
     */
    public static String handlerName(String name) {
        return StringUtils.isNotEmpty(name) ? name : "节点没有定义名称";
    }

    public static RepositoryService repositoryService() {
        CommandContext commandContext = CommandContextUtil.getCommandContext();
        ProcessEngineConfiguration currentEngineConfiguration = CommandContextUtil.getProcessEngineConfiguration(commandContext);
        return currentEngineConfiguration.getRepositoryService();
    }

    /**
     * 处理任务分配
     */
    private static List<String> handleAssignments(String taskKey, Task task, DelegateExecution execution, BpmnModel bpmnModel) {
        // The key must name a UserTask in the main process or its subprocesses.
        UserTask userTask = (UserTask) bpmnModel.getMainProcess().getFlowElement(taskKey, true);
        List<String> result = new ArrayList<>();
        List<ExtA1UserRule> extA1UserRules = ExtA1Data.of(bpmnModel).getExtA1UserRule();
        // Only the assignment rules attached to this node are passed on.
        List<ExtA1UserRule> filterList = extA1UserRules.stream().filter(extA1UserRule -> extA1UserRule.getNodeId().equals(taskKey)).collect(Collectors.toList());
        UserOperateUtils userOperateUtils = new UserOperateUtils();
        // Only multi-instance tasks fall back to the assignee attribute, read as a comma-separated
        // list, when the rules yield no users.
        if (userTask.getBehavior() instanceof MultiInstanceActivityBehavior) {
            result = userOperateUtils.operateUser(filterList, task, execution);
            if (result.isEmpty()) {
                String assignee = userTask.getAssignee();
                if (StringUtils.isNotEmpty(assignee)) {
                    // Arrays.asList returns a fixed-size list, so callers must not add to or
                    // remove from it.
                    result = Arrays.asList(assignee.split(","));
                }
            }
        } else {
            result = userOperateUtils.operateUser(filterList, task, execution);
        }
        return result;
    }

    private static ExtA1SignNode getCurrentExtA1SignNode(DelegateExecution multiInstanceRootExecution, String currentTaskKey) {
        // Looks for sign-node settings in three places: this instance's model, then the parent
        // execution's instance model, then the definition model alone.
        BpmnModel bpmnModel = ProcessDefinitionUtil.getBpmnModel(multiInstanceRootExecution.getProcessDefinitionId(), multiInstanceRootExecution.getProcessInstanceId());
        List<ExtA1SignNode> extA1SignNodes = ExtA1Data.of(bpmnModel).getExtA1SignNodes();
        if (extA1SignNodes.isEmpty() && multiInstanceRootExecution.getParent() != null) {
            // 当前模型没有会签节点时，按父执行的流程实例获取模型
            DelegateExecution parent = multiInstanceRootExecution.getParent();
            bpmnModel = ProcessDefinitionUtil.getBpmnModel(multiInstanceRootExecution.getProcessDefinitionId(), parent.getProcessInstanceId());
            extA1SignNodes = ExtA1Data.of(bpmnModel).getExtA1SignNodes();
        }
        if (extA1SignNodes.isEmpty()) {
            BpmnModel bpmnModelOld = ProcessDefinitionUtil.getBpmnModel(multiInstanceRootExecution.getProcessDefinitionId());
            extA1SignNodes = ExtA1Data.of(bpmnModelOld).getExtA1SignNodes();
        }
        FlowElement currentFlowElement = multiInstanceRootExecution.getCurrentFlowElement();
        if (currentFlowElement != null) {
            String id = currentFlowElement.getId();
            // A sign node stored in a variable named after the current element plus
            // "_nodeHanderUserSignNodes", on this execution or its parent, takes precedence over
            // the model entries.
            ExtA1SignNode variable = multiInstanceRootExecution.getVariable(id + "_nodeHanderUserSignNodes", ExtA1SignNode.class);
            if (variable == null && multiInstanceRootExecution.getParent() != null) {
                variable = multiInstanceRootExecution.getParent().getVariable(id + "_nodeHanderUserSignNodes", ExtA1SignNode.class);
            }
            if (variable != null) {
                return variable;
            }
        }
        // Otherwise the first model entry whose node id equals the task key is used, and null
        // means the node is not a sign node.
        if (extA1SignNodes.size() > 0) {
            for (ExtA1SignNode extA1SignNode : extA1SignNodes) {
                if (extA1SignNode.getNodeId().equals(currentTaskKey)) {
                    return extA1SignNode;
                }
            }
        }
        return null;
    }

    public static List retainAll(List list1,List list2) {
        // 不改动调用方的列表（已完成节点列表在后续网关判断中还要用）
        List list = new ArrayList(list1);
        // Works on a copy of list1 and keeps list1's duplicates. Example: [A, A, X] against [A, B]
        // gives [A, A], which callers then make distinct.
        list.retainAll(list2);
        return list;
    }
    /**
     * 下一步节点信息
     */
    @Data
    @ToString
    public static class NextNodeInfo {
        /** 任务key */
        private String taskId;
        /** 任务名称 */
        private String taskName;
        /** 节点类型 */
        private String nodeType;
        /** 用户id */
        private List<String> users;
        /** 用户名称 */
        private List<String> userNames;
        /** 扩展属性 */
        private Object extObj;
        /** 执行人 */
        private String executor;

        /**
         * These explicit equals and hashCode replace the ones Lombok would generate, so two
         * entries are equal when taskId and taskName match, regardless of users or type.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            NextNodeInfo that = (NextNodeInfo) o;
            return Objects.equals(taskId, that.taskId) && Objects.equals(taskName, that.taskName);
        }

        @Override
        public int hashCode() {
            return Objects.hash(taskId, taskName);
        }
    }

    /**
     * Holds ids and display names of the current and starting user.
     */
    @Data
    @ToString
    public static class UserInfo {
        private String currentUserId;
        private String currentUserName;
        private String startUserId;
        private String startUserName;

        /**
         * Sets only the current user, leaving the start user fields null.
         */
        public UserInfo(String currentUserId, String currentUserName) {
            this.currentUserId = currentUserId;
            this.currentUserName = currentUserName;
        }

        public UserInfo() {

        }
    }

}
