/*
 * REST endpoints under /a1bpmn/api for BPMN editor models kept through DeModelService. They update
 * an existing model's record after upload, save model data, and fetch a model with its editor XML.
 * The current user, user id and tenant come from the AbstractController helpers, and results are
 * returned as ResultMap.
 */
package com.elvivan.bpmn.engine.resource;

import cn.hutool.core.collection.CollectionUtil;

import com.elvivan.bpmn.common.utils.DateUtils;
import com.elvivan.bpmn.common.utils.ResultMap;
import com.elvivan.bpmn.common.web.AbstractController;
import com.elvivan.bpmn.engine.core.NotAllowedException;
import com.elvivan.bpmn.engine.core.NotFoundException;
import com.elvivan.bpmn.engine.dto.DeModelDTO;
import com.elvivan.bpmn.engine.entity.DeModelEntity;
import com.elvivan.bpmn.engine.enums.ModelStatusEnum;
import com.elvivan.bpmn.engine.service.DeModelService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * BPM版本模型管理
 *
 *
 */
@Api(tags = "BPM模型接口")
@RestController
@RequestMapping("/a1bpmn/api")
public class ApiModelResource extends AbstractController {
	@Autowired
	private DeModelService deModelService;

	/**
	 * 上传模型后更新已有模型记录
	 *
	 * @param modelDTO
	 * @return
	 */
	@PostMapping("/upload/save/model")
	@ResponseBody
	public ResultMap uploadModelSave(@RequestBody DeModelDTO modelDTO) {
		ResultMap result = ResultMap.ok();
		String id = modelDTO.getModelId();
		// A missing id and an unknown id both raise NotFoundException, so this endpoint never
		// creates a new record.
		if (id == null) {
			throw new NotFoundException("不存在的模型");
		}
		DeModelEntity existModel = deModelService.getById(id);
		if (existModel == null) {
			throw new NotFoundException("不存在的模型");
		}
		// The model key must be unique within the tenant. The query leaves out this model's own
		// id, so resaving a model with its current key passes.
		List<DeModelEntity> entityList = deModelService.lambdaQuery().eq(DeModelEntity::getModelKey, modelDTO.getModelKey()).eq(DeModelEntity::getTenant, getTenantId()).ne(DeModelEntity::getId, id).list();
		if(CollectionUtil.isNotEmpty(entityList)){
			throw new NotAllowedException("模型别名已经存在，请换用其他的别名");
		}
		existModel.setUpdateBy(getUserName()); //更新人
		existModel.setUpdateById(getUserId());//更新人id
		existModel.setUpdateTime(DateUtils.getCurrentDate());	//更新时间
		existModel.setName(modelDTO.getName());
		existModel.setDescription(modelDTO.getDescription());
		// Every upload update resets the status to NEW and sets the main-process flag to 1,
		// whatever the stored values were.
		existModel.setStatus(ModelStatusEnum.NEW.getCode());
		existModel.setMainProcess(1);
		existModel.setModelKey(modelDTO.getModelKey());
		deModelService.updateById(existModel);
		//json返回前端
		result.put("msg", "更新成功").put("data", existModel);
		return result;
	}


	@PostMapping("/models/save")
	@ApiOperation(value = "保存模型数据", tags = {"BPM"}, notes = "保存模型数据", httpMethod = "POST")
	@ResponseBody
	public ResultMap saveModel(@RequestBody DeModelDTO modelDTO) {
		// Any failure from saveBpmnModel is logged and returned as an error ResultMap carrying the
		// exception message instead of propagating.
		try {
			DeModelEntity deModelEntity = deModelService.saveBpmnModel(modelDTO, getUserId(), getUserName(),getTenantId());
			return ResultMap.ok().put("data", deModelEntity).put("msg", "保存成功");
		} catch (Exception e) {
			logger.error(e.getMessage());
			return ResultMap.error(e.getMessage());
		}
	}


	@ApiOperation(value = "获取指定模型", tags = { "BPM"}, notes = "获取指定模型", httpMethod = "GET")
	@GetMapping("/model/get/{modelId}")
	@ResponseBody
	public ResultMap getModel(@PathVariable String modelId) {
		ResultMap result = ResultMap.ok();
		DeModelEntity deModelEntity = deModelService.getById(modelId);
		// An unknown id still answers ok, just without the data and xml entries.
		if(deModelEntity==null){
			return ResultMap.ok();
		}
		return result.put("data", deModelEntity)
				.put("xml",deModelEntity.getModelEditorXmlStr());
	}
}
