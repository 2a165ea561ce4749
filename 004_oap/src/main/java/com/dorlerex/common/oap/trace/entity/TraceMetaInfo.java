/*
 * Carries trace ID, URI and the caller's span ID between services.
 */
package com.dorlerex.common.oap.trace.entity;

import lombok.Data;

//调用方带过来的参数
@Data
public class TraceMetaInfo {

    private String traceId;

    //请求地址
    private String uri;

    //父节点-ID
    private String parentSpanId;

}
