/*
 * Serves GET /a1bpmn/api/btn/list. It reads paging parameters from the request and fetches one
 * page of button records filtered by the fields bound into BpmBtn. It then splits that page's
 * records by btnType into "StartEvent" and "UserTask" lists. The map is serialized with fastjson,
 * so "data" carries JSON text rather than a nested object, and records of any other type are left
 * out.
 */
package com.elvivan.bpmn.btn.controller;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.elvivan.bpmn.btn.domain.BpmBtn;
import com.elvivan.bpmn.btn.service.IBpmBtnService;
import com.elvivan.bpmn.common.core.controller.BaseController;
import com.elvivan.bpmn.common.utils.Query;
import com.elvivan.bpmn.common.utils.ResultMap;

import io.swagger.annotations.ApiOperation;

import jakarta.servlet.http.HttpServletRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>描述: 流程按钮工作流CONTROLLER</p>
 *
 */
@RestController
@RequestMapping("/a1bpmn/api/btn")
public class BpmBtnController extends BaseController {

    /**
     * Queries the button records that list splits by type.
     */
    @Autowired
    private IBpmBtnService bpmBtnService;

    /**
     * 查询流程按钮列表
     */
    @GetMapping("/list")
    @ApiOperation(value = "查询流程按钮列表", tags = "BPM", notes = "查询流程按钮列表", httpMethod = "GET")
    public ResultMap list(BpmBtn bpmBtn, HttpServletRequest request) {
        // The page and its size come from the request parameters, and only that page is split, not
        // every matching record.
        Map<String, Object> params = getPageInfo(request);
        IPage<BpmBtn> page = new Query().getPage(params);
        // A null tenantId is passed here, so no tenant value is supplied to the query.
        IPage<BpmBtn> btnPage = bpmBtnService.selectBpmBtnList(page, bpmBtn, null);
        List<BpmBtn> records = btnPage.getRecords();
        //获取开始按钮数据
        List<BpmBtn> startEvent = records.stream().filter(o -> "StartEvent".equals(o.getBtnType())).collect(Collectors.toList());
        //获取任务按钮数据
        List<BpmBtn> userTask = records.stream().filter(o -> "UserTask".equals(o.getBtnType())).collect(Collectors.toList());
        Map<String, List<BpmBtn>> result = new HashMap<>();
        result.put("StartEvent", startEvent);
        result.put("UserTask", userTask);
        // Paging totals from btnPage are not returned, only the two grouped lists.
        return ResultMap.ok().put("data", JSON.toJSONString(result));
    }
}
