package com.elvivan.bpmn.engine.core;

import java.lang.reflect.Method;

import org.flowable.common.engine.api.delegate.FlowableFunctionDelegate;

public class PanduDateFunctionDelegate implements FlowableFunctionDelegate {
    @Override
    public String prefix() {
        return "panguDate" ;
    }

    @Override
    public String localName() {
        return "panguDate";
    }

    @Override
    public Method functionMethod() {
        return null;
    }
}
