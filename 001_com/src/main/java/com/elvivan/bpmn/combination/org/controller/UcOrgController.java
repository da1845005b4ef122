/*
 * REST endpoints that return organizations, either one page at a time or as a tree. Filters are
 * bound from request parameters into an OrgQuery, and the injected UcOrgService does the work. The
 * paged call also takes paging settings from the raw request and reshapes the result with an
 * inherited helper. The tree call returns the full result without paging.
 */
package com.elvivan.bpmn.combination.org.controller;

import com.elvivan.bpmn.combination.org.entity.OrgEntity;
import com.elvivan.bpmn.combination.org.query.OrgQuery;
import com.elvivan.bpmn.combination.org.service.UcOrgService;
import com.elvivan.bpmn.common.page.PageData;
import com.elvivan.bpmn.common.page.PageList;
import com.elvivan.bpmn.common.page.PageVo;
import com.elvivan.bpmn.common.utils.ResultMap;
import com.elvivan.bpmn.common.web.AbstractController;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import jakarta.servlet.http.HttpServletRequest;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * （人员、组织）相关接口
 *
 */
@RestController
@RequestMapping("/a1bpmn/api")
@Api(tags = "用户相关接口")
public class UcOrgController extends AbstractController {

    /**
     * Resolved by type from the Spring context; any method left at the AbstractOrgAdapter default
     * turns its request into a NotFoundException.
     */
    @Autowired
    private UcOrgService ucOrgService;

    /**
     * 方法描述:组织管理-分页查询组织
     *
     * @param request
     * @param query
     * @return R
     */
    @GetMapping("/org/page/list")
    @ResponseBody
    @ApiOperation(value = "分页查询组织列表", tags = "组织", notes = "分页查询组织列表", httpMethod = "POST")
    @ApiImplicitParams({
            // These entries describe filter fields for Swagger only; the values reach the method
            // through the bound OrgQuery.
            @ApiImplicitParam(name = "deptName", value = "组织名称", required = true, dataType = "String"),
            @ApiImplicitParam(name = "deptCode", value = "组织编码", required = true, dataType = "String")
    })
    public ResultMap getOrgPage(HttpServletRequest request, OrgQuery query) {
        // Paging is read from the request itself, so it is separate from the filter fields in
        // query.
        PageVo pageVo = parametToPageVo(request);
        PageList<OrgEntity> records = ucOrgService.getOrgPage(pageVo, query);
        // The inherited helper converts the PageList into the PageData shape that clients read
        // under the "page" key.
        PageData pageData = resultToDataTable(records);
        return ResultMap.ok().put("page", pageData);
    }

    /**
     * 方法描述:组织管理-查询组织树
     *
     * @param query
     * @return R
     */
    @GetMapping("/org/tree")
    @ResponseBody
    @ApiOperation(value = "查询组织树", tags = "组织", notes = "查询组织树", httpMethod = "POST")
    @ApiImplicitParams({
            // Swagger documentation only, mirroring the filters of the paged endpoint.
            @ApiImplicitParam(name = "deptName", value = "组织名称", required = true, dataType = "String"),
            @ApiImplicitParam(name = "deptCode", value = "组织编码", required = true, dataType = "String")
    })
    public ResultMap getOrgTree(OrgQuery query) {
        // The service builds the whole tree in one call, with no paging.
        List<OrgEntity> records = ucOrgService.getOrgTree(query);
        // The tree goes under "data", unlike the paged endpoint, which answers under "page".
        return ResultMap.ok().put("data", records);
    }
}
