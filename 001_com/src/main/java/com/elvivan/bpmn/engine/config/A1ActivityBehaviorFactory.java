/*
 * Plugs into the Flowable engine so user tasks are driven by A1UserTaskActivityBehavior and
 * multi-instance nodes can compute their own user list. Both the parallel and the sequential
 * multi-instance behaviors let the engine resolve the collection first, then pass it through
 * signUsers. signUsers swaps in the users resolved by the inner user task behavior when the
 * collection is the ASSIGNEES marker. The engine configuration installs this factory, so the user
 * tasks and multi-instance nodes it parses go through these methods.
 */
package com.elvivan.bpmn.engine.config;

import org.flowable.bpmn.model.Activity;
import org.flowable.bpmn.model.UserTask;
import org.flowable.engine.addnode.NodeElementModel;
import org.flowable.engine.delegate.DelegateExecution;
import org.flowable.engine.impl.bpmn.behavior.A1UserTaskActivityBehavior;
import org.flowable.engine.impl.bpmn.behavior.AbstractBpmnActivityBehavior;
import org.flowable.engine.impl.bpmn.behavior.ParallelMultiInstanceBehavior;
import org.flowable.engine.impl.bpmn.behavior.SequentialMultiInstanceBehavior;
import org.flowable.engine.impl.bpmn.behavior.UserTaskActivityBehavior;
import org.flowable.engine.impl.bpmn.parser.factory.DefaultActivityBehaviorFactory;

public class A1ActivityBehaviorFactory extends DefaultActivityBehaviorFactory {

    @Override
    public UserTaskActivityBehavior createUserTaskActivityBehavior(UserTask userTask) {
        return new A1UserTaskActivityBehavior(userTask);
    }

    @Override
    public ParallelMultiInstanceBehavior createParallelMultiInstanceBehavior(Activity activity, AbstractBpmnActivityBehavior innerActivityBehavior) {
        // This anonymous subclass overrides only resolveCollection; all other multi-instance
        // handling stays with the engine.
        return new ParallelMultiInstanceBehavior(activity, innerActivityBehavior) {
            @Override
            protected Object resolveCollection(DelegateExecution execution) {
                return signUsers(super.resolveCollection(execution), innerActivityBehavior, execution);
            }
        };
    }

    @Override
    public SequentialMultiInstanceBehavior createSequentialMultiInstanceBehavior(Activity activity, AbstractBpmnActivityBehavior innerActivityBehavior) {
        return new SequentialMultiInstanceBehavior(activity, innerActivityBehavior) {
            @Override
            protected Object resolveCollection(DelegateExecution execution) {
                return signUsers(super.resolveCollection(execution), innerActivityBehavior, execution);
            }
        };
    }

    /**
     * 加签节点的处理人集合（PANGUASSIGNEES）：节点按人员规则计算出的处理人
     */
    static Object signUsers(Object collection, AbstractBpmnActivityBehavior innerActivityBehavior, DelegateExecution execution) {
        // The marker check comes first, so a collection resolved from a normal expression or
        // variable is returned unchanged. If the marker appears but the inner behavior is a plain
        // user task behavior, the marker itself is returned.
        return NodeElementModel.ASSIGNEES.equals(collection) && innerActivityBehavior instanceof A1UserTaskActivityBehavior
                ? ((A1UserTaskActivityBehavior) innerActivityBehavior).resolveUsers(execution) : collection;
    }
}
