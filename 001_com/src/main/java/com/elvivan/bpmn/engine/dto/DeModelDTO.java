/*
 * Serializable carrier for a process model: its XML, key, name, description, error flag, and
 * administrator ids and names, with Lombok accessors.
 */
package com.elvivan.bpmn.engine.dto;

import java.io.Serializable;

import lombok.Data;

@Data
public class DeModelDTO implements Serializable {
	
	private static final long serialVersionUID = 1L;

	private String xml;
	
	private String modelKey;
	
	private Integer modelError;
	
	private String name;
	
	private String description;
	
	private String nodeTransferAtaffSetting;
	
	private String modelId;
	
	private String adminIds;
	
	private String adminNames;
		
}
