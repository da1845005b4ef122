/*
 * Engine lifecycle listener registered by the engine configuration; both the built and the closed
 * callbacks are empty, so it has no effect.
 */
package com.elvivan.bpmn.engine.config;

import org.flowable.engine.ProcessEngine;
import org.flowable.engine.ProcessEngineLifecycleListener;

public class CustomerProcessEngineLifecycleListener implements ProcessEngineLifecycleListener {
    @Override
    public void onProcessEngineBuilt(ProcessEngine processEngine) {

    }

    @Override
    public void onProcessEngineClosed(ProcessEngine processEngine) {

    }
}
