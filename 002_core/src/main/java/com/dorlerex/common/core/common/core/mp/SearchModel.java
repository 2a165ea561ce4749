/*
 * Holds the filter fields and order-by text sent by a caller and turns them into MyBatis-Plus
 * query parts. getQueryModel adds one condition per field, chosen by its QueryMethod. It then adds
 * one sort per comma-separated order item. getPage reads page number and size from the current
 * request through TableSupport, not from this model. Every column name goes through checkColumn
 * first, which throws IllegalArgumentException when SqlInjectionUtils flags it.
 */
package com.dorlerex.common.core.common.core.mp;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.sql.SqlInjectionUtils;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.dorlerex.common.core.common.core.page.PageDomain;
import com.dorlerex.common.core.common.core.page.TableSupport;
import com.dorlerex.common.core.util.StringUtils;

import java.util.Iterator;
import java.util.List;

import lombok.Data;

/**
 *
 *
 *@description 搜索条件
 **/
@Data
public class SearchModel<T> {
    /**
     * 过滤字段
     */
    private List<Field> fields;

    /**
     * 排序字段
     * 0:字段名称
     * 1:排序方式asc/desc
     * 示例：code1 asc,code2 desc
     */
    private String orderBy;

    /**
     * 获取分页信息
     * @return
     */
    public IPage<T> getPage(){
        PageDomain pageDomain = TableSupport.buildPageRequest();
        // Paging depends only on the request, so fields and orderBy never change page number or
        // size.
        return new Page<>(pageDomain.getPageNum(), pageDomain.getPageSize());
    }

    /**
     * 创建分页查询对象
     * @return
     */
    public QueryWrapper<T> getQueryModel() {
        QueryWrapper<T> queryWrapper = new QueryWrapper<T>();
        //查询字段构建
        if(ObjectUtil.isNotNull(this.fields)) {
            Iterator<Field> iter = this.fields.iterator();
            while (iter.hasNext()){
                Field field = iter.next();
                // Filter names are checked as given, while order-by names are converted from camel
                // case first.
                String column = checkColumn(field.getName());
                // A field whose query method is null makes this switch throw NullPointerException.
                switch (field.getQueryMethod()){
                    case eq:queryWrapper.eq(true,column,field.getValue());break;
                    case like:queryWrapper.like(true,column,field.getValue());break;
                    case ge:queryWrapper.ge(true,column,field.getValue());break;
                    case le:queryWrapper.le(true,column,field.getValue());break;
                    case gt:queryWrapper.gt(true,column,field.getValue());break;
                    case lt:queryWrapper.lt(true,column,field.getValue());break;
                    // The in case casts the value to a List, so any other value type fails with
                    // ClassCastException.
                    case in:queryWrapper.in(column,((List)field.getValue()).toArray());break;
                }
            }
        }

        //排序字段赋值
        if(!StrUtil.isEmptyOrUndefined(this.orderBy)){
            //如果是驼峰转成下划线
            String[] orderByItemListArray=this.orderBy.split(",");
            // String.split drops trailing empty items, so text such as "a asc," yields only one
            // sort.
            for (String orderByItem: orderByItemListArray
                 ) {
                // Each item is "name [direction]", spaces around it allowed. A name alone, or asc in
                // any case, sorts ascending; any other word sorts descending.
                String[] orderByItemArray=orderByItem.trim().split("\\s+");
                // The name is converted before it is checked, so the check sees the column name
                // that goes into the SQL.
                orderByItemArray[0] = checkColumn(StringUtils.camelToUnderscore(orderByItemArray[0]));
                queryWrapper.orderBy(true, orderByItemArray.length < 2 || StrUtil.equalsIgnoreCase(orderByItemArray[1], "asc"), orderByItemArray[0]);
            }

        }
        return queryWrapper;
    }

    /**
     * 校验字段名称
     * @param column
     * @return
     */
    private static String checkColumn(String column) {
        // A null name passes through unchecked; only non-null names can be rejected.
        if (column != null && SqlInjectionUtils.check(column)) {
            throw new IllegalArgumentException("非法的字段名称: " + column);
        }
        return column;
    }
}
