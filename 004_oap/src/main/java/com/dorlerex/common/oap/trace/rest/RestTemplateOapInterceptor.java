/*
 * Adds the current thread's trace context as a traceMetaInfo JSON header to outgoing RestTemplate
 * requests, for HttpRequestTraceContextFilter on the receiving service to pick up.
 */
package com.dorlerex.common.oap.trace.rest;

import cn.hutool.json.JSONUtil;

import com.dorlerex.common.oap.core.config.OapClientConfigProperties;
import com.dorlerex.common.oap.trace.entity.TraceMetaInfo;
import com.dorlerex.common.oap.trace.entity.TraceTransferDto;
import com.dorlerex.common.oap.trace.holder.TraceTransferDtoHolder;

import java.io.IOException;

import lombok.AllArgsConstructor;

import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

import static com.dorlerex.common.oap.trace.enums.TraceEnum.SPAN_ID;
import static com.dorlerex.common.oap.trace.enums.TraceEnum.TRACE_ID;
import static com.dorlerex.common.oap.trace.enums.TraceEnum.TRACE_META_INFO;
import static com.dorlerex.common.oap.trace.enums.TraceEnum.URI;

@AllArgsConstructor
public class RestTemplateOapInterceptor implements ClientHttpRequestInterceptor {

    /**
     * Supplied through the generated constructor and dereferenced on every request without a null
     * check, so it must be non-null.
     */
    private final OapClientConfigProperties oapClientConfigProperties;

    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution clientHttpRequestExecution) throws IOException {
        if (oapClientConfigProperties.getEnableTrace() && !TraceTransferDtoHolder.isEmpty()) {
            //远程调用需持久传递 traceId 并传递给提供方
            TraceMetaInfo traceMetaInfo = new TraceMetaInfo();

            TraceTransferDto instance = TraceTransferDtoHolder.getInstance();
            traceMetaInfo.setTraceId(instance.getTracePersistentInfo().get(TRACE_ID));
            traceMetaInfo.setUri(instance.getTracePersistentInfo().get(URI));
            // As in the Dubbo consumer filter, this thread's span ID goes out as the receiver's
            // parent span ID.
            traceMetaInfo.setParentSpanId(instance.getTraceTemporaryInfo().get(SPAN_ID));

            // set replaces any existing header of the same name rather than adding a second value.
            request.getHeaders().set(TRACE_META_INFO, JSONUtil.toJsonStr(traceMetaInfo));
        }

        // The request is sent whether or not a header was added.
        return clientHttpRequestExecution.execute(request, body);
    }
}
