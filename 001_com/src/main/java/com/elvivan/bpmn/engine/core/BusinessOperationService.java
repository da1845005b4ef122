package com.elvivan.bpmn.engine.core;

import com.elvivan.bpmn.common.enums.BpmnActionEnum;

import java.util.Map;

/**
 * 获取流程引擎引用的业务数据
 */
public interface BusinessOperationService {
	/**
	 * 获取业务信息
	 * @param businessId 业务id
	 * @param businessType 业务信息类型
	 * @return 业务信息
	 */
	Map<String,Object> getBusinessInfoById(String businessId, String businessType);

	/**
	 * 保存业务信息对象
	 * @param businessType 业务信息类型
	 * @param businessInfo 业务信息对象
	 * @return 业务信息
	 */
	Map<String,Object> saveBusinessInfoObj(String businessType, Map<String,Object> businessInfo);

	/**
	 * Looks up the message configuration code for a business code and the workflow action being
	 * performed.
	 */
	String getMsgConfigCode(String busCode, BpmnActionEnum bpmnActionEnum);
}
