/*
 * Spring service that answers paged button queries by handing the page, the filter entity and the
 * tenant id straight to the DAO and returning the page the DAO fills, with no logic of its own.
 */
package com.elvivan.bpmn.btn.service.impl;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.elvivan.bpmn.btn.dao.BpmBtnDao;
import com.elvivan.bpmn.btn.domain.BpmBtn;
import com.elvivan.bpmn.btn.service.IBpmBtnService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BpmBtnServiceImpl implements IBpmBtnService {

    @Autowired
    private BpmBtnDao bpmBtnDao;

    @Override
	public IPage<BpmBtn> selectBpmBtnList(IPage<BpmBtn> page, BpmBtn btnCondition, String tenantId) {
		return bpmBtnDao.selectBpmBtnList(page, btnCondition, tenantId);
	}
}
