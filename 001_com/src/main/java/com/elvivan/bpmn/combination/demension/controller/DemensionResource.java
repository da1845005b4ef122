/*
 * Web endpoint that lists dimensions one page at a time. Paging is read from the raw request, the
 * filter is bound from request parameters into a DemensionQuery, and both go to the injected
 * DemensionService. The reply is a ResultMap holding the total and the page.
 */
package com.elvivan.bpmn.combination.demension.controller;

import com.elvivan.bpmn.combination.demension.entity.Demension;
import com.elvivan.bpmn.combination.demension.query.DemensionQuery;
import com.elvivan.bpmn.combination.demension.service.DemensionService;
import com.elvivan.bpmn.common.page.PageList;
import com.elvivan.bpmn.common.page.PageVo;
import com.elvivan.bpmn.common.utils.ResultMap;
import com.elvivan.bpmn.common.web.AbstractController;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

import springfox.documentation.annotations.ApiIgnore;

/**
 * 岗位相关接口
 *
 */
@Controller
@RequestMapping("/uc/api/demension")
@Api(tags = "岗位相关接口")
public class DemensionResource extends AbstractController {

    /**
     * Injected by type, so which implementation answers depends on what the Spring context
     * registers; one built on AbstractDemensionAdapter without an override turns every request
     * into a NotFoundException.
     */
    @Autowired
    private DemensionService ucDemensionService;

    /**
     * 查询维度列表
     *
     * @param params
     * @return
     */
    @RequestMapping("/list")
    @ResponseBody
    @ApiOperation(value = "查询维度", tags = "人员", notes = "查询维度", httpMethod = "GET")
    @ApiImplicitParams({
            // These two entries only document the paging parameters for Swagger, because the
            // method reads them from the request rather than declaring them.
            @ApiImplicitParam(name = "page", required = true, value = "当前的页码", dataType = "int"),
            @ApiImplicitParam(name = "pageSize", required = true, value = "每页的数据", dataType = "int")
    })
    public ResultMap list(HttpServletRequest request, @ApiIgnore @RequestParam Map<String, Object> params, DemensionQuery ucDemensionQuery) {
        // The inherited helper is given the whole request, so paging values never pass through the
        // bound query object.
        PageVo pageVo = parametToPageVo(request);
        PageList<Demension> records = ucDemensionService.queryPage(pageVo, ucDemensionQuery);
        // "count" holds the total across all pages, while "data" holds the PageList itself, so a
        // client can work out how many pages there are from count and its own pageSize.
        return ResultMap.ok().put("count", records.getTotalCount()).put("data", records);
    }
}
