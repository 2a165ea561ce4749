package com.dorlerex.common.core.common.core.mp;

/**
 *
 *
 *
 *@description   查询方式
 **/
public enum QueryMethod {
    /**
     * 等于
     */
    eq,
    /**
     * 模糊查询
     */
    like,
    /**
     * 大于等于
     */
    ge,
    /**
     * 小于等于
     */
    le,
    /**
     * 大于
     */
    gt,
    /**
     * 小于
     */
    lt,
    /**
     * 包含
     */
    in
}
