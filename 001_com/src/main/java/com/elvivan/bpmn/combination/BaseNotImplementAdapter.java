/*
 * Gives adapter subclasses one helper that fails any unsupported call with NotFoundException.
 */
package com.elvivan.bpmn.combination;

import com.elvivan.bpmn.engine.core.NotFoundException;

/**
 * 基础未实现适配类
 *
 */
public class BaseNotImplementAdapter {

	/**
	 * 未实现的功能
	 */
	protected void notImplementFunction() {
		throw new NotFoundException("接口功能未实现!");
	}
}
