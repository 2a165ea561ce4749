/*
 * Builds a PageDomain from the pageNum and pageSize parameters of the current request.
 */
package com.dorlerex.common.core.common.core.page;

import cn.hutool.core.convert.Convert;

import com.dorlerex.common.core.util.ServletUtils;

/**
 * 表格数据处理
 */
public class TableSupport {
    /**
     * 当前记录起始索引
     */
    public static final String PAGE_NUM = "pageNum";

    /**
     * 每页显示记录数
     */
    public static final String PAGE_SIZE = "pageSize";

    /**
     * 封装分页对象
     */
    public static PageDomain buildPageRequest() {
        PageDomain pageDomain = new PageDomain();
        // Convert.toInt falls back to the default when a parameter is missing or not a number, so
        // a request without them gives page 1 of size 10. It must run on a request thread, because
        // ServletUtils needs bound request attributes.
        pageDomain.setPageNum(Convert.toInt(ServletUtils.getRequest().getParameter(PAGE_NUM), 1));
        pageDomain.setPageSize(Convert.toInt(ServletUtils.getRequest().getParameter(PAGE_SIZE), 10));
        return pageDomain;
    }
}
