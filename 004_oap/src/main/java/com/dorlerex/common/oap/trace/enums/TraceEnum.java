/*
 * Holds the string keys shared by the trace filters: map keys inside the DTO and the name of the
 * header or attachment carrying serialized trace data.
 */
package com.dorlerex.common.oap.trace.enums;

public class TraceEnum {

    public static final String TRACE_META_INFO = "traceMetaInfo";

    public static final String TRACE_ID = "traceId";

    //父节点-ID
    public static final String PARENT_SPAN_ID = "parentSpanId";

    //层级嵌套ID 随机生成
    public static final String SPAN_ID = "spanId";

    //请求地址信息
    public static final String URI = "uri";

    public static final String SOURCE_APP_IP = "sourceAppIp";
    public static final String SOURCE_APP_NAME = "sourceAppName";
    public static final String CURRENT_APP_NAME = "currentAppName";
    public static final String CURRENT_APP_IP = "currentAppIp";
}
