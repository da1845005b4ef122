/*
 * Serializable paging request that defaults to page 1 with 10 rows and keeps the other query
 * parameters in a mutable map.
 */
package com.elvivan.bpmn.common.page;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import lombok.Data;

/**
 * 分页请求：当前页、每页条数与其余查询参数
 */
@Data
public class PageVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int page = 1;

    private int pageSize = 10;

    private Map<String, Object> parameters = new HashMap<>();
}
