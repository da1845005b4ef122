/*
 * Wraps one process instance's own model in the ordinary definition cache entry, so it can be
 * returned wherever a ProcessDefinitionCacheEntry is expected, and adds an updated flag that stays
 * false until it is set.
 */
package org.flowable.engine.impl.persistence.deploy;

import org.flowable.bpmn.model.BpmnModel;
import org.flowable.bpmn.model.Process;
import org.flowable.engine.repository.ProcessDefinition;

/**
 * 流程实例自有模型的缓存项
 */
public class A1ProcessDefinitionCacheEntry extends ProcessDefinitionCacheEntry {

    private static final long serialVersionUID = 1L;

    /** 是否已按实例模型表（ACT_RE_PROCDEF_INSTANCE_MODEL）更新，更新过的不再重新加载 */
    protected boolean updated;

    public A1ProcessDefinitionCacheEntry(ProcessDefinition processDefinition, BpmnModel bpmnModel, Process process) {
        super(processDefinition, bpmnModel, process);
    }

    public boolean isUpdated() {
        return updated;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }
}
