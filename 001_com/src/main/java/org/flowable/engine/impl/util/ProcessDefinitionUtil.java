/*
 * Looks up process definitions and BPMN models for the engine, and lets a running instance carry
 * its own edited model. Inserting nodes builds a copy of the instance's current model with the new
 * nodes spliced between a predecessor and a successor. That copy is stored as XML in a
 * per-instance model table, re-parsed to bind activity behaviors, and cached under the instance id
 * marked as updated. Instance-aware reads prefer that cached model and rebuild it from the stored
 * XML when the cache entry is missing or not marked. Most methods read the engine configuration
 * from the active command context.
 */
package org.flowable.engine.impl.util;

import com.a1bpm.model.ExtA1Data;
import com.a1bpm.model.ExtA1SignNode;
import com.a1bpm.model.ExtA1UserRule;
import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.elvivan.bpmn.combination.user.entity.UcUser;
import com.elvivan.bpmn.combination.user.service.UcUserService;
import com.elvivan.bpmn.common.utils.GenerateUUIdUtils;
import com.elvivan.bpmn.common.utils.spring.SpringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.flowable.bpmn.BpmnAutoLayout;
import org.flowable.bpmn.converter.A1BpmnXMLConverter;
import org.flowable.bpmn.converter.BpmnXMLConverter;
import org.flowable.bpmn.model.Activity;
import org.flowable.bpmn.model.BpmnModel;
import org.flowable.bpmn.model.CallActivity;
import org.flowable.bpmn.model.FlowElement;
import org.flowable.bpmn.model.FlowNode;
import org.flowable.bpmn.model.SequenceFlow;
import org.flowable.bpmn.model.ServiceTask;
import org.flowable.bpmn.model.SubProcess;
import org.flowable.bpmn.model.UserTask;
import org.flowable.common.engine.api.FlowableException;
import org.flowable.common.engine.api.FlowableObjectNotFoundException;
import org.flowable.common.engine.api.delegate.Expression;
import org.flowable.common.engine.impl.context.Context;
import org.flowable.common.engine.impl.el.ExpressionManager;
import org.flowable.common.engine.impl.innermapper.nodeoperate.A1ProcessInstanceLogDao;
import org.flowable.common.engine.impl.innermapper.nodeoperate.A1ProcessInstanceModelDao;
import org.flowable.common.engine.impl.innermapper.nodeoperate.A1ProcessInstanceModelEntity;
import org.flowable.common.engine.impl.innermapper.nodeoperate.A1ProcessInstanceModelLogEntity;
import org.flowable.common.engine.impl.persistence.deploy.DeploymentCache;
import org.flowable.common.engine.impl.util.ThreadMapUtil;
import org.flowable.common.engine.impl.util.io.BytesStreamSource;
import org.flowable.engine.ManagementService;
import org.flowable.engine.addnode.NodeElementModel;
import org.flowable.engine.addnode.SignNodeInfo;
import org.flowable.engine.impl.bpmn.behavior.CallActivityBehavior;
import org.flowable.engine.impl.bpmn.behavior.ParallelMultiInstanceBehavior;
import org.flowable.engine.impl.bpmn.behavior.SequentialMultiInstanceBehavior;
import org.flowable.engine.impl.bpmn.behavior.UserTaskActivityBehavior;
import org.flowable.engine.impl.bpmn.helper.ClassDelegate;
import org.flowable.engine.impl.bpmn.parser.BpmnParse;
import org.flowable.engine.impl.bpmn.parser.BpmnParser;
import org.flowable.engine.impl.bpmn.parser.factory.ActivityBehaviorFactory;
import org.flowable.engine.impl.cfg.ProcessEngineConfigurationImpl;
import org.flowable.engine.impl.cmd.AbstractCustomSqlExecution;
import org.flowable.engine.impl.persistence.deploy.A1ProcessDefinitionCache;
import org.flowable.engine.impl.persistence.deploy.A1ProcessDefinitionCacheEntry;
import org.flowable.engine.impl.persistence.deploy.DeploymentManager;
import org.flowable.engine.impl.persistence.deploy.ProcessDefinitionCacheEntry;
import org.flowable.engine.impl.persistence.entity.DeploymentEntity;
import org.flowable.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.flowable.engine.impl.persistence.entity.ProcessDefinitionEntityManager;
import org.flowable.engine.repository.ProcessDefinition;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessDefinitionUtil {

    /**
     * Used only by updateBpmnModel, to log when a rebuild starts and how many milliseconds it
     * took.
     */
    private static final Logger log = LoggerFactory.getLogger(ProcessDefinitionUtil.class);

    /**
     * Takes the deployment manager path, not the cache-only path.
     */
    public static ProcessDefinition getProcessDefinition(String processDefinitionId) {
        return getProcessDefinition(processDefinitionId, false);
    }

    /**
     * The engine configuration comes from the current command context. With checkCacheOnly set,
     * only the process definition cache is consulted and a miss yields null. Otherwise the lookup
     * is handed to the deployment manager, which is not limited to the cache.
     */
    public static ProcessDefinition getProcessDefinition(String processDefinitionId, boolean checkCacheOnly) {
        ProcessEngineConfigurationImpl processEngineConfiguration = CommandContextUtil.getProcessEngineConfiguration();
        if (checkCacheOnly) {
            ProcessDefinitionCacheEntry cacheEntry = processEngineConfiguration.getProcessDefinitionCache().get(processDefinitionId);
            if (cacheEntry != null) {
                return cacheEntry.getProcessDefinition();
            }

        } else {
            return processEngineConfiguration.getDeploymentManager().findDeployedProcessDefinitionById(processDefinitionId);

        }
        // Reached only when checkCacheOnly is true and the cache has no entry for the id.
        return null;

    }

    /**
     * Same lookup as the two-argument form, but the caller supplies the configuration instead of
     * it being read from the command context.
     */
    public static ProcessDefinition getProcessDefinition(String processDefinitionId, boolean checkCacheOnly, ProcessEngineConfigurationImpl processEngineConfiguration) {
        if (checkCacheOnly) {
            ProcessDefinitionCacheEntry cacheEntry = processEngineConfiguration.getProcessDefinitionCache().get(processDefinitionId);
            return cacheEntry != null ? cacheEntry.getProcessDefinition() : null;
        }
        return processEngineConfiguration.getDeploymentManager().findDeployedProcessDefinitionById(processDefinitionId);
    }

    /**
     * Reads the configuration from the command context, then resolves the definition through the
     * deployment manager before picking the deployment id.
     */
    public static String getDefinitionDeploymentId(String processDefinitionId) {
        return getDefinitionDeploymentId(processDefinitionId, CommandContextUtil.getProcessEngineConfiguration());
    }

    public static String getDefinitionDeploymentId(String processDefinitionId, ProcessEngineConfigurationImpl processEngineConfiguration) {
        return getDefinitionDeploymentId(getProcessDefinition(processDefinitionId, false, processEngineConfiguration), processEngineConfiguration);
    }

    /**
     * 流程定义所在部署：有父部署时取父部署
     */
    public static String getDefinitionDeploymentId(ProcessDefinition processDefinition, ProcessEngineConfigurationImpl processEngineConfiguration) {
        // A missing deployment row or an empty parent id falls back to the definition's own
        // deployment id. For example, a definition in deployment d2 whose parent is d1 yields d1,
        // while one in d2 with no parent yields d2.
        DeploymentEntity deployment = processEngineConfiguration.getDeploymentEntityManager().findById(processDefinition.getDeploymentId());
        return deployment != null && StringUtils.isNotEmpty(deployment.getParentDeploymentId()) ? deployment.getParentDeploymentId() : processDefinition.getDeploymentId();
    }

    /**
     * Throws FlowableException when no command context is active. Without a process engine
     * configuration, the Flowable 5 compatibility handler answers. Otherwise the definition is
     * found and resolved through the deployment manager and its Process is returned.
     */
    public static org.flowable.bpmn.model.Process getProcess(String processDefinitionId) {
        if (Context.getCommandContext() == null) {
            throw new FlowableException("Cannot get process model: no current command context is active");
        }

        if (CommandContextUtil.getProcessEngineConfiguration() == null) {
            return Flowable5Util.getFlowable5CompatibilityHandler().getProcessDefinitionProcessObject(processDefinitionId);

        } else {
            DeploymentManager deploymentManager = CommandContextUtil.getProcessEngineConfiguration().getDeploymentManager();
            ProcessDefinition processDefinitionEntity = deploymentManager.findDeployedProcessDefinitionById(processDefinitionId);
            return deploymentManager.resolveProcessDefinition(processDefinitionEntity).getProcess();
        }
    }

    /**
     * Same resolution as getProcess but returns the whole BpmnModel; unlike getProcess it makes no
     * explicit command context check before reading the configuration.
     */
    public static BpmnModel getBpmnModel(String processDefinitionId) {
        if (CommandContextUtil.getProcessEngineConfiguration() == null) {
            return Flowable5Util.getFlowable5CompatibilityHandler().getProcessDefinitionBpmnModel(processDefinitionId);

        } else {
            DeploymentManager deploymentManager = CommandContextUtil.getProcessEngineConfiguration().getDeploymentManager();
            ProcessDefinition processDefinitionEntity = deploymentManager.findDeployedProcessDefinitionById(processDefinitionId);
            return deploymentManager.resolveProcessDefinition(processDefinitionEntity).getBpmnModel();
        }
    }

    /**
     * Chooses the model for one instance. reloadBpmnModel is true when the cache has no entry for
     * this definition and instance, or the entry is not marked updated. If the instance has saved
     * model rows and a reload is needed, the model is rebuilt from the first row returned, which
     * also caches it as updated. Otherwise a cached entry is returned as is, and with neither the
     * definition model is used. For example, an entry marked updated is returned without a
     * rebuild, though the rows are still queried first. An empty or null instance id goes straight
     * to the definition model.
     */
    public static BpmnModel getBpmnModel(String processDefinitionId, String processInstanceId) {
        if (StringUtils.isNotEmpty(processInstanceId)) {
            // The cast needs the configured cache to be an A1ProcessDefinitionCache, the cache
            // type that holds per-instance entries here.
            A1ProcessDefinitionCache processDefinitionCache = (A1ProcessDefinitionCache) CommandContextUtil.getProcessEngineConfiguration().getProcessDefinitionCache();
            A1ProcessDefinitionCacheEntry processDefinitionCacheEntry = processDefinitionCache.get(processDefinitionId, processInstanceId);
            boolean reloadBpmnModel = (processDefinitionCacheEntry == null) ? true : !processDefinitionCacheEntry.isUpdated();
            List<A1ProcessInstanceModelEntity> a1ProcessInstanceModelEntities = ProcessDefinitionUtil.get(CommandContextUtil.getProcessEngineConfiguration(), processInstanceId);

            if (a1ProcessInstanceModelEntities.size() > 0 && reloadBpmnModel) {
                return ProcessDefinitionUtil.updateBpmnModel(CommandContextUtil.getProcessEngineConfiguration(), a1ProcessInstanceModelEntities.get(0));

            } else if (processDefinitionCacheEntry != null) {
                return processDefinitionCacheEntry.getBpmnModel();

            } else {
                return getBpmnModel(processDefinitionId);
            }

        } else {
            return getBpmnModel(processDefinitionId);
        }
    }

    /**
     * Reads the definition cache only and returns null on a miss; nothing is loaded or deployed.
     */
    public static BpmnModel getBpmnModelFromCache(String processDefinitionId) {
        ProcessDefinitionCacheEntry cacheEntry = CommandContextUtil.getProcessEngineConfiguration().getProcessDefinitionCache().get(processDefinitionId);
        if (cacheEntry != null) {
            return cacheEntry.getBpmnModel();
        }
        return null;
    }

    /**
     * Reads the entity manager rather than the cache, so the flag reflects the stored definition;
     * an unknown id throws FlowableObjectNotFoundException.
     */
    public static boolean isProcessDefinitionSuspended(String processDefinitionId) {
        ProcessDefinitionEntity processDefinition = getProcessDefinitionFromDatabase(processDefinitionId);
        return processDefinition.isSuspended();
    }

    public static ProcessDefinitionEntity getProcessDefinitionFromDatabase(String processDefinitionId) {

        ProcessDefinitionEntityManager processDefinitionEntityManager = CommandContextUtil.getProcessEngineConfiguration().getProcessDefinitionEntityManager();
        ProcessDefinitionEntity processDefinition = processDefinitionEntityManager.findById(processDefinitionId);

        // Check if process definition is in the database
        if (processDefinition == null) {
            throw new FlowableObjectNotFoundException("No process definition found with id " + processDefinitionId);
        }
        return processDefinition;
    }

    /**
     * Splices nodes into a running instance and records the change. nodes must hold at least one
     * entry, since the first node's id and name label the stored row. The steps are: build the
     * rewired model, store its XML on a new entity, rebuild the model from that XML with behaviors
     * bound (which caches it), cache it again through the command-context configuration, then
     * insert the entity and one log row per node. The cache is therefore updated before anything
     * is written to the tables.
     */
    public static void addProcessDefinitionInstanceFromDatabase(String processDefinitionId, String processInstanceId, List<NodeElementModel> nodes) {

        BpmnXMLConverter bpmnXMLConverter = new A1BpmnXMLConverter();
        BpmnModel newBpmnModel = generaterNodeInfo(processDefinitionId, processInstanceId, nodes);
        A1ProcessInstanceModelEntity a1ProcessInstanceModelEntity = new A1ProcessInstanceModelEntity();
        // MyBatis-Plus IdWorker gives a numeric snowflake id as a string.
        a1ProcessInstanceModelEntity.setId(IdWorker.getIdStr());
        a1ProcessInstanceModelEntity.setActivityId(nodes.get(0).getAddNodeInfo().getId());
        a1ProcessInstanceModelEntity.setActivityName(nodes.get(0).getAddNodeInfo().getName());
        // The creator is whatever the current thread stored under currentUserId, or null when
        // nothing was stored.
        a1ProcessInstanceModelEntity.setCreateById((String) ThreadMapUtil.get("currentUserId"));
        // Placeholder only; insert replaces it with the computed version number.
        a1ProcessInstanceModelEntity.setMiComplete("0");
        a1ProcessInstanceModelEntity.setProcessDefinitionId(processDefinitionId);
        a1ProcessInstanceModelEntity.setProcessInstanceId(processInstanceId);
        // updateBpmnModel reads the model back from this field, so the XML must be set before that
        // call.
        a1ProcessInstanceModelEntity.setModelEditorXml(bpmnXMLConverter.convertToXML(newBpmnModel));

        // fastjson serialization of the whole node list, kept as extra JSON on the row.
        String nodesInfo = JSON.toJSONString(nodes);
        a1ProcessInstanceModelEntity.setExtJson(nodesInfo);
        // Replaces the in-memory model with one parsed from the stored XML. The returned model
        // thus carries behaviors bound by the engine parser and from any earlier log rows, not the
        // objects built in generaterNodeInfo.
        newBpmnModel = updateBpmnModel(CommandContextUtil.getProcessEngineConfiguration(), a1ProcessInstanceModelEntity);

        // updateBpmnModel already cached this model through the deployment manager's cache; this
        // call stores it again through the cache of the command-context configuration.
        updateProcessInstanceBpmnModel(processDefinitionId, processInstanceId, newBpmnModel);

        insert(a1ProcessInstanceModelEntity);
        // One log row per node; updateBpmnModel later reads these rows to decide which behavior to
        // build for each added node.
        insertLog(processDefinitionId, processInstanceId, nodes);
    }

    /**
     * Builds the rewired model without persisting it. The base is the XML of the first saved
     * instance model row if there is one, otherwise the instance-aware model. It is written to XML
     * and parsed back, so the edits land on a fresh copy rather than on a model held in the cache.
     * Each node is placed beside the element its nextNodeId names, the nodes are chained with new
     * sequence flows, and the predecessor's old flow to that successor is replaced by a flow to
     * the first new node. The diagram is then laid out again. A null or empty list returns the
     * laid-out copy unchanged.
     */
    public static BpmnModel generaterNodeInfo(String processDefinitionId, String processInstanceId, List<NodeElementModel> nodes) {
        BpmnXMLConverter bpmnXMLConverter = new A1BpmnXMLConverter();
        List<A1ProcessInstanceModelEntity> a1ProcessInstanceModelEntities = ProcessDefinitionUtil
                .get(CommandContextUtil.getProcessEngineConfiguration(), processInstanceId);
        BpmnModel bpmnModel = null;

        if (a1ProcessInstanceModelEntities.size() > 0) {
            byte[] modelEditorXml = a1ProcessInstanceModelEntities.get(0).getModelEditorXml();
            BytesStreamSource bytesStreamSource = new BytesStreamSource(modelEditorXml);
            bpmnModel = bpmnXMLConverter.convertToBpmnModel(bytesStreamSource, false, false);

        } else {
            bpmnModel = getBpmnModel(processDefinitionId, processInstanceId);

        }
        byte[] bytes = bpmnXMLConverter.convertToXML(bpmnModel);
        BytesStreamSource bytesStreamSource = new BytesStreamSource(bytes);
        BpmnModel newBpmnModel = bpmnXMLConverter.convertToBpmnModel(bytesStreamSource, false, false);

        List<SequenceFlow> genareateFlows = new ArrayList<SequenceFlow>();
        FlowElement nextFlowElement = null;
        // Becomes true as soon as any node's successor sits inside a SubProcess and is never
        // reset; from then on all flow and predecessor lookups use the container of
        // nextFlowElement.
        boolean isContainer = false;
        if (nodes != null && nodes.size() > 0) {
            for (NodeElementModel nel : nodes) {
                // Every added node must be a FlowNode or the cast fails.
                FlowNode addNodeInfo = (FlowNode) nel.getAddNodeInfo();
                if (addNodeInfo instanceof UserTask) {
                    UserTask userTask = (UserTask) addNodeInfo;
                    UcUserService userAdapter = SpringUtils.getBean(UcUserService.class);
                    // The assignee holds comma-separated user ids and must not be null. Ids are
                    // resolved to full names in the listed order, and ids with no matching user
                    // are skipped. For example, "u1,u2,u9" with u9 unknown gives the names of u1
                    // and u2 joined with a comma.
                    String[] userIdList = userTask.getAssignee().split(",");
                    List<UcUser> userList = userAdapter.queryUserByUserIds(Arrays.asList(userIdList));
                    List<String> userNameList = new ArrayList<>();
                    Map<String, UcUser> ucUserMap = userList.stream()
                            .collect(Collectors.toMap(UcUser::getId, Function.identity()));
                    for (String userId : userIdList) {
                        UcUser ucUser = ucUserMap.get(userId);
                        if (ucUser != null) {
                            userNameList.add(ucUser.getFullName());
                        }
                    }
                    String userNames = StringUtils.join(userNameList, ",");
                    // The assignee moves into a user rule on the model. The rule keeps the joined
                    // names for display and the raw id string as its last argument, and the task's
                    // own assignee is then cleared.
                    ExtA1UserRule extA1UserRule = new ExtA1UserRule("UserRule_" + GenerateUUIdUtils.generateUUID(),
                            addNodeInfo.getId(), "users", userNames, "", "spec", userNames,
                            "[指定用户]" + userNames, userTask.getAssignee());
                    ExtA1Data.of(newBpmnModel).addExtA1UserRule(extA1UserRule);
                    userTask.setAssignee(null);
                }
                // 设置节点执行类
                addNodeInfo.setBehavior(nel.getBehavior());
                SignNodeInfo signNodeInfo = nel.getSignNodeInfo();
                // Sign settings are recorded only for node types other than USERTASK, keyed by the
                // added node's id.
                if (signNodeInfo != null && nel.getNodeType() != NodeElementModel.NodeType.USERTASK) {
                    ExtA1SignNode extA1SignNode = new ExtA1SignNode("SignNode_" + GenerateUUIdUtils.generateUUID(),
                            addNodeInfo.getId(), signNodeInfo.getSignType(), signNodeInfo.getSignScale(),
                            signNodeInfo.getAll(), signNodeInfo.getPass(), signNodeInfo.getUnPass(), null, null,
                            signNodeInfo.getDoUserId());
                    ExtA1Data.of(newBpmnModel).addExtA1SignNode(extA1SignNode);
                }
                // Searched recursively, so the successor may be nested; it must exist or the next
                // line fails. Only the value from the last node survives the loop, and it drives
                // the later passes.
                nextFlowElement = newBpmnModel.getMainProcess().getFlowElement(nel.getNextNodeId(), true);
                // A node whose successor is inside a SubProcess is added to that subprocess;
                // otherwise it goes to the main process.
                if (nextFlowElement.getParentContainer() instanceof SubProcess) {
                    isContainer = true;
                    nextFlowElement.getParentContainer().addFlowElement(addNodeInfo);
                } else {
                    newBpmnModel.getMainProcess().addFlowElement(addNodeInfo);
                }

            }

            // 增加连线
            int j;
            // Chains the new nodes: node j gets a single outgoing flow to node j+1, and the last
            // node gets one to its nextNodeId. For nodes A and B with predecessor P and successor
            // N, this creates A→B and B→N. Each flow is added to the same container as the nodes.
            for (j = 0; j < nodes.size(); j++) {
                NodeElementModel addNodeElement = nodes.get(j);
                FlowNode addNodeInfo = (FlowNode) addNodeElement.getAddNodeInfo();
                SequenceFlow generateSequenceFlow = null;
                if (j == nodes.size() - 1) {
                    generateSequenceFlow = ProcessDefinitionUtil.generateSequenceFlow(
                            "SequenceFlow_" + GenerateUUIdUtils.generateUUID(),
                            addNodeInfo.getId(), addNodeElement.getNextNodeId());
                    if (isContainer) {
                        // Inside a subprocess, the successor is looked up only among that
                        // container's direct elements.
                        generateSequenceFlow.setTargetFlowElement(nextFlowElement
                                .getParentContainer().getFlowElement(addNodeElement.getNextNodeId()));
                    } else {
                        generateSequenceFlow.setTargetFlowElement(newBpmnModel.getMainProcess()
                                .getFlowElement(addNodeElement.getNextNodeId(), true));
                    }

                    addNodeInfo.setOutgoingFlows(Arrays.asList(generateSequenceFlow));
                } else {
                    generateSequenceFlow = ProcessDefinitionUtil.generateSequenceFlow(
                            "SequenceFlow_" + GenerateUUIdUtils.generateUUID(),
                            addNodeInfo.getId(), nodes.get(j + 1).getAddNodeInfo().getId());
                    generateSequenceFlow.setTargetFlowElement(nodes.get(j + 1).getAddNodeInfo());
                    addNodeInfo.setOutgoingFlows(Arrays.asList(generateSequenceFlow));
                }

                if (isContainer) {
                    nextFlowElement.getParentContainer().addFlowElement(generateSequenceFlow);
                } else {
                    newBpmnModel.getMainProcess().addFlowElement(generateSequenceFlow);
                }
                genareateFlows.add(generateSequenceFlow);
            }

            // A single pass handles both ends; with one node, j is both 0 and the last index, so
            // both branches run for it.
            for (j = 0; j < nodes.size(); j++) {
                if (j == 0) {
                    NodeElementModel addNodeElement = nodes.get(j);
                    FlowNode addNodeInfo = (FlowNode) addNodeElement.getAddNodeInfo();
                    FlowNode preNodeInfo = null;
                    if (isContainer) {
                        preNodeInfo = (FlowNode) nextFlowElement.getParentContainer()
                                .getFlowElement(addNodeElement.getPreNodeId());
                    } else {
                        preNodeInfo = (FlowNode) newBpmnModel.getMainProcess()
                                .getFlowElement(addNodeElement.getPreNodeId(), true);
                    }
                    // Drops from the process every existing outgoing flow of the predecessor that
                    // targeted the first node's successor, which is the direct P→N flow in the A,
                    // B example.
                    List<SequenceFlow> outgoingFlows = preNodeInfo.getOutgoingFlows();
                    for (SequenceFlow outgoingFlow : outgoingFlows) {
                        String targetRef = outgoingFlow.getTargetRef();
                        if (targetRef.equals(nodes.get(0).getNextNodeId())) {
                            if (isContainer) {
                                nextFlowElement.getParentContainer().removeFlowElement(outgoingFlow.getId());
                            } else {
                                newBpmnModel.getMainProcess().removeFlowElement(outgoingFlow.getId());
                            }
                        }
                    }
                    SequenceFlow generateSequenceFlow = null;
                    // The predecessor's outgoing list is then replaced by the single new flow P→A,
                    // so any other flows it had are no longer in that list.
                    preNodeInfo.setOutgoingFlows(null);
                    generateSequenceFlow = ProcessDefinitionUtil.generateSequenceFlow(
                            "SequenceFlow_" + GenerateUUIdUtils.generateUUID(),
                            addNodeElement.getPreNodeId(), addNodeInfo.getId());
                    if (isContainer) {
                        generateSequenceFlow.setTargetFlowElement(nextFlowElement
                                .getParentContainer().getFlowElement(addNodeInfo.getId()));
                    } else {
                        generateSequenceFlow.setTargetFlowElement(newBpmnModel.getMainProcess()
                                .getFlowElement(addNodeInfo.getId(), true));
                    }

                    preNodeInfo.setOutgoingFlows(Arrays.asList(generateSequenceFlow));
                    if (isContainer) {
                        nextFlowElement.getParentContainer().removeFlowElement(preNodeInfo.getId());
                        nextFlowElement.getParentContainer().addFlowElement(preNodeInfo);
                        nextFlowElement.getParentContainer().addFlowElement(generateSequenceFlow);
                    } else {
                        newBpmnModel.getMainProcess().removeFlowElement(preNodeInfo.getId());
                        newBpmnModel.getMainProcess().addFlowElement(preNodeInfo);
                        newBpmnModel.getMainProcess().addFlowElement(generateSequenceFlow);
                    }
                }
                // For the last node, removes the successor's incoming flows whose source id equals
                // the successor's own id.
                if (j == nodes.size() - 1) {
                    NodeElementModel lastNode = nodes.get(j);
                    String nextNodeId = lastNode.getNextNodeId();
                    FlowNode flowNode = getNodeById(newBpmnModel, nextFlowElement, isContainer, nextNodeId);
                    List<SequenceFlow> incomingFlows = flowNode.getIncomingFlows();
                    for (SequenceFlow incomingFlow : incomingFlows) {
                        String sourceRef = incomingFlow.getSourceRef();
                        if (sourceRef.equals(lastNode.getNextNodeId())) {
                            if (isContainer) {
                                nextFlowElement.getParentContainer().removeFlowElement(incomingFlow.getId());
                            } else {
                                newBpmnModel.getMainProcess().removeFlowElement(incomingFlow.getId());
                            }
                        }
                    }
                }
            }
        }

        // Auto layout recomputes diagram positions for the whole model, giving the added nodes and
        // flows graphic information.
        BpmnAutoLayout bpmnAutoLayout = new BpmnAutoLayout(newBpmnModel);
        bpmnAutoLayout.execute();
        return newBpmnModel;
    }

    /**
     * Matches the lookups used elsewhere in generaterNodeInfo. Inside a subprocess it searches
     * only the direct children of the successor's container; otherwise it searches the main
     * process recursively. The result is cast to FlowNode.
     */
    private static FlowNode getNodeById(BpmnModel newBpmnModel, FlowElement nextFlowElement,
            boolean isContainer, String nextNodeId) {
        FlowNode nodeInfo;
        if (isContainer) {
            nodeInfo = (FlowNode) nextFlowElement.getParentContainer().getFlowElement(nextNodeId);
        } else {
            nodeInfo = (FlowNode) newBpmnModel.getMainProcess().getFlowElement(nextNodeId, true);
        }
        return nodeInfo;
    }

    /**
     * Writes one log row per node with its id, name, neighbors and node-type name, leaving node
     * info empty. Each row goes through its own custom SQL execution.
     */
    private static void insertLog(String processDefinitionId, String processInstanceId,
            List<NodeElementModel> nodes) {
        for (NodeElementModel nem : nodes) {
            A1ProcessInstanceModelLogEntity a1ProcessInstanceModelLogEntity = new A1ProcessInstanceModelLogEntity();
            a1ProcessInstanceModelLogEntity.setNodeId(nem.getAddNodeInfo().getId());
            a1ProcessInstanceModelLogEntity.setName(nem.getAddNodeInfo().getName());
            a1ProcessInstanceModelLogEntity.setNextNodeId(nem.getNextNodeId());
            a1ProcessInstanceModelLogEntity.setPreNodeId(nem.getPreNodeId());
            a1ProcessInstanceModelLogEntity.setProcDefId(processDefinitionId);
            a1ProcessInstanceModelLogEntity.setProcId(processInstanceId);
            a1ProcessInstanceModelLogEntity.setNodeType(nem.getNodeType().getName());
            a1ProcessInstanceModelLogEntity.setNodeInfo("");
            insertLog(CommandContextUtil.getProcessEngineConfiguration(),
                    a1ProcessInstanceModelLogEntity);
        }
    }

    /**
     * Sets only the three ids; the source and target element references are left for callers,
     * which set the target themselves.
     */
    public static SequenceFlow generateSequenceFlow(String id, String source, String target) {
        SequenceFlow sequenceFlow = new SequenceFlow();
        sequenceFlow.setId(id);
        sequenceFlow.setSourceRef(source);
        sequenceFlow.setTargetRef(target);
        return sequenceFlow;
    }

    /**
     * 填充行为
     */
    private static List<String> fillBehavior(BpmnModel orginBpmnModel, BpmnModel newBpmnModel) {
        org.flowable.bpmn.model.Process newMainProcess = newBpmnModel.getMainProcess();
        List<String> results = new ArrayList<>();

        // 获取流程中所有流程元素列表
        List<FlowElement> flowElementList = new ArrayList<>(newMainProcess.getFlowElements());
        org.flowable.bpmn.model.Process oldMainProcess = orginBpmnModel.getMainProcess();
        for (FlowElement fe : flowElementList) {
            FlowElement oldFlowElement = oldMainProcess.getFlowElement(fe.getId(), true);
            if (oldFlowElement != null && oldFlowElement instanceof FlowNode) {
                FlowNode flowNode = (FlowNode) oldFlowElement;
                FlowNode newFlowNode = (FlowNode) fe;
                newFlowNode.setBehavior(flowNode.getBehavior());
                results.add(flowNode.getId());
            }
        }
        ExtA1Data.of(newBpmnModel).setExtA1Buttons(ExtA1Data.of(orginBpmnModel).getExtA1Buttons());
        ExtA1Data.of(newBpmnModel).setExtA1UserRule(ExtA1Data.of(orginBpmnModel).getExtA1UserRule());
        ExtA1Data.of(newBpmnModel).setExtA1UserProperty(ExtA1Data.of(orginBpmnModel).getExtA1UserProperty());
        ExtA1Data.of(newBpmnModel).setExtA1Globals(ExtA1Data.of(orginBpmnModel).getExtA1Globals());
        ExtA1Data.of(newBpmnModel).setExtA1VariableDefs(ExtA1Data.of(orginBpmnModel).getExtA1VariableDefs());
        ExtA1Data.of(newBpmnModel).setExtA1Conditions(ExtA1Data.of(orginBpmnModel).getExtA1Conditions());
        ExtA1Data.of(newBpmnModel).setExtA1CommonScripts(ExtA1Data.of(orginBpmnModel).getExtA1CommonScripts());
        ExtA1Data.of(newBpmnModel).addExtA1GlobalForm(ExtA1Data.of(orginBpmnModel).getExtA1GlobalForms());
        ExtA1Data.of(newBpmnModel).addExtA1Attribute(ExtA1Data.of(orginBpmnModel).getExtA1Attributes());
        List<ExtA1SignNode> extA1SignNodes = ExtA1Data.of(newBpmnModel).getExtA1SignNodes();
        List<String> nodeIds = extA1SignNodes.stream().map(ExtA1SignNode::getNodeId).collect(Collectors.toList());
        for (ExtA1SignNode extA1SignNode : ExtA1Data.of(orginBpmnModel).getExtA1SignNodes()) {
            if (!nodeIds.contains(extA1SignNode.getNodeId())) {
                extA1SignNodes.add(extA1SignNode);
            }
        }
        return results;

    }

    /**
     * Builds a cache entry holding the definition, the model and the process whose id equals the
     * definition key (null if none matches). The entry is marked updated so the instance-aware
     * getBpmnModel serves it without a rebuild, and stored under the instance id. Both the cache
     * and the definition come from the command-context configuration.
     */
    public static void updateProcessInstanceBpmnModel(String processDefinitionId, String processInstanceId,
            BpmnModel newBpmnModel) {
        A1ProcessDefinitionCache processDefinitionCache = (A1ProcessDefinitionCache) CommandContextUtil
                .getProcessEngineConfiguration().getProcessDefinitionCache();
        ProcessDefinition processDefinition = ProcessDefinitionUtil.getProcessDefinition(processDefinitionId);

        A1ProcessDefinitionCacheEntry newCacheEntry = new A1ProcessDefinitionCacheEntry(processDefinition, newBpmnModel,
                newBpmnModel.getProcessById(processDefinition.getKey()));
        newCacheEntry.setUpdated(true);
        processDefinitionCache.addProcessInstanceId(processInstanceId, newCacheEntry);

    }

    /**
     * Same as the other overload, but stores into the deployment manager's cache of the given
     * configuration; the definition is still read through the command context, so one must be
     * active.
     */
    public static void updateProcessInstanceBpmnModel(ProcessEngineConfigurationImpl processEngineConfiguration,
            String processDefinitionId, String processInstanceId, BpmnModel bpmnModel) {

        ProcessDefinition processDefinition = ProcessDefinitionUtil.getProcessDefinition(processDefinitionId);

        A1ProcessDefinitionCacheEntry newCacheEntry = new A1ProcessDefinitionCacheEntry(processDefinition, bpmnModel,
                bpmnModel.getProcessById(processDefinition.getKey()));
        A1ProcessDefinitionCache processDefinitionCache = (A1ProcessDefinitionCache) processEngineConfiguration
                .getDeploymentManager().getProcessDefinitionCache();
        newCacheEntry.setUpdated(true);
        processDefinitionCache.addProcessInstanceId(processInstanceId, newCacheEntry);

    }

    // 插入节点数据
    public static void insert(A1ProcessInstanceModelEntity a1ProcessInstanceModelEntity) {
        A1ProcessInstanceModelDao a1ProcessInstanceModelDao = SpringUtils
                .getBean(A1ProcessInstanceModelDao.class);
        List<A1ProcessInstanceModelEntity> modelEntities = a1ProcessInstanceModelDao
                .listByProcessInstanceId(a1ProcessInstanceModelEntity.getProcessInstanceId());
        int version = 0;
        if (modelEntities != null && modelEntities.size() > 0) {
            version = Integer.valueOf(modelEntities.get(0).getMiComplete()) + 1;

        }
        a1ProcessInstanceModelEntity.setMiComplete(String.valueOf(version));
        a1ProcessInstanceModelDao.insert(a1ProcessInstanceModelEntity);

    }

    /**
     * Runs the insert through ManagementService.executeCustomSql, which calls the mapper inside an
     * engine command; the returned row count is not used.
     */
    public static void insertLog(ProcessEngineConfigurationImpl processEngineConfiguration,
            final A1ProcessInstanceModelLogEntity a1ProcessInstanceModelLogEntity) {
        ManagementService managementService = processEngineConfiguration.getManagementService();
        AbstractCustomSqlExecution<A1ProcessInstanceLogDao, Integer> abstractCustomSqlExecution = new AbstractCustomSqlExecution<A1ProcessInstanceLogDao, Integer>(
                A1ProcessInstanceLogDao.class) {

            @Override
            public Integer execute(A1ProcessInstanceLogDao a1ProcessInstanceLogDao) {
                return a1ProcessInstanceLogDao.insert(a1ProcessInstanceModelLogEntity);
            }
        };
        managementService.executeCustomSql(abstractCustomSqlExecution);

    }

    /**
     * Returns the instance's log rows in the order the mapper yields them; updateBpmnModel
     * iterates them in that order.
     */
    public static List<A1ProcessInstanceModelLogEntity> listLog(
            ProcessEngineConfigurationImpl processEngineConfiguration, final String procId) {
        ManagementService managementService = processEngineConfiguration.getManagementService();
        return managementService
                .executeCustomSql(new AbstractCustomSqlExecution<A1ProcessInstanceLogDao, List<A1ProcessInstanceModelLogEntity>>(
                        A1ProcessInstanceLogDao.class) {

                    @Override
                    public List<A1ProcessInstanceModelLogEntity> execute(
                            A1ProcessInstanceLogDao a1ProcessInstanceLogDao) {
                        return a1ProcessInstanceLogDao.listA1ProcessInstanceModelLogEntity(procId);
                    }
                });

    }

    /**
     * Queries the Spring-managed DAO directly rather than through the engine's custom SQL path.
     * The list order is whatever listByProcessInstanceId returns, and callers treat its first
     * element as the current model.
     */
    public static List<A1ProcessInstanceModelEntity> get(
            ProcessEngineConfigurationImpl processEngineConfiguration, String processInstanceId) {
        A1ProcessInstanceModelDao a1ProcessInstanceModelDao = SpringUtils
                .getBean(A1ProcessInstanceModelDao.class);
        return a1ProcessInstanceModelDao.listByProcessInstanceId(processInstanceId);
    }

    /**
     * Cache-only form of the instance-aware lookup: returns the cached per-instance model if
     * present, otherwise the definition model, and never rebuilds from stored rows. The cache is
     * taken from the command-context configuration.
     */
    public static BpmnModel getBpmnModel(ProcessEngineConfigurationImpl processEngineConfiguration,
            String processDefinitionId, String processInstanceId) {
        if (StringUtils.isNotEmpty(processInstanceId)) {
            A1ProcessDefinitionCache processDefinitionCache = (A1ProcessDefinitionCache) CommandContextUtil
                    .getProcessEngineConfiguration().getProcessDefinitionCache();
            ProcessDefinitionCacheEntry processDefinitionCacheEntry = processDefinitionCache
                    .get(processDefinitionId, processInstanceId);
            return (processDefinitionCacheEntry == null) ? getBpmnModel(processDefinitionId)
                    : processDefinitionCacheEntry.getBpmnModel();

        } else {
            return getBpmnModel(processDefinitionId);
        }
    }

    /**
     * 动态流程更新
     */
    public static BpmnModel updateBpmnModel(ProcessEngineConfigurationImpl processEngineConfiguration,
            A1ProcessInstanceModelEntity a1ProcessInstanceModelEntity) {
        log.info("开始更新流程实例模型:{}", a1ProcessInstanceModelEntity.getProcessInstanceId());
        long start = System.currentTimeMillis();
        byte[] modelEditorXml = a1ProcessInstanceModelEntity.getModelEditorXml();
        BpmnXMLConverter bpmnXMLConverter = new A1BpmnXMLConverter();
        BytesStreamSource bytesStreamSource = new BytesStreamSource(modelEditorXml);
        BpmnModel newBpmnModel = bpmnXMLConverter.convertToBpmnModel(bytesStreamSource, false, false);
        // 实例模型沿用流程定义模型上注册的事件监听
        newBpmnModel.setEventSupport(getBpmnModel(a1ProcessInstanceModelEntity.getProcessDefinitionId()).getEventSupport());
        org.flowable.bpmn.model.Process newProcess = newBpmnModel.getMainProcess();
        Collection<FlowElement> flowElements = newProcess.getFlowElements();
        List<FlowElement> processFlowElementList = new ArrayList<>(flowElements);

        BpmnParser bpmnParser = processEngineConfiguration.getBpmnParser();
        BpmnParse parse = bpmnParser.createParse();
        // The parser needs a current process; it is set to the main process here and again before
        // subprocess children are parsed below.
        parse.setCurrentProcess(newBpmnModel.getMainProcess());
        parse.processFlowElements(processFlowElementList);
        List<A1ProcessInstanceModelLogEntity> a1ProcessInstanceModelLogEntities = listLog(processEngineConfiguration,
                a1ProcessInstanceModelEntity.getProcessInstanceId());

        for (A1ProcessInstanceModelLogEntity instanceModelLog : a1ProcessInstanceModelLogEntities) {
            String nodeId = instanceModelLog.getNodeId();
            List<FlowElement> flowElementList = new ArrayList<>(newProcess.getFlowElements());
            List<FlowElement> subFlowElements = new ArrayList<>();
            for (FlowElement fe : flowElementList) {
                FlowElement flowElement = newProcess.getFlowElement(fe.getId(), true);
                if (flowElement != null && flowElement instanceof FlowNode) {
                    FlowNode newFlowNode = (FlowNode) fe;
                    fillBehavior(processEngineConfiguration, instanceModelLog, nodeId, newFlowNode);

                }
                if (flowElement != null && flowElement instanceof SubProcess) {
                    SubProcess subProcess = (SubProcess) flowElement;
                    subFlowElements.add(subProcess);
                }
            }

            // Children of each top-level subprocess are parsed with the main process still set as
            // current, then filled like the top-level nodes; subprocesses nested inside them are
            // not collected.
            if (subFlowElements.size() > 0) {
                for (int i = 0; i < subFlowElements.size(); i++) {
                    SubProcess subFlowElement = (SubProcess) subFlowElements.get(i);
                    flowElements = subFlowElement.getFlowElements();
                    processFlowElementList = new ArrayList<>(flowElements);
                    parse.setCurrentProcess(newBpmnModel.getMainProcess());
                    parse.processFlowElements(processFlowElementList);
                    for (FlowElement fe : processFlowElementList) {
                        if (fe != null && fe instanceof FlowNode) {
                            FlowNode newFlowNode = (FlowNode) fe;
                            fillBehavior(processEngineConfiguration, instanceModelLog, nodeId, newFlowNode);

                        }
                    }

                }
            }

        }
        // 更新实例缓存中的模型
        ProcessDefinitionUtil.updateProcessInstanceBpmnModel(processEngineConfiguration, a1ProcessInstanceModelEntity.getProcessDefinitionId(),
                a1ProcessInstanceModelEntity.getProcessInstanceId(), newBpmnModel);

        // The measured time covers parsing, behavior binding and the cache update.
        long end = System.currentTimeMillis();
        log.info("完成更新流程实例模型:{},耗时:{}ms", a1ProcessInstanceModelEntity.getProcessInstanceId(), (end - start));
        return newBpmnModel;
    }

    /**
     * Acts only on the node named by the log row, and only when it has no behavior yet, so
     * behaviors the parser already bound are kept. The stored node-type name picks the behavior.
     * The element must match the class each branch casts to (UserTask, ServiceTask or
     * CallActivity) or the cast fails. A type matching no branch leaves the node unchanged.
     */
    private static void fillBehavior(ProcessEngineConfigurationImpl processEngineConfiguration,
            A1ProcessInstanceModelLogEntity instanceModelLog,
            String nodeId, FlowNode newFlowNode) {
        if (newFlowNode != null && newFlowNode.getBehavior() == null && newFlowNode.getId().equals(nodeId)) {
            ActivityBehaviorFactory activityBehaviorFactory = processEngineConfiguration.getActivityBehaviorFactory();
            if (instanceModelLog.getNodeType().equals(NodeElementModel.NodeType.USERTASK.getName())) {
                UserTaskActivityBehavior userTaskActivityBehavior = activityBehaviorFactory
                        .createUserTaskActivityBehavior((UserTask) newFlowNode);
                newFlowNode.setBehavior(userTaskActivityBehavior);
            } else if (instanceModelLog.getNodeType().equals(NodeElementModel.NodeType.SEQUENTIAL.getName())) {
                // Both multi-instance kinds wrap a user task behavior, iterate the collection
                // given by the NodeElementModel.ASSIGNEES expression, and expose each element
                // under the ELEMENT_ASSIGNEE variable name.
                UserTaskActivityBehavior userTaskActivityBehavior = activityBehaviorFactory
                        .createUserTaskActivityBehavior((UserTask) newFlowNode);
                SequentialMultiInstanceBehavior sequentialMultiInstanceBehavior = activityBehaviorFactory
                        .createSequentialMultiInstanceBehavior((Activity) newFlowNode, userTaskActivityBehavior);
                newFlowNode.setBehavior(sequentialMultiInstanceBehavior);
                sequentialMultiInstanceBehavior.setCollectionElementVariable(NodeElementModel.ELEMENT_ASSIGNEE);
                ExpressionManager expressionManager = processEngineConfiguration.getExpressionManager();
                Expression expression = expressionManager.createExpression(NodeElementModel.ASSIGNEES);
                sequentialMultiInstanceBehavior.setCollectionExpression(expression);
            } else if (instanceModelLog.getNodeType().equals(NodeElementModel.NodeType.SERVICETASK.getName())) {
                // The implementation is replaced by the fully qualified ServiceTaskInAddOperate
                // class name, which the class delegate instantiates when the task runs.
                // Triggerable is turned off, so the task completes without waiting for a trigger.
                ServiceTask serviceTask = (ServiceTask) newFlowNode;
                serviceTask.setImplementation("org.flowable.engine.impl.util.ServiceTaskInAddOperate");
                serviceTask.setTriggerable(false);
                ClassDelegate serviceTaskClassDelegate = activityBehaviorFactory
                        .createClassDelegateServiceTask(serviceTask);
                serviceTask.setBehavior(serviceTaskClassDelegate);
            } else if (instanceModelLog.getNodeType().equals(NodeElementModel.NodeType.PARALLEL.getName())) {
                // Same wiring as the sequential case, but the instances run in parallel.
                UserTaskActivityBehavior userTaskActivityBehavior = activityBehaviorFactory
                        .createUserTaskActivityBehavior((UserTask) newFlowNode);
                ParallelMultiInstanceBehavior parallelMultiInstanceBehavior = activityBehaviorFactory
                        .createParallelMultiInstanceBehavior((Activity) newFlowNode, userTaskActivityBehavior);
                newFlowNode.setBehavior(parallelMultiInstanceBehavior);
                parallelMultiInstanceBehavior.setCollectionElementVariable(NodeElementModel.ELEMENT_ASSIGNEE);
                ExpressionManager expressionManager = processEngineConfiguration.getExpressionManager();
                Expression expression = expressionManager.createExpression(NodeElementModel.ASSIGNEES);
                parallelMultiInstanceBehavior.setCollectionExpression(expression);
            } else if (instanceModelLog.getNodeType().equals(NodeElementModel.NodeType.CALLACTIVITY.getName())) {
                CallActivity callActivity = (CallActivity) newFlowNode;
                // 节点自己配置了被调用的流程时沿用
                if (StringUtils.isEmpty(callActivity.getCalledElement())) {
                    // With calledElementType "key", the called element is read as a process
                    // definition key.
                    callActivity.setCalledElementType("key");
                    callActivity.setCalledElement("paita0508");
                }
                CallActivityBehavior callActivityBehavior = activityBehaviorFactory
                        .createCallActivityBehavior(callActivity);
                newFlowNode.setBehavior(callActivityBehavior);
            } else if (instanceModelLog.getNodeType().equals(NodeElementModel.NodeType.SUBPROCESS.getName())) {
                // 子流程不做更新模型动作
                ;
            }

        }
    }

    /**
     * Returns rows whose miComplete is "0", the value insert assigns when an instance has no rows
     * yet, oldest first by create time.
     */
    public static List<A1ProcessInstanceModelEntity> getAll() {
        A1ProcessInstanceModelDao a1ProcessInstanceModelDao = SpringUtils
                .getBean(A1ProcessInstanceModelDao.class);
        return a1ProcessInstanceModelDao.selectList(Wrappers.lambdaQuery(A1ProcessInstanceModelEntity.class)
                .eq(A1ProcessInstanceModelEntity::getMiComplete, "0")
                .orderByAsc(A1ProcessInstanceModelEntity::getCreateTime));
    }

}
