/*
 * Servlet filter, registered for every URL, that wipes PageHelper's thread-bound paging parameters
 * around each request.
 */
package com.dorlerex.common.core.framework.filters;

import com.github.pagehelper.PageHelper;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * 清除分页
 */
public class DuplicatePagingFilter implements Filter {
    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws ServletException, IOException {
        // Clearing before and after keeps a page setting left on a pooled thread out of another
        // request's queries.
        PageHelper.clearPage();
        filterChain.doFilter(servletRequest,servletResponse);
        PageHelper.clearPage();
    }
}
