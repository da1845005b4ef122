package com.elvivan.bpmn.combination.role.entity;

import lombok.Data;

/**
 * 角色实体
 */
@Data
public class UcRoleEntity {

	/**
	 * roleType is a nullable Integer; null matches none of the listed types.
	 */
	private String id;

	/**
	 * 角色代码
	 */
	private String roleCode;

	/**
	 * 角色名称
	 */
	private String roleName;

	/**
	 * 角色类型(0-管理角色 1-会员角色 2-增值角色)
	 */
	private Integer roleType;
}
