package com.dorlerex.common.oap.trace.entity;

import java.io.Serializable;
import java.util.HashMap;

/**
 * @description 本轮传播信息,
 * 由 HttpRequestTraceContextFilter/DubboProviderTraceIdFilter 初始化，并向下游调用传递。
 */
public class TracePersistentInfo extends HashMap<String, String> implements Serializable {
}
