/*
 * Stores BPMN process models per tenant and deploys them to the Flowable engine. saveBpmnModel and
 * saveProcessConfig either update a row found by id and tenant or create one through
 * buildModelEntity, which rejects a model key already used in that tenant. copy reloads a stored
 * model and inserts it again under a fresh id and key in NEW status. publishModel checks the
 * stored diagram and its error count, refuses a second published model with the same business type
 * and expression, deploys the XML, and records the deployment id, definition id and version on the
 * row.
 */
package com.elvivan.bpmn.engine.service.impl;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.elvivan.bpmn.common.utils.DateUtils;
import com.elvivan.bpmn.common.utils.GenerateUUIdUtils;
import com.elvivan.bpmn.engine.dao.DeModelDao;
import com.elvivan.bpmn.engine.dto.DeModelDTO;
import com.elvivan.bpmn.engine.entity.DeModelEntity;
import com.elvivan.bpmn.engine.enums.ModelStatusEnum;
import com.elvivan.bpmn.engine.service.DeModelService;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.flowable.engine.RepositoryService;
import org.flowable.engine.repository.Deployment;
import org.flowable.engine.repository.DeploymentBuilder;
import org.flowable.engine.repository.ProcessDefinition;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;

@Service("deModelService")
public class DeModelServiceImpl extends ServiceImpl<DeModelDao, DeModelEntity> implements DeModelService {


    private static final Logger log = LoggerFactory.getLogger(DeModelServiceImpl.class);


    @Autowired
    @Lazy
    protected RepositoryService repositoryService;


    @Override
    public DeModelEntity saveBpmnModel(DeModelDTO modelDTO, String loginUserId, String loginUserName, String loginUserTenantId) {
        String xml = modelDTO.getXml();
        String modelId = modelDTO.getModelId();
        String modelKey = modelDTO.getModelKey();
        String name = modelDTO.getName();
        String description = modelDTO.getDescription();
        // A missing error count becomes 1, and publishModel only accepts exactly 0, so such a
        // model cannot be published until a count of 0 is saved.
        Integer modelError = modelDTO.getModelError() == null ? 1 : modelDTO.getModelError();
        String nodeTransferAtaffSetting = StringUtils.isEmpty(modelDTO.getNodeTransferAtaffSetting()) ? "" : modelDTO.getNodeTransferAtaffSetting();

        // The lookup is scoped by tenant, so an id that exists only under another tenant is not
        // updated; it falls through to the create branch instead.
        List<DeModelEntity> entityList = this.lambdaQuery().eq(DeModelEntity::getId, modelId).eq(DeModelEntity::getTenant, loginUserTenantId).list();
        if (CollectionUtil.isNotEmpty(entityList)) {
            DeModelEntity existsModel = entityList.get(0);
            // Key and name can change only while the model is NEW or INVALID. A PUBLISHED model
            // keeps its key, which publishModel uses as the resource name and category, and moves
            // to REPUBLISHING. Any other status keeps both its status and its key and name.
            if (Arrays.asList(ModelStatusEnum.NEW.getCode(), ModelStatusEnum.INVALID.getCode()).contains(existsModel.getStatus())) {
                existsModel.setModelKey(modelKey);
                existsModel.setName(name);
            } else if (ModelStatusEnum.PUBLISHED.getCode().equals(existsModel.getStatus())) {
                existsModel.setStatus(ModelStatusEnum.REPUBLISHING.getCode());
            }
            existsModel.setExtTaskExpireJson(nodeTransferAtaffSetting);
            existsModel.setModelErrorCount(modelError);
            existsModel.setDescription(description);
            existsModel.setModelXml(StrUtil.bytes(xml, StandardCharsets.UTF_8));
            existsModel.setUpdateTime(DateUtils.getCurrentDate());
            existsModel.setUpdateBy(loginUserName);
            existsModel.setUpdateById(loginUserId);
            this.updateById(existsModel);
            return existsModel;
        } else {
            // New models go through buildModelEntity, which requires a key and name, checks key
            // uniqueness within the tenant and starts the row in NEW status.
            DeModelEntity record = buildModelEntity(loginUserId, loginUserName, loginUserTenantId, modelKey, name, modelId, description, xml, modelError);
            record.setExtTaskExpireJson(nodeTransferAtaffSetting);
            boolean saveOk = this.save(record);
            // Spring's Assert throws IllegalArgumentException with this message when the insert
            // reports failure.
            Assert.isTrue(saveOk, "流程保存失败！");
            return record;
        }
    }


