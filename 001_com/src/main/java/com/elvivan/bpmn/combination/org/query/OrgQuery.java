package com.elvivan.bpmn.combination.org.query;

import com.elvivan.bpmn.combination.org.entity.OrgEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 组织查询条件
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class OrgQuery extends OrgEntity {
}
