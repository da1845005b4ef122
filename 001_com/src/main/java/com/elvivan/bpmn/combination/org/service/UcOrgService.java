package com.elvivan.bpmn.combination.org.service;

import com.elvivan.bpmn.combination.org.entity.OrgEntity;
import com.elvivan.bpmn.combination.org.entity.OrgJobEntity;
import com.elvivan.bpmn.combination.org.entity.OrgPostEntity;
import com.elvivan.bpmn.combination.org.query.OrgJobQuery;
import com.elvivan.bpmn.combination.org.query.OrgQuery;
import com.elvivan.bpmn.common.page.PageList;
import com.elvivan.bpmn.common.page.PageVo;

import java.util.List;

/**
 * Organization lookups. Paged methods take a PageVo and return a PageList; the tree loaders return
 * plain lists. OrgJobQuery extends OrgJobEntity, so its filter fields are the entity's fields.
 */
public interface UcOrgService
{
	/**
	 * 通过 部门id 分页查询所有岗位信息
	 *
	 * @param pageVo
	 * @param demId
	 * @return
	 */
	PageList<OrgEntity> getOrgPostPage(PageVo pageVo, String demId);

	/**
	 * 获取非DEM部门
	 * @param demTyp
	 * @return
	 */
	List<OrgEntity> loadTreeNotDem(String demTyp);

	/**
	 * 根据部门Id查询该部门及子部门下的所有岗位
	 *
	 * @param pageVo
	 * @param demId
	 * @return
	 */
	public PageList<OrgPostEntity> queryAllPageByDemId(PageVo pageVo, String demId);

	/**
	 * 查询职务信息（直接查询职务表）
	 * @param page
	 * @param query
	 * @return
	 */
	PageList<OrgJobEntity> queryOrgJobPage(PageVo page, OrgJobQuery query);


	/**
	 * 分页查询所有部门信息
	 * @param pageVo
	 * @param orgQuery
	 * @return
	 */
	PageList<OrgEntity> getOrgPage(PageVo pageVo, OrgQuery orgQuery);
	/**
	 * 查询组织树
	 * @param query
	 * @return
	 */
	List<OrgEntity> getOrgTree(OrgQuery query);
}