    /**
     * 构建模型实体
     */
    private DeModelEntity buildModelEntity(String loginUserId, String loginUserName, String loginUserTenantId,
                                           String modelKey, String modelName, String modelId, String description, String xml, Integer modelError) {
        Assert.isTrue(StringUtils.isNotEmpty(modelKey), "模型key缺失！");
        Assert.isTrue(StringUtils.isNotEmpty(modelName), "模型名称缺失！");
        // Uniqueness of the key is checked with a query inside the tenant. The same key may still
        // exist under another tenant.
        List<DeModelEntity> entityList = this.lambdaQuery().eq(DeModelEntity::getModelKey, modelKey).eq(DeModelEntity::getTenant, loginUserTenantId).list();
        Assert.isTrue(CollectionUtil.isEmpty(entityList), "模型别名已经存在，请换用其他的别名！");
        DeModelEntity record = new DeModelEntity();
        record.setId(modelId);
        record.setDescription(description);
        // A null xml, as saveProcessConfig passes, makes getBytes throw NullPointerException. It
        // is caught and logged here, so the record is built without XML.
        try {
            record.setModelXml(xml.getBytes("UTF-8"));
        } catch (Exception e) {
            log.error("buildModelEntity_faild:", e);
        }
        record.setName(modelName);
        record.setModelKey(modelKey);
        record.setModelErrorCount(modelError);
        // Every record built here is marked as a main process. publishModel sets the same flag
        // again on deploy.
        record.setMainProcess(1);
        record.setStatus(ModelStatusEnum.NEW.getCode());
        record.setTenant(loginUserTenantId);
        record.setCreateTime(DateUtils.getCurrentDate());
        record.setCreateBy(loginUserName);
        record.setCreateById(loginUserId);
        record.setUpdateTime(DateUtils.getCurrentDate());
        record.setUpdateBy(loginUserName);
        record.setUpdateById(loginUserId);
        return record;
    }




    @Override
    public DeModelEntity saveProcessConfig(DeModelEntity deModelEntity, String loginUserId, String loginUserName, String loginUserTenantId) {
        Assert.isTrue(StringUtils.isNotEmpty(deModelEntity.getBusinessType()), "业务类型不能为空！");
        // A new key is generated on every call, such as the business type "leave" followed by "_"
        // and a generated id. Only the create branch uses it, so an update keeps the stored key.
        String modelKey = deModelEntity.getBusinessType() + "_" + GenerateUUIdUtils.generateUUID();
        if (StringUtils.isEmpty(deModelEntity.getId())) {
            // New configs get an IdWorker id, no description or XML, and an error count of 1,
            // which blocks publishing until a diagram with 0 errors is saved.
            DeModelEntity dbModelEntity = buildModelEntity(loginUserId, loginUserName, loginUserTenantId, modelKey, deModelEntity.getName(), IdWorker.getIdStr(), null, null, 1);
            dbModelEntity.setBusinessType(deModelEntity.getBusinessType());
            dbModelEntity.setProcessExpression(deModelEntity.getProcessExpression());
            this.save(dbModelEntity);
            return dbModelEntity;
        } else {
            // The update branch requires the id to exist in the caller's tenant. Only business
            // type, expression, name and audit fields are overwritten.
            List<DeModelEntity> entityList = this.lambdaQuery().eq(DeModelEntity::getId, deModelEntity.getId()).eq(DeModelEntity::getTenant, loginUserTenantId).list();
            Assert.isTrue(CollectionUtil.isNotEmpty(entityList), "模型不存在！");
            DeModelEntity modelEntity = entityList.get(0);
            modelEntity.setBusinessType(deModelEntity.getBusinessType());
            modelEntity.setProcessExpression(deModelEntity.getProcessExpression());
            modelEntity.setName(deModelEntity.getName());
            modelEntity.setUpdateTime(DateUtils.getCurrentDate());
            modelEntity.setUpdateBy(loginUserName);
            modelEntity.setUpdateById(loginUserId);
            this.updateById(modelEntity);
            return modelEntity;
        }
    }





