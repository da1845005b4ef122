package com.elvivan.bpmn.combination.org.query;

import com.elvivan.bpmn.combination.org.entity.OrgJobEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 职务查询条件
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class OrgJobQuery extends OrgJobEntity {
}
