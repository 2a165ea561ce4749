package com.dorlerex.common.core.common.core.mp;

import lombok.Data;

/**
 *
 *@description 过滤字段
 **/
@Data
public class Field {
    /**
     * 字段名称
     */
    private String name;

    /**
     * 查询方式
     */
    private QueryMethod queryMethod;

    /**
     * 字段值
     */
    private Object value;
}
