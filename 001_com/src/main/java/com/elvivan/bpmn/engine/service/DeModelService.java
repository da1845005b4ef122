package com.elvivan.bpmn.engine.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.elvivan.bpmn.engine.dto.DeModelDTO;
import com.elvivan.bpmn.engine.entity.DeModelEntity;

/**
 * Every write carries the acting user's id, name and tenant. publishModel finds the model by oid.
 * copy returns nothing, while save, config save and publish return an entity.
 */
public interface DeModelService extends IService<DeModelEntity> {


    /**
     * 保存设计器模型
     *
     * @param deModelDTO
     * @param userId
     * @param userName
     * @param tenantId
     * @return
     */
    DeModelEntity saveBpmnModel(DeModelDTO deModelDTO, String userId, String userName, String tenantId);

    /**
     * 流程配置保存
     *
     * @param deModelEntity
     * @param userId
     * @param userName
     * @param tenantId
     */
    DeModelEntity saveProcessConfig(DeModelEntity deModelEntity, String userId, String userName, String tenantId);

    /**
     * 复制流程
     *
     * @param entity
     * @param userId
     * @param userName
     * @param tenantId
     */
    void copy(DeModelEntity entity, String userId, String userName, String tenantId);

    /**
     * 流程发布
     *
     * @param oid
     * @param userId
     * @param userName
     * @param tenantId
     * @return
     */
    DeModelEntity publishModel(String oid, String userId, String userName, String tenantId);
}
