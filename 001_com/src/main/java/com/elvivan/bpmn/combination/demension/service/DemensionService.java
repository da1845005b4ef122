/*
 * Contract for paged dimension lookup: it takes paging settings and a filter entity and returns
 * one page of dimensions.
 */
package com.elvivan.bpmn.combination.demension.service;

import com.elvivan.bpmn.combination.demension.entity.Demension;
import com.elvivan.bpmn.combination.demension.query.DemensionQuery;
import com.elvivan.bpmn.common.page.PageList;
import com.elvivan.bpmn.common.page.PageVo;

/**
 * 岗位
 *
 */
public interface DemensionService {

	PageList<Demension> queryPage(final PageVo pageVo, final DemensionQuery query);

}
