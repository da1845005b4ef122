/*
 * Default organization service whose paged, tree and job queries all throw NotFoundException until
 * a subclass overrides them. The one method with real work is getOrgTree. It gets a flat list from
 * getOrgList and passes it to TreeUtils.loadTree, so a subclass that overrides only getOrgList
 * gets a working tree.
 */
package com.elvivan.bpmn.combination.org.adapter;

import com.elvivan.bpmn.combination.BaseNotImplementAdapter;
import com.elvivan.bpmn.combination.org.entity.OrgEntity;
import com.elvivan.bpmn.combination.org.entity.OrgJobEntity;
import com.elvivan.bpmn.combination.org.entity.OrgPostEntity;
import com.elvivan.bpmn.combination.org.query.OrgJobQuery;
import com.elvivan.bpmn.combination.org.query.OrgQuery;
import com.elvivan.bpmn.combination.org.service.UcOrgService;
import com.elvivan.bpmn.common.page.PageList;
import com.elvivan.bpmn.common.page.PageVo;
import com.elvivan.bpmn.common.utils.TreeUtils;

import java.util.List;

/**
 * 组织适配类
 *
 */
public abstract class AbstractOrgAdapter extends BaseNotImplementAdapter implements UcOrgService {

    /**
     * 分页查询组织岗位数据
     *
     * @param pageVo
     * @param path
     * @return
     */
    @Override
    public PageList<OrgEntity> getOrgPostPage(PageVo pageVo, String path) {
        // Throws every time, so the null return after it is never reached.
        notImplementFunction();
        return null;
    }

    /**
     * 加载组织树
     *
     * @param demCode
     * @return
     */
    @Override
    public List<OrgEntity> loadTreeNotDem(String demCode) {
        // Same throwing default as the other queries; a subclass has to supply the tree for the
        // given code.
        notImplementFunction();
        return null;
    }

    /**
     * 分页查询组织岗位
     *
     * @param pageVo
     * @param path
     * @return
     */
    @Override
    public PageList<OrgPostEntity> queryAllPageByDemId(PageVo pageVo, String path) {
        notImplementFunction();
        return null;
    }

    // ====================== 岗位相关接口 ===========================

    @Override
    public PageList<OrgJobEntity> queryOrgJobPage(PageVo pageVo, OrgJobQuery ucOrgJobQuery) {
        // Throwing default for the job list, kept apart from the organization queries below.
        notImplementFunction();
        return null;
    }

    // ====================== 组织相关接口 ===========================

    /**
     * 分页查询组织列表
     *
     * @return
     */
    @Override
    public PageList<OrgEntity> getOrgPage(PageVo pageVo, OrgQuery query) {
        notImplementFunction();
        return null;
    }

    /**
     * 查询组织列表
     *
     * @return
     */
    public List<OrgEntity> getOrgList(OrgQuery query) {
        // Not part of the interface; it is the hook that getOrgTree calls, and it throws until
        // overridden.
        notImplementFunction();
        return null;
    }

    @Override
    public List<OrgEntity> getOrgTree(OrgQuery query) {
        // The flat list must come first, since the tree is assembled from it; if getOrgList is not
        // overridden, the exception surfaces here.
        List<OrgEntity> orgList = getOrgList(query);
        return TreeUtils.loadTree(orgList);
    }

}