    @Override
    public void copy(DeModelEntity deModelEntity, String loginUserId, String loginUserName, String loginUserTenantId) {
        // The loaded row itself is changed and inserted under a new id. XML, business type,
        // expression and the deployment and definition ids all carry over from the source.
        List<DeModelEntity> entityList = this.lambdaQuery().eq(DeModelEntity::getId, deModelEntity.getId()).eq(DeModelEntity::getTenant, loginUserTenantId).list();
        Assert.isTrue(CollectionUtil.isNotEmpty(entityList), "模型不存在！");
        DeModelEntity dbModelEntity = entityList.get(0);
        // The new key takes its business type from the argument, not from the stored row.
        String modelKey = deModelEntity.getBusinessType() + "_" + GenerateUUIdUtils.generateUUID();
        dbModelEntity.setId(IdWorker.getIdStr());
        dbModelEntity.setModelKey(modelKey);
        dbModelEntity.setStatus(ModelStatusEnum.NEW.getCode());
        dbModelEntity.setCreateTime(DateUtils.getCurrentDate());
        dbModelEntity.setCreateBy(loginUserName);
        dbModelEntity.setCreateById(loginUserId);
        dbModelEntity.setUpdateTime(DateUtils.getCurrentDate());
        dbModelEntity.setUpdateBy(loginUserName);
        dbModelEntity.setUpdateById(loginUserId);
        this.save(dbModelEntity);
    }

    @Override
    public DeModelEntity publishModel(String modeId, String loginUserId, String loginUserName, String loginUserTenantId) {
        List<DeModelEntity> entityList = this.lambdaQuery().eq(DeModelEntity::getId, modeId).eq(DeModelEntity::getTenant, loginUserTenantId).list();
        Assert.isTrue(CollectionUtil.isNotEmpty(entityList), "模型不存在！");
        DeModelEntity deModelEntity = entityList.get(0);
        // Publishing needs non-blank editor XML and an error count of exactly 0. Null or any other
        // number is rejected.
        Assert.isTrue(StringUtils.isNotBlank(deModelEntity.getModelEditorXmlStr()), "流程图不存在！");
        Assert.isTrue(deModelEntity.getModelErrorCount() != null && deModelEntity.getModelErrorCount() == 0, "流程图有错误，请处理之后再发布！");
        String processExpression = deModelEntity.getProcessExpression();
        // A conflict is another model in the tenant with the same business type, the status
        // PUBLISHED, and an equal expression or a blank one on both sides. For example, null on
        // this model and "" on the other still conflict.
        List<DeModelEntity> checkModelList = this.lambdaQuery().eq(DeModelEntity::getBusinessType, deModelEntity.getBusinessType()).eq(DeModelEntity::getTenant, loginUserTenantId).list();
        long count = checkModelList.stream().filter((model) -> {
            return !model.getId().equals(modeId);
        }).filter((model) -> {
            return StringUtils.isBlank(processExpression) && StringUtils.isBlank(model.getProcessExpression()) || StringUtils.equals(processExpression, model.getProcessExpression());
        }).filter((model) -> {
            return Arrays.asList(ModelStatusEnum.PUBLISHED.getCode()).contains(model.getStatus());
        }).count();
        Assert.isTrue(count == 0L, "存在相同表达式【" + processExpression + "】已发布的流程！");
        // With key "leave_x" the resource is "leave_x.bpmn20.xml". Flowable's BPMN deployer picks
        // resources up by this suffix.
        String resourceName = deModelEntity.getModelKey() + ".bpmn20.xml";
        DeploymentBuilder deploymentBuilder = this.repositoryService.createDeployment();
        deploymentBuilder.addString(resourceName, deModelEntity.getModelEditorXmlStr());
        deploymentBuilder.category(deModelEntity.getModelKey());
        deploymentBuilder.disableSchemaValidation(); // 设计器XML在definitions下带extA1:*元素，XSD校验不认
        // With a blank tenant the deployment gets no tenant id and lands in the engine's default
        // tenant.
        if (StringUtils.isNotBlank(loginUserTenantId)) {
            deploymentBuilder.tenantId(loginUserTenantId);
        }

        Deployment deploy = deploymentBuilder.deploy();
        deModelEntity.setUpdateTime(new Date());
        deModelEntity.setDeployId(deploy.getId());
        deModelEntity.setStatus(ModelStatusEnum.PUBLISHED.getCode());
        // The deployment holds one BPMN resource, so one process definition is expected.
        // singleResult throws if the query returns more than one.
        ProcessDefinition processDefinition = this.repositoryService.createProcessDefinitionQuery().deploymentId(deploy.getId()).singleResult();
        deModelEntity.setDefId(processDefinition.getId());
        deModelEntity.setVersion(processDefinition.getVersion());

        deModelEntity.setMainProcess(1);
        this.updateById(deModelEntity);
        return deModelEntity;
    }


}
