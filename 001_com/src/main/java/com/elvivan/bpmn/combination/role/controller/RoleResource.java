/*
 * Serves a paged role listing at GET /a1bpmn/api/role/list/page. Each request becomes a PageVo
 * through the inherited controller helper, UcRoleService returns the matching page of UcRoleEntity
 * filtered by role name, and the page is turned into PageData and returned under the key "page" of
 * a successful ResultMap. The controller keeps no state beyond the injected service.
 */
package com.elvivan.bpmn.combination.role.controller;

import com.elvivan.bpmn.combination.role.entity.UcRoleEntity;
import com.elvivan.bpmn.combination.role.service.UcRoleService;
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

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 角色相关操作类
 */
@RestController
@RequestMapping("/a1bpmn/api/role")
@Api(tags = "角色相关接口")
public class RoleResource extends AbstractController
{
	/**
	 * Injected by Spring, so the bean behind UcRoleService decides how the role search is done.
	 */
	@Autowired
	private UcRoleService ucRoleService;


	@GetMapping("/list/page")
	@ApiOperation(value = "查询所有角色", tags = "人员", notes = "查询所有角色", httpMethod = "GET")
	@ApiImplicitParams(value = { @ApiImplicitParam(name = "page", required = true, value = "当前的页码", dataType = "int"),
			@ApiImplicitParam(name = "pageSize", required = true, value = "每页的数据", dataType = "int"),
			@ApiImplicitParam(name = "roleType", required = true, value = "角色类型(0-管理角色 1-会员角色 2-增值角色)", dataType = "Integer"),
			@ApiImplicitParam(name = "roleName", required = true, value = "角色名称", dataType = "String"),
			@ApiImplicitParam(name = "roleCode", required = true, value = "角色代码", dataType = "String") })
	public ResultMap listPage(HttpServletRequest request, String name)
	{
		PageVo pageVo = this.parametToPageVo(request);
        // Spring binds name from a request parameter of the same name; when the request omits it,
        // the service receives null.
        PageList<UcRoleEntity> ucRolesList = ucRoleService.getAllPage(pageVo, name);
		PageData pageData = this.resultToDataTable(ucRolesList);
		return ResultMap.ok().put("page", pageData);
	}

}
