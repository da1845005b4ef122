/*
 * Serializable pair of one page's rows and the total row count, built through the all-args
 * constructor.
 */
package com.elvivan.bpmn.common.page;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 返回前端的表格数据
 */
@Data
@AllArgsConstructor
public class PageData implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<?> rows;

    private long total;
}
