/*
 * Gives subclasses paging helpers plus the current user and tenant, read from request headers.
 * parametToPageVo copies request parameters into a PageVo, and resultToDataTable turns a PageList
 * into PageData. Header values are URL-decoded as UTF-8.
 */
package com.elvivan.bpmn.common.web;

import com.elvivan.bpmn.common.page.PageData;
import com.elvivan.bpmn.common.page.PageList;
import com.elvivan.bpmn.common.page.PageVo;
import com.elvivan.bpmn.common.utils.Query;
import com.elvivan.bpmn.common.utils.StringUtils;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import jakarta.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 控制器基类：分页参数与当前用户（由登录网关放在请求头中）
 */
public abstract class AbstractController {

    public static final String HEADER_USER_ID = "X-User-Id";

    public static final String HEADER_USER_NAME = "X-User-Name";

    public static final String HEADER_TENANT_ID = "X-Tenant-Id";

    protected Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Spring injects a proxy bound to the current request, so this field works across concurrent
     * requests even in a singleton controller.
     */
    @Autowired
    protected HttpServletRequest request;

    protected PageVo parametToPageVo(HttpServletRequest request) {
        PageVo pageVo = new PageVo();
        // Only non-empty first values are kept, and page and pageSize also land in parameters next
        // to the typed fields.
        request.getParameterMap().forEach((name, values) -> {
            if (values.length > 0 && StringUtils.isNotEmpty(values[0])) {
                pageVo.getParameters().put(name, values[0]);
            }
        });
        String page = request.getParameter(Query.PAGE);
        String pageSize = request.getParameter(Query.PAGE_SIZE);
        // A non-numeric page or pageSize throws NumberFormatException; an absent one keeps the
        // default of 1 or 10.
        if (StringUtils.isNotEmpty(page)) {
            pageVo.setPage(Integer.parseInt(page));
        }
        if (StringUtils.isNotEmpty(pageSize)) {
            pageVo.setPageSize(Integer.parseInt(pageSize));
        }
        return pageVo;
    }

    protected <T> PageData resultToDataTable(PageList<T> pageList) {
        return new PageData(pageList, pageList.getTotalCount());
    }

    protected String getUserId() {
        return header(HEADER_USER_ID);
    }

    protected String getUserName() {
        return header(HEADER_USER_NAME);
    }

    protected String getTenantId() {
        return header(HEADER_TENANT_ID);
    }

    private String header(String name) {
        String value = request.getHeader(name);
        // A missing header becomes an empty string, not null. Decoding turns + into a space, so
        // a+b%20c becomes a b c.
        return value == null ? "" : URLDecoder.decode(value, StandardCharsets.UTF_8);
    }
}
