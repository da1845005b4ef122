/*
 * Serves a paged list of scripts at GET /a1bpmn/api/script/page/list. The paging parameters become
 * a PageVo, and the other request parameters are bound onto a ScriptModel used as the filter.
 * ScriptService returns the matching page, which is turned into PageData and returned under the
 * key "page" of a successful ResultMap.
 */
package com.elvivan.bpmn.combination.script.controller;

import com.elvivan.bpmn.combination.script.entity.ScriptModel;
import com.elvivan.bpmn.combination.script.service.ScriptService;
import com.elvivan.bpmn.common.page.PageData;
import com.elvivan.bpmn.common.page.PageList;
import com.elvivan.bpmn.common.page.PageVo;
import com.elvivan.bpmn.common.utils.ResultMap;
import com.elvivan.bpmn.common.web.AbstractController;

import io.swagger.annotations.Api;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 人员脚本相关操作类
 */
@RestController
@RequestMapping("/a1bpmn/api/script")
@Api(tags = "人员脚本相关接口")
public class ScriptController extends AbstractController
{
	@Autowired
    private ScriptService scriptService;


	@GetMapping("/page/list")
    @ResponseBody
    public ResultMap pageUserAll(HttpServletRequest request, ScriptModel scriptModel)
    {
        PageVo pageVo = this.parametToPageVo(request);
        // Whichever ScriptService bean Spring injects decides how the ScriptModel filter is
        // applied.
        PageList<ScriptModel> pageList = scriptService.pageList(pageVo, scriptModel);
		PageData pageData = this.resultToDataTable(pageList);
		return ResultMap.ok().put("page", pageData);
    }
}
