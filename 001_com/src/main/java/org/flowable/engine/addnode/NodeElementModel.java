/*
 * Turns a NodeModel into a UserTask model element plus the engine behavior that runs it, for
 * inserting a node into a live process instance. Only single user tasks and sequential or parallel
 * multi-instance user tasks are accepted. For multi-instance nodes, the constructor builds a
 * completion condition from the pass ratio. That condition compares the pass counter, which
 * A1UserTaskActivityBehavior keeps on the root execution, against nrOfInstances. Both engine
 * objects are excluded from fastjson output, so serializing this object keeps the node model and
 * its derived fields.
 */
package org.flowable.engine.addnode;

import com.alibaba.fastjson.annotation.JSONField;

import org.apache.commons.lang3.StringUtils;
import org.flowable.bpmn.model.FlowNode;
import org.flowable.bpmn.model.MultiInstanceLoopCharacteristics;
import org.flowable.bpmn.model.UserTask;
import org.flowable.common.engine.api.FlowableIllegalArgumentException;
import org.flowable.engine.impl.bpmn.behavior.MultiInstanceActivityBehavior;
import org.flowable.engine.impl.bpmn.behavior.UserTaskActivityBehavior;
import org.flowable.engine.impl.bpmn.parser.factory.ActivityBehaviorFactory;
import org.flowable.engine.impl.cfg.ProcessEngineConfigurationImpl;

/**
 * 要添加节点的模型元素与执行行为
 */
public class NodeElementModel {

    /** 多实例处理人集合变量 */
    public static final String ASSIGNEES = "PANGUASSIGNEES";

    /** 多实例单个处理人变量 */
    public static final String ELEMENT_ASSIGNEE = "PANGUELEMENTASSIGNEE";

    /**
     * Source of the id, name, users, neighbours and type; the getters below delegate to it.
     */
    private final NodeModel nodeModel;

    /**
     * The UserTask built in the constructor; for multi-instance types it also carries the loop
     * characteristics.
     */
    private final FlowNode addNodeInfo;

    /**
     * A UserTaskActivityBehavior for USERTASK, otherwise a MultiInstanceActivityBehavior that
     * wraps one.
     */
    private final Object behavior;

    public NodeElementModel(ProcessEngineConfigurationImpl processEngineConfiguration, NodeModel nodeModel) {
        this.nodeModel = nodeModel;
        NodeType nodeType = nodeModel.getNodeType();
        // SERVICETASK, CALLACTIVITY and SUBPROCESS exist in NodeType but are rejected here with
        // FlowableIllegalArgumentException.
        if (nodeType != NodeType.USERTASK && nodeType != NodeType.SEQUENTIAL && nodeType != NodeType.PARALLEL) {
            throw new FlowableIllegalArgumentException("不支持添加的节点类型：" + nodeType);
        }
        UserTask userTask = new UserTask();
        userTask.setId(nodeModel.getId());
        userTask.setName(nodeModel.getName());
        // The raw userIds string, commas included, is stored as the assignee.
        userTask.setAssignee(nodeModel.getUserIds());
        ActivityBehaviorFactory activityBehaviorFactory = processEngineConfiguration.getActivityBehaviorFactory();
        // Created before the type branch because the multi-instance behaviors wrap this inner
        // behavior.
        UserTaskActivityBehavior userTaskActivityBehavior = activityBehaviorFactory.createUserTaskActivityBehavior(userTask);
        if (nodeType == NodeType.USERTASK) {
            this.behavior = userTaskActivityBehavior;
        } else {
            MultiInstanceLoopCharacteristics loopCharacteristics = new MultiInstanceLoopCharacteristics();
            // SEQUENTIAL runs the instances one after another; PARALLEL, the only other type left,
            // runs them together.
            loopCharacteristics.setSequential(nodeType == NodeType.SEQUENTIAL);
            // The model and the behavior name the same collection and element variables.
            // A1UserTaskActivityBehavior reads ELEMENT_ASSIGNEE as each instance's assignee.
            loopCharacteristics.setInputDataItem(ASSIGNEES);
            loopCharacteristics.setElementVariable(ELEMENT_ASSIGNEE);
            // 会签完成条件：通过数（pass）/ 实例数 >= 通过比例（百分比，默认 100），随实例模型一起保存
            SignNodeInfo signNodeInfo = nodeModel.getSignNodeInfo();
            // A null SignNodeInfo or an empty signScale gives 100. Otherwise the text is parsed,
            // so "60" becomes 60.0, and a non-numeric value throws NumberFormatException.
            double signScale = signNodeInfo == null || StringUtils.isEmpty(signNodeInfo.getSignScale()) ? 100 : Double.parseDouble(signNodeInfo.getSignScale());
            // Example: with signScale 60 and 5 instances, the condition is ${pass * 100 >=
            // nrOfInstances * 60.0}. Three passes give 300 >= 300 and complete the node, while two
            // give 200 < 300. With the default of 100.0, every instance must pass.
            loopCharacteristics.setCompletionCondition("${pass * 100 >= nrOfInstances * " + signScale + "}");
            userTask.setLoopCharacteristics(loopCharacteristics);
            MultiInstanceActivityBehavior multiInstanceBehavior = nodeType == NodeType.SEQUENTIAL
                    ? activityBehaviorFactory.createSequentialMultiInstanceBehavior(userTask, userTaskActivityBehavior)
                    : activityBehaviorFactory.createParallelMultiInstanceBehavior(userTask, userTaskActivityBehavior);
            // The collection comes from the expression ASSIGNEES, and each element is exposed to
            // its instance as ELEMENT_ASSIGNEE.
            multiInstanceBehavior.setCollectionExpression(processEngineConfiguration.getExpressionManager().createExpression(ASSIGNEES));
            multiInstanceBehavior.setCollectionElementVariable(ELEMENT_ASSIGNEE);
            // The same condition string is set on the behavior, so the runtime check matches what
            // the model records.
            multiInstanceBehavior.setCompletionCondition(loopCharacteristics.getCompletionCondition());
            this.behavior = multiInstanceBehavior;
        }
        this.addNodeInfo = userTask;
    }

    public NodeModel getNodeModel() {
        return nodeModel;
    }

    /**
     * Not serialized by fastjson, because it is an engine model object.
     */
    @JSONField(serialize = false)
    public FlowNode getAddNodeInfo() {
        return addNodeInfo;
    }

    /**
     * Not serialized either, since the behavior holds engine internals.
     */
    @JSONField(serialize = false)
    public Object getBehavior() {
        return behavior;
    }

    public String getPreNodeId() {
        return nodeModel.getPreNodeId();
    }

    public String getNextNodeId() {
        return nodeModel.getNextNodeId();
    }

    public NodeType getNodeType() {
        return nodeModel.getNodeType();
    }

    public SignNodeInfo getSignNodeInfo() {
        return nodeModel.getSignNodeInfo();
    }

    /**
     * 节点类型
     */
    public enum NodeType {
        USERTASK("userTask"),
        SEQUENTIAL("sequential"),
        PARALLEL("parallel"),
        SERVICETASK("serviceTask"),
        CALLACTIVITY("callActivity"),
        SUBPROCESS("subProcess");

        /**
         * Lower-camel name, stored as nodeType in the added-node log.
         */
        private final String name;

        NodeType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
