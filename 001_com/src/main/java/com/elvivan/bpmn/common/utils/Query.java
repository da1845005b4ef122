/*
 * Builds a MyBatis-Plus Page from the page and pageSize entries of a parameter map.
 */
package com.elvivan.bpmn.common.utils;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import java.util.Map;

/**
 * 分页查询参数
 */
public class Query<T> {

    public static final String PAGE = "page";

    public static final String PAGE_SIZE = "pageSize";

    public IPage<T> getPage(Map<String, Object> params) {
        long current = toLong(params.get(PAGE), 1);
        long size = toLong(params.get(PAGE_SIZE), 10);
        return new Page<>(current, size);
    }

    /**
     * A missing or empty value falls back to the default, so no parameters give page 1 of size 10.
     * A non-numeric value such as abc throws NumberFormatException.
     */
    private static long toLong(Object value, long defaultValue) {
        if (value == null || StringUtils.isEmpty(value.toString())) {
            return defaultValue;
        }
        return Long.parseLong(value.toString());
    }
}
