package com.elvivan.bpmn.combination.org.entity;

/**
 * 职务实体
 */
public class OrgJobEntity {
}
