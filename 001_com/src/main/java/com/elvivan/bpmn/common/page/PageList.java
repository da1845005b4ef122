/*
 * An ArrayList of one page's elements that also carries the total count across all pages; the
 * two-argument constructor copies the rows in.
 */
package com.elvivan.bpmn.common.page;

import java.util.ArrayList;
import java.util.Collection;

import lombok.Getter;
import lombok.Setter;

/**
 * 分页结果：当前页数据与总条数
 */
@Getter
@Setter
public class PageList<E> extends ArrayList<E> {

    private static final long serialVersionUID = 1L;

    private long totalCount;

    public PageList() {
    }

    public PageList(Collection<? extends E> rows, long totalCount) {
        super(rows);
        this.totalCount = totalCount;
    }
}
