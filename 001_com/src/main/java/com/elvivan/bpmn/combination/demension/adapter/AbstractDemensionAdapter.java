/*
 * Default dimension service whose only query throws NotFoundException, so a concrete subclass has
 * to override queryPage before the endpoint can return data.
 */
package com.elvivan.bpmn.combination.demension.adapter;

import com.elvivan.bpmn.combination.BaseNotImplementAdapter;
import com.elvivan.bpmn.combination.demension.entity.Demension;
import com.elvivan.bpmn.combination.demension.query.DemensionQuery;
import com.elvivan.bpmn.combination.demension.service.DemensionService;
import com.elvivan.bpmn.common.page.PageList;
import com.elvivan.bpmn.common.page.PageVo;

/**
 * 岗位适配类
 *
 */
public abstract class AbstractDemensionAdapter extends BaseNotImplementAdapter implements DemensionService {

	@Override
	public PageList<Demension> queryPage(PageVo pageVo, DemensionQuery ucDemensionQuery) {
		notImplementFunction();
		// Never reached, because the call above always throws; it only satisfies the return type.
		return null;
	}
}
