/*
 * Lombok bean that pairs a script's id and display name with its text.
 */
package com.elvivan.bpmn.combination.script.entity;

import lombok.Data;

/**
 * 人员脚本
 */
@Data
public class ScriptModel {

	private String id;

	/**
	 * 脚本名称
	 */
	private String scriptName;

	/**
	 * groovy 脚本内容，返回用户id列表
	 */
	private String scriptText;
}
