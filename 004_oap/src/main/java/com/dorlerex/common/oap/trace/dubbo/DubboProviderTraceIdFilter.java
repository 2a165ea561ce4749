/*
 * Restores the trace context sent by a Dubbo consumer on the provider's thread for the length of
 * one call. With tracing enabled and a non-blank attachment, it parses the JSON into TraceMetaInfo
 * and keeps its trace ID and URI in a new persistent map. It records the caller's span ID as
 * parent and a fresh UUID as this call's span, then installs the DTO in TraceTransferDtoHolder.
 * The DTO captured on entry is put back once the invocation returns or throws, so calls made
 * inside the service see the received trace.
 */
package com.dorlerex.common.oap.trace.dubbo;

import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONUtil;

import com.dorlerex.common.core.util.spring.SpringUtils;
import com.dorlerex.common.oap.core.config.OapClientConfigProperties;
import com.dorlerex.common.oap.trace.entity.TraceMetaInfo;
import com.dorlerex.common.oap.trace.entity.TracePersistentInfo;
import com.dorlerex.common.oap.trace.entity.TraceTemporaryInfo;
import com.dorlerex.common.oap.trace.entity.TraceTransferDto;
import com.dorlerex.common.oap.trace.holder.TraceTransferDtoHolder;

import org.apache.dubbo.common.extension.Activate;
import org.apache.dubbo.rpc.Filter;
import org.apache.dubbo.rpc.Invocation;
import org.apache.dubbo.rpc.Invoker;
import org.apache.dubbo.rpc.Result;
import org.apache.dubbo.rpc.RpcContext;
import org.apache.dubbo.rpc.RpcException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.dorlerex.common.oap.trace.enums.TraceEnum.PARENT_SPAN_ID;
import static com.dorlerex.common.oap.trace.enums.TraceEnum.SPAN_ID;
import static com.dorlerex.common.oap.trace.enums.TraceEnum.TRACE_ID;
import static com.dorlerex.common.oap.trace.enums.TraceEnum.TRACE_META_INFO;
import static com.dorlerex.common.oap.trace.enums.TraceEnum.URI;

@Activate(group = "provider")
public class DubboProviderTraceIdFilter implements Filter {

    Logger logger = LoggerFactory.getLogger(DubboProviderTraceIdFilter.class);

    @Override
    public Result invoke(Invoker<?> invoker, Invocation invocation) throws RpcException {
        // What this thread held before the call, given back after it.
        TraceTransferDto callerTraceTransferDto = TraceTransferDtoHolder.getInstance();
        // The config bean is looked up on each invocation; a null bean or disabled tracing goes
        // straight to the invocation.
        OapClientConfigProperties oapClientConfigProperties = SpringUtils.getBean(OapClientConfigProperties.class);
        if (oapClientConfigProperties != null && oapClientConfigProperties.getEnableTrace()) {
            //获取dubbo上下文中的链路信息
            String traceMetaInfoString = RpcContext.getContext().getAttachment(TRACE_META_INFO);
            // A blank attachment means the caller sent no trace, and the holder keeps whatever
            // this thread already held, never an earlier call's trace.
            if (StrUtil.isNotBlank(traceMetaInfoString)) {
                // If the JSON does not parse, the stack trace is printed and the holder is left as
                // it was on entry.
                try {
                    //如果不为空，即代表是某个服务发起的远程调用。
                    TraceMetaInfo traceMetaInfo = JSONUtil.toBean(traceMetaInfoString, TraceMetaInfo.class);
                    String traceId = traceMetaInfo.getTraceId();
                    String uri = traceMetaInfo.getUri();
                    String parentSpanId = traceMetaInfo.getParentSpanId();

                    TracePersistentInfo tracePersistentInfo = new TracePersistentInfo();
                    tracePersistentInfo.put(TRACE_ID, traceId);
                    tracePersistentInfo.put(URI, uri);

                    TraceTemporaryInfo traceTemporaryInfo = new TraceTemporaryInfo();
                    traceTemporaryInfo.put(PARENT_SPAN_ID, parentSpanId);
                    // Each provider call gets its own span ID, a 32-character hex UUID, while
                    // traceId and uri pass through unchanged.
                    traceTemporaryInfo.put(SPAN_ID, IdUtil.simpleUUID());

                    TraceTransferDto traceTransferDto = new TraceTransferDto(tracePersistentInfo, traceTemporaryInfo);
                    //设置该线程中的链路信息
                    TraceTransferDtoHolder.setInstance(traceTransferDto);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            return invoker.invoke(invocation);
        } finally {
            // Putting back the captured value, which may be null, stops this call's trace from
            // staying on a reused pooled thread.
            TraceTransferDtoHolder.setInstance(callerTraceTransferDto);
        }
    }
}
