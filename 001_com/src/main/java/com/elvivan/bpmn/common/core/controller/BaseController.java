/*
 * Turns request parameters into a map that keeps only the first value of each name.
 */
package com.elvivan.bpmn.common.core.controller;

import java.util.HashMap;
import java.util.Map;

import jakarta.servlet.http.HttpServletRequest;

/**
 * web层通用数据处理
 */
public class BaseController {

    /**
     * 请求参数（含分页参数 page、pageSize）
     */
    protected Map<String, Object> getPageInfo(HttpServletRequest request) {
        Map<String, Object> params = new HashMap<>();
        // Later values are dropped, so ?a=1&a=2 gives a=1; a name with an empty value array maps
        // to null.
        request.getParameterMap().forEach((name, values) -> params.put(name, values.length > 0 ? values[0] : null));
        return params;
    }
}
