/*
 * Predicts which nodes a process instance will reach after a given user task, and returns their
 * element ids. execute copies the instance's variables onto the execution whose id is the instance
 * id, so gateway conditions can be evaluated, then loads the BPMN model. Per-node
 * ExtA1UserProperty entries decide whether to walk the model forward or to offer nodes already
 * finished in history. The forward walk, getNextNodeInfo, follows sequence flows recursively
 * through gateways and field-extension tasks. It collects NextNodeInfo records for user tasks,
 * service tasks, subprocesses, call activities and end events. Every helper appends to one shared
 * result list, and the static service accessors read the command context bound to the current
 * thread.
 */
package org.flowable.engine.impl.cmd;

import com.elvivan.bpmn.engine.core.GetBpmnModelCmd;
import com.a1bpm.model.ExtA1Attribute;
import com.a1bpm.model.ExtA1Data;
import com.a1bpm.model.ExtA1UserProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.flowable.bpmn.model.BaseElement;
import org.flowable.bpmn.model.BpmnModel;
import org.flowable.bpmn.model.CallActivity;
import org.flowable.bpmn.model.EndEvent;
import org.flowable.bpmn.model.ExclusiveGateway;
import org.flowable.bpmn.model.FlowElement;
import org.flowable.bpmn.model.FlowNode;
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
import org.flowable.common.engine.impl.util.CollectionUtil;
import org.flowable.engine.HistoryService;
import org.flowable.engine.ManagementService;
import org.flowable.engine.ProcessEngineConfiguration;
import org.flowable.engine.RepositoryService;
import org.flowable.engine.RuntimeService;
import org.flowable.engine.TaskService;
import org.flowable.engine.delegate.DelegateExecution;
import org.flowable.engine.impl.bpmn.helper.SkipExpressionUtil;
import org.flowable.engine.impl.cfg.ProcessEngineConfigurationImpl;
import org.flowable.engine.impl.persistence.entity.ExecutionEntityImpl;
import org.flowable.engine.impl.util.CommandContextUtil;
import org.flowable.engine.impl.util.condition.ConditionUtil;
import org.flowable.task.api.history.HistoricTaskInstance;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetHistoryNextNodeCmd implements Command<List<String>> {
    protected static final Logger LOGGER = LoggerFactory.getLogger(GetHistoryNextNodeCmd.class);

    /**
     * Extra variables laid over the instance variables in execute; because putAll runs after the
     * read, an entry here replaces an instance variable of the same name. Starts empty.
     */
    private Map<String, Object> params = new HashMap<>();
    /**
     * Used as the execution id in the runtime query and as the process instance id in the model
     * and history lookups, so it must name a running process instance.
     */
    private String processInstanceId;
    /**
     * Id of the current user task in the model; it is also left out of the finished-task keys when
     * a parallel join is checked.
     */
    private String taskDefinitionKey;

    private String processDefinitionId;

    public GetHistoryNextNodeCmd(String processInstanceId,String taskDefinitionKey,String processDefinitionId ) {
        this.processInstanceId = processInstanceId;
        this.taskDefinitionKey = taskDefinitionKey;
        this.processDefinitionId = processDefinitionId;
    }

    /**
     * Each accessor takes the engine configuration from the command context of the current thread,
     * so it is meant to be called while a command is running, as execute and getNextNodeInfo do.
     */
    public static RuntimeService runtimeService(){
        CommandContext commandContext = CommandContextUtil.getCommandContext();
        ProcessEngineConfiguration currentEngineConfiguration = CommandContextUtil.getProcessEngineConfiguration(commandContext);
        return currentEngineConfiguration.getRuntimeService();

    }
    public static HistoryService historyService(){
        CommandContext commandContext = CommandContextUtil.getCommandContext();
        ProcessEngineConfiguration currentEngineConfiguration = CommandContextUtil.getProcessEngineConfiguration(commandContext);
        return currentEngineConfiguration.getHistoryService();

    }
    public static TaskService taskService(){
        CommandContext commandContext = CommandContextUtil.getCommandContext();
        ProcessEngineConfiguration currentEngineConfiguration = CommandContextUtil.getProcessEngineConfiguration(commandContext);
        return currentEngineConfiguration.getTaskService();

    }

    public static ManagementService managementService(){
        CommandContext commandContext = CommandContextUtil.getCommandContext();
        ProcessEngineConfiguration currentEngineConfiguration = CommandContextUtil.getProcessEngineConfiguration(commandContext);
        return currentEngineConfiguration.getManagementService();

    }
    /**
     * Returns the implementation configuration itself rather than one of its services.
     */
    public static ProcessEngineConfigurationImpl currentEngineConfiguration(){
        CommandContext commandContext = CommandContextUtil.getCommandContext();
        return CommandContextUtil.getProcessEngineConfiguration(commandContext);

    }


    @Override
    public List<String> execute(CommandContext commandContext) {
        // A process instance id is also the id of its root execution, so this selects that
        // execution; if the instance has ended no row is found and the next line fails on the null
        // result.
        ExecutionEntityImpl execution = (ExecutionEntityImpl) runtimeService().createExecutionQuery().executionId(processInstanceId).singleResult();
        Map<String, Object> variables = runtimeService().getVariables(execution.getProcessInstanceId());
        if(params != null && params.size() >0){
            variables.putAll(params);
        }
        // Written back as locals on this execution so that ConditionUtil and SkipExpressionUtil in
        // getNextNodeInfo see the instance variables plus any params overrides when evaluating
        // gateway flows.
        execution.setVariablesLocal(variables);
        List<NextNodeInfo> result = new ArrayList<>();
        // The model is fetched through a nested command, handing GetBpmnModelCmd both the
        // definition id and the instance id.
        BpmnModel bpmnModel = managementService().executeCommand(new GetBpmnModelCmd(processDefinitionId, processInstanceId));
        // The true flag searches inside subprocesses too; the key must name a user task or the
        // cast throws, and a key not in the model gives null and an empty result.
        UserTask currentFlowElement = (UserTask)bpmnModel.getMainProcess().getFlowElement(taskDefinitionKey, true);
        if (currentFlowElement!=null) {
            List<SequenceFlow> outgoingFlows = currentFlowElement.getOutgoingFlows();
            List<ExtA1UserProperty> extA1UserProperty = ExtA1Data.of(bpmnModel).getExtA1UserProperty();
            // Only the first property whose nodeId equals the current task key is acted on, and
            // every path through that entry ends the loop.
            for (ExtA1UserProperty a1UserProperty : extA1UserProperty) {
                if(a1UserProperty == null || StringUtils.isNotEmpty(a1UserProperty.getNodeId()) == false || a1UserProperty.getNodeId().equals(taskDefinitionKey) == false){
                    continue;
                }
                String choose = a1UserProperty.getChoose();
                String jumpType = a1UserProperty.getJumpType();
                // An empty choose leaves result empty, so the fallback after the loop computes the
                // plain outgoing nodes.
                if (StringUtils.isEmpty(choose)) {
                    break;
                }
                // An empty jumpType skips this block and reaches getOut below.
                if (StringUtils.isNotEmpty(jumpType)) {
                    if (jumpType.equals("jumpType_common")) {//正常流转
                        // Normal flow walks the outgoing flows; if that finds nothing, the
                        // fallback after the loop walks them again.
                        getNextNodeInfo(outgoingFlows, result, bpmnModel, execution);
                        break;
                    } else if (jumpType.equals("jumpType_free")) {
                        String backNode = a1UserProperty.getBackNode();//返回节点
                        //自由而为
                        if (StringUtils.isNotEmpty(backNode) && !"-1".equals(backNode)) {//驳回至指定节点
                            List<HistoricTaskInstance> historicTaskInstances = historyService().
                                    createHistoricTaskInstanceQuery()
                                    .finished()
                                    .taskDefinitionKey(backNode)
                                    .processInstanceId(processInstanceId).orderByHistoricTaskInstanceEndTime().desc().list();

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
                            // An empty backNode or "-1" offers every finished task of the
                            // instance, newest first, one entry per task definition key. Example:
                            // finished keys B, A, B (newest first) give B and then A, with B's
                            // latest assignee. There is no break here, so getOut below appends the
                            // forward nodes too.
                            List<String> existIds = new ArrayList<>();
                            List<HistoricTaskInstance> historicTaskInstances = historyService().
                                    createHistoricTaskInstanceQuery().processInstanceId(processInstanceId)
                                    .finished()
                                    .orderByHistoricTaskInstanceEndTime().desc()
                                    .list();
                            for (HistoricTaskInstance historicTaskInstance : historicTaskInstances) {
                                NextNodeInfo nextNodeInfo = new NextNodeInfo();
                                nextNodeInfo.setNodeType("userTask");
                                nextNodeInfo.setTaskName(historicTaskInstance.getName());
                                nextNodeInfo.setTaskId(historicTaskInstance.getTaskDefinitionKey());
                                List<String> users = new ArrayList<>();
                                users.add(historicTaskInstance.getAssignee());
                                nextNodeInfo.setUsers(users);
                                if (existIds.contains(historicTaskInstance.getTaskDefinitionKey()) == false) {
                                    result.add(nextNodeInfo);
                                    existIds.add(historicTaskInstance.getTaskDefinitionKey());
                                }
                            }
                        }
                    } else {
                        // Any other jump type ends the loop with no result, which lets the
                        // fallback run.
                        break;
                    }
                }
                // Reached for an empty jumpType and for the free jump without a fixed backNode; in
                // the latter case the history nodes come first, then the forward nodes.
                getOut(execution, result, bpmnModel, currentFlowElement, outgoingFlows);
                break;
            }
            // 节点属性已给出下一节点时不再重复计算
            if (result.isEmpty()) {
                // Runs when no property matched the task, when choose was empty, when the jump
                // type was unknown, or when the chosen path found nothing.
                getOut(execution, result, bpmnModel, currentFlowElement, outgoingFlows);
            }
        }
        // Only task ids are returned; names, types and users are dropped. The ad hoc placeholder
        // contributes an empty string, and ids reached by several paths appear more than once.
        return result.stream().map(NextNodeInfo::getTaskId).collect(Collectors.toList());
    }

    /**
     * With no outgoing flows, only a task inside an ad hoc subprocess gets a placeholder entry
     * with an empty task id; any other dead-end task adds nothing.
     */
    public void getOut(ExecutionEntityImpl execution,List<NextNodeInfo> result, BpmnModel bpmnModel,UserTask currentFlowElement,List<SequenceFlow> outgoingFlows){

        if (outgoingFlows.size() == 0) {
            //动态子流程中的节点无法预测下一节点
            if (currentFlowElement.getParentContainer() instanceof org.flowable.bpmn.model.AdhocSubProcess) {
                NextNodeInfo nextNodeInfo = new NextNodeInfo();
                nextNodeInfo.setTaskName("动态流程无需预测");
                nextNodeInfo.setTaskId("");
                nextNodeInfo.setNodeType("userTask");
                result.add(nextNodeInfo);
            }
        } else {
            getNextNodeInfo(outgoingFlows, result, bpmnModel, execution);
        }

    }



    /**
     * Returns the first StartEvent among the subprocess's direct elements, or null when it has no
     * elements or none of them is a start event.
     */
    public  FlowElement getStartElement(SubProcess subProcess) {
        if(CollectionUtil.isNotEmpty(subProcess.getFlowElements())) {
            for(FlowElement subElement : subProcess.getFlowElements()) {
                if(subElement instanceof StartEvent) {
                    return subElement;
                }
            }
        }
        return null;
    }
    /**
     * Collects the targets of the start event's outgoing flows, keeping only UserTask targets when
     * isUserTask is true; a start event with no outgoing flows yields an empty list.
     */
    public  List<FlowElement> getStartElement(StartEvent startEvent,boolean isUserTask) {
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
     * Appends to result in flow order and recurses through gateways and field-extension tasks, so
     * one call can add nodes several steps away. Flows with an empty targetRef are skipped, and
     * targets of any type not matched below add nothing.
     */
    public  void getNextNodeInfo(List<SequenceFlow> outgoingFlows,List<NextNodeInfo> result, BpmnModel bpmnModel, DelegateExecution execution){
        for (SequenceFlow sf : outgoingFlows) {
            String targetRef = sf.getTargetRef();
            if(StringUtils.isNotEmpty(targetRef)){
                NextNodeInfo nextNodeInfo = new NextNodeInfo();
                nextNodeInfo.setTaskId(targetRef);
                // Looked up in the main process with nested search, so targets inside subprocesses
                // resolve as well.
                FlowElement flowElement = bpmnModel.getMainProcess().getFlowElement(targetRef, true);
                if (flowElement instanceof UserTask) {

                    UserTask userElement = (UserTask)flowElement;
                    nextNodeInfo.setTaskName(handlerName(userElement.getName()));
                    nextNodeInfo.setNodeType("userTask");
                    result.add(nextNodeInfo);
                }else if(flowElement instanceof ServiceTask){
                    ServiceTask serviceTask = (ServiceTask) flowElement;
                    nextNodeInfo.setTaskName(serviceTask.getName());
                    // nodeType is the service task's own type attribute rather than a fixed
                    // string, and the name is not replaced when missing.
                    nextNodeInfo.setNodeType(serviceTask.getType());
                    result.add(nextNodeInfo);
                }else if(flowElement instanceof SubProcess){
                    // AdhocSubProcess is a SubProcess, so it is told apart inside this branch.
                    if(flowElement instanceof org.flowable.bpmn.model.AdhocSubProcess){
                        org.flowable.bpmn.model.AdhocSubProcess adhocSubProcess = (org.flowable.bpmn.model.AdhocSubProcess) flowElement;
                        List<FlowElement> flowElementList = new ArrayList<>(adhocSubProcess.getFlowElements());
                        // Each adHocInit attribute with value "true" whose node lies directly in
                        // this ad hoc subprocess adds that node with its id and name but no node
                        // type. Example: attributes for X set to "true" and Y set to "false" add
                        // only X. toMap keeps the first element when ids repeat.
                        List<ExtA1Attribute> extA1Attributes = ExtA1Data.of(bpmnModel).getExtA1Attributes();

                        List<String> initNodes = new ArrayList<>();
                        List<String> allNodeLists = flowElementList.stream().map(BaseElement::getId).collect(Collectors.toList());
                        Map<String, FlowElement> nodeIdMap = flowElementList.stream().collect(Collectors.toMap(FlowElement::getId, node -> node,(k1,k2)->k1));
                        extA1Attributes.forEach(extA1Attribute -> {
                            if(extA1Attribute != null){
                                boolean adHocInit = extA1Attribute.getName().equals("adHocInit");
                                String nodeId = extA1Attribute.getNodeId();
                                if(adHocInit && extA1Attribute.getVal().equals("true") && allNodeLists.contains(nodeId)){
                                    initNodes.add(extA1Attribute.getNodeId());
                                    FlowNode flowElementNode = (FlowNode)nodeIdMap.get(nodeId);
                                    NextNodeInfo nextNodeInfoNode = new NextNodeInfo();
                                    nextNodeInfoNode.setTaskName(flowElementNode.getName());
                                    nextNodeInfoNode.setTaskId(flowElementNode.getId());
                                    result.add(nextNodeInfoNode);
                                }
                            }
                        });
                    }else{
                        SubProcess subProcess = (SubProcess) flowElement;
                        nextNodeInfo.setTaskName(subProcess.getName());
                        nextNodeInfo.setNodeType("subProcess");
                        if(subProcess != null){
                            MultiInstanceLoopCharacteristics loopCharacteristics = subProcess.getLoopCharacteristics();
                            // A multi-instance subprocess must start with a start event that leads
                            // straight to at least one user task; otherwise
                            // FlowableForbiddenException aborts the whole command.
                            if(loopCharacteristics != null){
                                FlowElement startElement = getStartElement(subProcess);
                                if(startElement == null){
                                    throw new FlowableForbiddenException("子流程必须要有开始节点");
                                }
                                StartEvent startEvent = (StartEvent) startElement;
                                List<FlowElement> userTasks = getStartElement(startEvent,true);
                                if(userTasks == null || userTasks.size()==0){
                                    throw new FlowableForbiddenException("子流程中开始节点后面没有定义用户任务节点");
                                }
                                UserTask task = (UserTask)userTasks.get(0);
                            }else{
                                nextNodeInfo.setUsers(null);
                            }
                        }
                    }
                    // Adds the subprocess entry for both kinds, so an ad hoc subprocess follows
                    // its initial nodes with only its id set.
                    result.add(nextNodeInfo);
                } else if(flowElement instanceof ParallelGateway) {
                    ParallelGateway parallelGateway = (ParallelGateway)flowElement;
                    // The sources of the incoming flows are the branches that must finish before
                    // the join passes.
                    List<SequenceFlow> incomingFlows =  parallelGateway.getIncomingFlows();
                    List<String> incomingFlowsResult = new ArrayList<>();
                    for (SequenceFlow sf1 : incomingFlows) {
                        String sourceRef = sf1.getSourceRef();
                        incomingFlowsResult.add(sourceRef);
                    }
                    List<HistoricTaskInstance> finishedList = historyService().createHistoricTaskInstanceQuery()
                            .processInstanceId(execution.getProcessInstanceId())
                            .finished().list();
                    // 已完成的任务节点（不含当前节点）
                    List<String> finishedTaskKeys = finishedList.stream().map(HistoricTaskInstance::getTaskDefinitionKey)
                            .filter(key -> !key.equals(taskDefinitionKey)).collect(Collectors.toList());
                    // retainAll changes finishedTaskKeys in place and keeps repeated keys, hence
                    // the distinct on the next line.
                    List<String> finishedSourceKeys = retainAll(finishedTaskKeys, incomingFlowsResult);
                    finishedSourceKeys = finishedSourceKeys.stream().distinct().collect(Collectors.toList());
                    // If another incoming branch has already finished, a gateway with one incoming
                    // flow is passed at once; with several, every other incoming source must be
                    // finished.
                    if(finishedSourceKeys.size() > 0){
                        if (incomingFlows.size() == 1) {
                            List<SequenceFlow> outgoingFlows1 = parallelGateway.getOutgoingFlows();
                            getNextNodeInfo(outgoingFlows1,result,bpmnModel,execution);
                        } else {
                            List<HistoricTaskInstance> finishedIncomingTasks = finishedList.stream()
                                    .filter(finishedTask -> incomingFlowsResult.contains(finishedTask.getTaskDefinitionKey()))
                                    .collect(Collectors.toList());
                            // finishedList still includes the current task key and counts each
                            // finished instance, so the +1 stands for the current task, which is
                            // still open. Example: incoming from A, B and the current C, with A
                            // and B finished once each, gives 3 == 2 + 1 and the walk goes on past
                            // the join; if A had finished twice, 3 != 4 and nothing is added.
                            if (incomingFlowsResult.size() == finishedIncomingTasks.size() + 1) {
                                List<SequenceFlow> outgoingFlows1 = parallelGateway.getOutgoingFlows();
                                getNextNodeInfo(outgoingFlows1,result,bpmnModel,execution);
                            }
                        }
                    }else{
                        // With no other branch finished, only a gateway with a single incoming
                        // flow is passed; a join still waiting on branches adds nothing.
                        if (incomingFlows.size() == 1) {
                            List<SequenceFlow> outgoingFlows1 = parallelGateway.getOutgoingFlows();
                            getNextNodeInfo(outgoingFlows1,result,bpmnModel,execution);
                        }
                    }

                }else if (flowElement instanceof ExclusiveGateway) {
                    ExclusiveGateway exclusiveGateway = (ExclusiveGateway) flowElement;
                    // The first non-default flow whose condition is true, or a flow whose skip
                    // expression applies, is selected; otherwise the default flow found during the
                    // scan is used.
                    SequenceFlow outgoingSequenceFlow = null;
                    SequenceFlow defaultSequenceFlow = null;
                    List<SequenceFlow> outgoingFlows1 = exclusiveGateway.getOutgoingFlows();
                    if(outgoingFlows1.size() > 0){
                        String defaultSequenceFlowId = exclusiveGateway.getDefaultFlow();
                        Iterator<SequenceFlow> sequenceFlowIterator = exclusiveGateway.getOutgoingFlows().iterator();

                        while(outgoingSequenceFlow == null && sequenceFlowIterator.hasNext()) {
                            SequenceFlow sequenceFlow = sequenceFlowIterator.next();
                            CommandContext commandContext = CommandContextUtil.getCommandContext();

                            String skipExpressionString = sequenceFlow.getSkipExpression();
                            // With skipping disabled, the condition is evaluated against the
                            // execution that received the variables in execute.
                            if (!SkipExpressionUtil.isSkipExpressionEnabled(skipExpressionString, sequenceFlow.getId(), execution, commandContext)) {
                                try {
                                    boolean conditionEvaluatesToTrue = ConditionUtil.hasTrueCondition(sequenceFlow, execution);
                                    if (conditionEvaluatesToTrue && (defaultSequenceFlowId == null || !defaultSequenceFlowId.equals(sequenceFlow.getId()))) {
                                        if (LOGGER.isDebugEnabled()) {
                                            LOGGER.debug("Sequence flow '{}' selected as outgoing sequence flow.", sequenceFlow.getId());
                                        }
                                        outgoingSequenceFlow = sequenceFlow;
                                        continue;
                                    }
                                }catch (Exception ex){
                                    LOGGER.error(ex.getMessage());
                                    continue;
                                }
                            } else if (SkipExpressionUtil.shouldSkipFlowElement(skipExpressionString, sequenceFlow.getId(), execution, Context.getCommandContext())) {
                                outgoingSequenceFlow = sequenceFlow;
                                continue;
                            }

                            if (defaultSequenceFlowId != null && defaultSequenceFlowId.equals(sequenceFlow.getId())) {
                                defaultSequenceFlow = sequenceFlow;
                            }
                        }
                        if (outgoingSequenceFlow != null) {
                            List<SequenceFlow> selectedSequenceFlows = new ArrayList<>();
                            selectedSequenceFlows.add(outgoingSequenceFlow);
                            // Only the chosen flow is followed, by recursing with a one-element
                            // list.
                            getNextNodeInfo(selectedSequenceFlows,result,bpmnModel,execution);
                        } else if (defaultSequenceFlow != null) {
                            List<SequenceFlow> defaultSequenceFlows = new ArrayList<>();
                            defaultSequenceFlows.add(defaultSequenceFlow);
                            getNextNodeInfo(defaultSequenceFlows,result,bpmnModel,execution);
                        } else {
                            // Thrown when no condition is true and there is no default flow; a
                            // gateway with no outgoing flows adds nothing instead of throwing.
                            throw new RuntimeException("排他网关没有满足条件的出线，不允许流程继续往下运转");
                        }
                    }
                }else if (flowElement instanceof EndEvent) {
                    EndEvent endEvent = ((EndEvent)flowElement);
                    nextNodeInfo.setTaskName(handlerName(endEvent.getName()));
                    nextNodeInfo.setNodeType("endEvent");
                    result.add(nextNodeInfo);
                } else if ((flowElement instanceof CallActivity) || (flowElement instanceof SubProcess)) {
                    nextNodeInfo.setTaskName(handlerName(flowElement.getName()));
                    nextNodeInfo.setNodeType("容器活动");
                    result.add(nextNodeInfo);
                } else if (flowElement instanceof TaskWithFieldExtensions) {
                    TaskWithFieldExtensions taskWithFieldExtensions =  (TaskWithFieldExtensions) flowElement;
                    List<SequenceFlow> outgoingFlows1 = taskWithFieldExtensions.getOutgoingFlows();
                    getNextNodeInfo(outgoingFlows1,result,bpmnModel,execution);
                }
            }

        }
    }

    /**
     * Replaces a null or empty name with fixed placeholder text, so user task and end event
     * entries always carry a display name.
     */
    public static String handlerName(String name){
        return  StringUtils.isNotEmpty(name)?name:"节点没有定义名称";
    }

    public static RepositoryService repositoryService(){
        CommandContext commandContext = CommandContextUtil.getCommandContext();
        ProcessEngineConfiguration currentEngineConfiguration = CommandContextUtil.getProcessEngineConfiguration(commandContext);
        return currentEngineConfiguration.getRepositoryService();

    }
    /**
     * Modifies list1 in place, keeping its order and duplicates, and returns that same list.
     */
    public static List retainAll(List list1,List list2){
        list1.retainAll(list2);
        return list1;
    }

    /**
     * One predicted node; execute keeps only taskId, and the other fields are set for some node
     * kinds only.
     */
    public static class NextNodeInfo{
        private  String taskId;

        private  String taskName;

        private  String nodeType;

        private List<String> users;//任务接收人

        private List<String> userNames;

        private Object extObj;

        private  String executor;

        /**
         * Equality and hash use only taskId and taskName, so entries that differ only in type or
         * users compare equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            NextNodeInfo that = (NextNodeInfo) o;
            return Objects.equals(taskId, that.taskId) &&
                    Objects.equals(taskName, that.taskName);
        }

        @Override
        public int hashCode() {
            return Objects.hash(taskId, taskName);
        }

        public String getTaskId() {
            return this.taskId;
        }

        public String getTaskName() {
            return this.taskName;
        }

        public String getNodeType() {
            return this.nodeType;
        }

        public List<String> getUsers() {
            return this.users;
        }

        public List<String> getUserNames() {
            return this.userNames;
        }

        public Object getExtObj() {
            return this.extObj;
        }

        public String getExecutor() {
            return this.executor;
        }

        public void setTaskId(final String taskId) {
            this.taskId = taskId;
        }

        public void setTaskName(final String taskName) {
            this.taskName = taskName;
        }

        public void setNodeType(final String nodeType) {
            this.nodeType = nodeType;
        }

        public void setUsers(final List<String> users) {
            this.users = users;
        }

        public void setUserNames(final List<String> userNames) {
            this.userNames = userNames;
        }

        public void setExtObj(final Object extObj) {
            this.extObj = extObj;
        }

        public void setExecutor(final String executor) {
            this.executor = executor;
        }

        @Override
        public String toString() {
            return "GetHistoryNextNodeCmd.NextNodeInfo(taskId=" + this.getTaskId() + ", taskName=" + this.getTaskName() + ", nodeType=" + this.getNodeType() + ", users=" + this.getUsers() + ", userNames=" + this.getUserNames() + ", extObj=" + this.getExtObj() + ", executor=" + this.getExecutor() + ")";
        }
    }
}
