package com.elvivan.bpmn.combination.org.entity;

import com.elvivan.bpmn.common.core.domain.TreeEntity;

import lombok.Data;

/**
 * 组织实体
 * 
 * 
 *
 */
@Data
public class OrgEntity extends TreeEntity<OrgEntity> {

	/**
	 * 组织名称
	 */
	private String deptName;

	/**
	 * 简称
	 */
	private String easyName;

	/**
	 * 组织code
	 */
	private String deptCode;

	/**
	 * 组织层次
	 */
	private Integer level;
}
