package com.elvivan.bpmn.engine.config;

import org.flowable.bpmn.model.UserTask;
import org.flowable.engine.impl.bpmn.behavior.A1UserTaskActivityBehavior;
import org.flowable.engine.impl.bpmn.behavior.UserTaskActivityBehavior;
import org.flowable.engine.impl.bpmn.parser.factory.DefaultActivityBehaviorFactory;

public class A1ActivityBehaviorFactory extends DefaultActivityBehaviorFactory {

    @Override
    public UserTaskActivityBehavior createUserTaskActivityBehavior(UserTask userTask) {
        return new A1UserTaskActivityBehavior(userTask);
    }

}
