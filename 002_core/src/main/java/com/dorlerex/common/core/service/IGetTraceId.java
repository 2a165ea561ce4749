package com.dorlerex.common.core.service;

/**
 * 获取traceId服务
 */
public interface IGetTraceId {
    /**
     * 获取traceId
     */
    String getTraceId();
}
