package com.elvivan.bpmn.combination.org.entity;

/**
 * 岗位实体
 */
public class OrgPostEntity {
}
