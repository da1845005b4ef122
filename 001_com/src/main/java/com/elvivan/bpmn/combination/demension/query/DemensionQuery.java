package com.elvivan.bpmn.combination.demension.query;

import com.elvivan.bpmn.combination.demension.entity.Demension;

/**
 * 岗位查询
 *
 */
public class DemensionQuery extends Demension {
}
