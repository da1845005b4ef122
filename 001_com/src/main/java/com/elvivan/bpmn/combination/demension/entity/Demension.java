/*
 * Lombok bean for a dimension with an id, a code and a name.
 */
package com.elvivan.bpmn.combination.demension.entity;

import lombok.Data;

/**
 * 维度实体
 */
@Data
public class Demension {

	private String id;

	/**
	 * 维度编码
	 */
	private String demCode;

	/**
	 * 维度名称
	 */
	private String demName;
}
