package com.elvivan.bpmn.bpmplugin.ext;

import java.util.Collection;

/**
 * 流程引擎拓展：BPM自定义逻辑处理接口
 */
public interface ProcessEngineEnhance {

    /**
     * 待办认领
     *
     * @param taskId 任务ID
     * @param userId 用户ID
     */
    void claim(String taskId, String userId);

    /**
     * 待办关联的审批范围
     *
     * @param taskId    任务ID
     * @param scopeType 审批范围
     */
    void setScopeType(String taskId, String scopeType);

    /**
     * 删除前加签节点跟节点
     *
     * @param idList 待删除的任务ID集合
     */
    void deletedFrontSignNode(Collection<String> idList);
}
