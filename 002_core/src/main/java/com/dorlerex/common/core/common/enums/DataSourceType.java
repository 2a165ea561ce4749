package com.dorlerex.common.core.common.enums;

/**
 * 数据源
 */
public enum DataSourceType {
    /**
     * 主库
     */
    MASTER
}
