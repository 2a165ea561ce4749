/*
 * Common helpers for web controllers. startPage reads the page number and size from the current
 * request through TableSupport and hands them to PageHelper, and getDataTable wraps one page of
 * rows with its total. toAjax maps an affected-row count to success or error, and getUsername
 * reads the logged-in user. startPage must run on the request thread just before the query it
 * should page.
 */
package com.dorlerex.common.core.common.core.controller;

import com.dorlerex.common.core.common.core.domain.AjaxResult;
import com.dorlerex.common.core.common.core.page.PageDomain;
import com.dorlerex.common.core.common.core.page.TableDataInfo;
import com.dorlerex.common.core.common.core.page.TableSupport;
import com.dorlerex.common.core.util.SecurityUtils;
import com.github.pagehelper.PageHelper;

import java.util.List;

/**
 * web层通用数据处理
 */
public class BaseController {

    /**
     * 设置请求分页数据
     */
    protected void startPage() {
        PageDomain pageDomain = TableSupport.buildPageRequest();
        // PageHelper applies these values to the next query run on this thread.
        PageHelper.startPage(pageDomain.getPageNum(), pageDomain.getPageSize());
    }

    /**
     * 响应请求分页数据
     */
    protected TableDataInfo getDataTable(List<?> list, long total) {
        TableDataInfo rspData = new TableDataInfo();
        rspData.setCode(200);
        rspData.setMsg("查询成功");
        rspData.setRows(list);
        rspData.setTotal(total);
        return rspData;
    }

    /**
     * 响应返回结果
     *
     * @param rows 影响行数
     */
    protected AjaxResult toAjax(int rows) {
        // Zero or a negative count means failure; an update that matched no row returns error.
        return rows > 0 ? AjaxResult.success() : AjaxResult.error();
    }

    /**
     * 返回成功
     */
    public AjaxResult success() {
        return AjaxResult.success();
    }

    /**
     * 获取登录用户名
     */
    public String getUsername() {
        // Throws ServiceException when no LoginUser can be read from the security context.
        return SecurityUtils.getUsername();
    }
}
