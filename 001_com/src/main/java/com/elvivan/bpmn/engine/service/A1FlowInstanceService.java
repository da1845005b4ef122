package com.elvivan.bpmn.engine.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.elvivan.bpmn.engine.entity.A1FlowInstanceEntity;
import com.elvivan.bpmn.engine.vo.InstanceFlowOpinions;
import com.elvivan.bpmn.engine.vo.NodeOpinonVO;

import java.util.Collection;
import java.util.List;

/**
 * 流程实例主表
 *
 */
public interface A1FlowInstanceService extends IService<A1FlowInstanceEntity> {

    /**
     * 根据流程实例id列表获取流程实例
     */
    List<A1FlowInstanceEntity> getFlowInstanceByProcessInstanceIdList(Collection<String> processInstanceIds);

    /**
     * 根据业务id获取流程实例
     */
    List<A1FlowInstanceEntity> getFlowInstanceByBusinessId(String businessId);

    /**
     * 获取详情
     */
    A1FlowInstanceEntity getFlowInstanceByProcessInstanceId(String processInstanceId);

    /**
     * 单个节点的审批意见
     */
    NodeOpinonVO getActivityOpinion(String processInstanceId, String processInstanceModelId, boolean showXml);

    /**
     * 查询节点的审批历史
     */
    IPage<InstanceFlowOpinions> nodeOpinionPage(String businessId,Integer pageNo,Integer pageSize);
}
