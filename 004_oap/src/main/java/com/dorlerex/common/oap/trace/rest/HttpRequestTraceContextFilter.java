/*
 * Sets up the trace context for each incoming HTTP request before the servlet chain runs. A
 * traceMetaInfo header holding JSON continues the caller's trace. A missing, blank or unparseable
 * header starts a new trace rooted at this request. The DTO is put in TraceTransferDtoHolder so
 * RestTemplateOapInterceptor and DubboConsumeTraceFilter can forward it, and it is removed once
 * the chain finishes.
 */
package com.dorlerex.common.oap.trace.rest;

import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONUtil;

import com.dorlerex.common.oap.trace.entity.TraceMetaInfo;
import com.dorlerex.common.oap.trace.entity.TracePersistentInfo;
import com.dorlerex.common.oap.trace.entity.TraceTemporaryInfo;
import com.dorlerex.common.oap.trace.entity.TraceTransferDto;
import com.dorlerex.common.oap.trace.holder.TraceTransferDtoHolder;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import static com.dorlerex.common.oap.trace.enums.TraceEnum.PARENT_SPAN_ID;
import static com.dorlerex.common.oap.trace.enums.TraceEnum.SPAN_ID;
import static com.dorlerex.common.oap.trace.enums.TraceEnum.TRACE_ID;
import static com.dorlerex.common.oap.trace.enums.TraceEnum.TRACE_META_INFO;
import static com.dorlerex.common.oap.trace.enums.TraceEnum.URI;

/**
 * @apiNote 为每个 http 请求初始化当前线程的链路信息。
 */
public class HttpRequestTraceContextFilter implements Filter {

    /**
     * Every request runs with the thread holding a DTO, either continued from the caller or newly
     * started, regardless of the enableTrace setting; the holder is emptied when it ends.
     */
    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
        HttpServletRequest httpServletRequest = (HttpServletRequest) servletRequest;
        TraceTransferDto traceTransferDto = null;
        String traceMetaInfoString = httpServletRequest.getHeader(TRACE_META_INFO);
        if (StrUtil.isNotBlank(traceMetaInfoString)) {
            // A parse failure only prints the stack trace and leaves traceTransferDto null, so the
            // fallback below starts a new trace.
            try {
                //前端带过来的traceId值
                TraceMetaInfo traceMetaInfo = JSONUtil.toBean(traceMetaInfoString, TraceMetaInfo.class);

                String traceId = traceMetaInfo.getTraceId();
                String uri = traceMetaInfo.getUri();
                String parentSpanId = traceMetaInfo.getParentSpanId();

                TracePersistentInfo tracePersistentInfo = new TracePersistentInfo();
                tracePersistentInfo.put(TRACE_ID, traceId);
                // On a continued trace the URI is the one the caller sent, not this request's
                // path; e.g. a header with uri /orders keeps /orders even when this request is
                // /stock.
                tracePersistentInfo.put(URI, uri);

                TraceTemporaryInfo traceTemporaryInfo = new TraceTemporaryInfo();
                traceTemporaryInfo.put(PARENT_SPAN_ID, parentSpanId);
                // The caller's span ID becomes this request's parent, and a new UUID becomes its
                // own span.
                traceTemporaryInfo.put(SPAN_ID, IdUtil.simpleUUID());

                traceTransferDto = new TraceTransferDto(tracePersistentInfo, traceTemporaryInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached when no header came or parsing failed: traceId and spanId are fresh UUIDs, uri
        // is this request's URI, and an empty parentSpanId marks the root span.
        if (traceTransferDto == null) {
            String requestURI = httpServletRequest.getRequestURI();

            TracePersistentInfo tracePersistentInfo = new TracePersistentInfo();
            tracePersistentInfo.put(TRACE_ID, IdUtil.simpleUUID());
            tracePersistentInfo.put(URI, requestURI);

            TraceTemporaryInfo traceTemporaryInfo = new TraceTemporaryInfo();
            traceTemporaryInfo.put(SPAN_ID, IdUtil.simpleUUID());
            //默认传空
            traceTemporaryInfo.put(PARENT_SPAN_ID, "");
            traceTransferDto = new TraceTransferDto(tracePersistentInfo, traceTemporaryInfo);
        }
        // It must be set before the chain runs so downstream calls see it.
        TraceTransferDtoHolder.setInstance(traceTransferDto);
        try {
            filterChain.doFilter(servletRequest, servletResponse);
        } finally {
            // Clearing in finally, even when the chain throws, keeps a reused container thread
            // from carrying this trace into its next request.
            TraceTransferDtoHolder.clean();
        }
    }
}
