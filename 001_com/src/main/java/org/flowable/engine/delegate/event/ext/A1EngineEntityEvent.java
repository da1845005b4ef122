/*
 * Engine event that carries an untyped payload with its type. A1EngineEventType documents
 * NotifyContext as the payload, so listeners cast getEntity() to use it.
 */
package org.flowable.engine.delegate.event.ext;

import org.flowable.common.engine.api.delegate.event.FlowableEventType;
import org.flowable.common.engine.impl.event.FlowableEventImpl;

/**
 * A1 自有事件：携带通知上下文
 */
public class A1EngineEntityEvent extends FlowableEventImpl {

    protected Object entity;

    public A1EngineEntityEvent(Object entity, FlowableEventType type) {
        super(type);
        this.entity = entity;
    }

    public Object getEntity() {
        return entity;
    }
}
