package com.elvivan.bpmn.combination.user.entity;

import lombok.Data;

/**
 * 用户中心的用户
 */
@Data
public class UcUser {

	/**
	 * 用户id（即流程中的办理人id）
	 */
	private String id;

	/**
	 * 账户
	 */
	private String account;

	/**
	 * 名称
	 */
	private String fullName;

	/**
	 * 工号
	 */
	private String userNo;

	/**
	 * 手机号
	 */
	private String photo;
}
