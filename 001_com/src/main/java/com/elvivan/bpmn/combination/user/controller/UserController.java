/*
 * Serves a paged user listing at GET /a1bpmn/api/user/page/listAll. The paging parameters become a
 * PageVo, and Spring binds the other request parameters onto a UcUserQuery used as the filter.
 * UcUserService returns the matching page of UcUser, which is turned into PageData and returned
 * under the key "page" of a successful ResultMap.
 */
package com.elvivan.bpmn.combination.user.controller;

import com.elvivan.bpmn.combination.user.entity.UcUser;
import com.elvivan.bpmn.combination.user.query.UcUserQuery;
import com.elvivan.bpmn.combination.user.service.UcUserService;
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

@RestController
@RequestMapping("/a1bpmn/api/user")
@Api(tags = "组织结构相关接口")
public class UserController extends AbstractController
{
	@Autowired
    private UcUserService ucUserService;

	/**
	 * These annotations only document the parameters for Swagger; the values reach UcUserQuery
	 * through Spring's binding of request parameter names to its properties.
	 */
	@GetMapping("/page/listAll")
	@ApiOperation(value = "获取用户（分页）", tags = "人员", notes = "获取用户（分页)", httpMethod = "GET")
	@ApiImplicitParams(value = { @ApiImplicitParam(name = "page", required = true, value = "当前的页码", dataType = "int"),
			@ApiImplicitParam(name = "pageSize", required = true, value = "每页的数据", dataType = "int"),
			@ApiImplicitParam(name = "fullName", required = false, value = "名称", dataType = "String"),
			@ApiImplicitParam(name = "account", required = false, value = "账户", dataType = "String"),
			@ApiImplicitParam(name = "photo", required = false, value = "手机号", dataType = "String") })
	public ResultMap pageUserAll(HttpServletRequest request, UcUserQuery ucUserQuery)
	{
		PageVo pageVo = this.parametToPageVo(request);
		// Spring creates the query object even when no filter parameters are sent, so the service
		// receives an object whose fields are unset rather than null.
		PageList<UcUser> pageList = ucUserService.pageUserAll(pageVo, ucUserQuery);
		PageData pageData = this.resultToDataTable(pageList);
		return ResultMap.ok().put("page", pageData);
	}

}
