/*
 * Page number and page size read from the request by TableSupport and passed to
 * PageHelper.startPage, with page number defaulting to 1.
 */
package com.dorlerex.common.core.common.core.page;

import java.io.Serializable;

import lombok.Data;

/**
 * 分页数据
 */
@Data
public class PageDomain implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 当前记录起始索引
     */
    private Integer pageNum;

    /**
     * 每页显示记录数
     */
    private Integer pageSize;
}
