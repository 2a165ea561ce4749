/*
 * Attaches the calling thread's trace context to each outgoing Dubbo consumer call. It runs only
 * when the config bean is present, tracing is enabled and the thread holds a non-empty DTO. In
 * that case it copies the trace ID and URI from the persistent map and this thread's span ID into
 * a TraceMetaInfo. It then serializes that to JSON and sets it as the RPC context attachment that
 * DubboProviderTraceIdFilter reads on the providing side.
 */
package com.dorlerex.common.oap.trace.dubbo;

import cn.hutool.json.JSONUtil;

import com.dorlerex.common.core.util.spring.SpringUtils;
import com.dorlerex.common.oap.core.config.OapClientConfigProperties;
import com.dorlerex.common.oap.trace.entity.TraceMetaInfo;
import com.dorlerex.common.oap.trace.entity.TraceTransferDto;
import com.dorlerex.common.oap.trace.holder.TraceTransferDtoHolder;

import org.apache.dubbo.common.extension.Activate;
import org.apache.dubbo.rpc.Filter;
import org.apache.dubbo.rpc.Invocation;
import org.apache.dubbo.rpc.Invoker;
import org.apache.dubbo.rpc.Result;
import org.apache.dubbo.rpc.RpcContext;
import org.apache.dubbo.rpc.RpcException;

import static com.dorlerex.common.oap.trace.enums.TraceEnum.SPAN_ID;
import static com.dorlerex.common.oap.trace.enums.TraceEnum.TRACE_ID;
import static com.dorlerex.common.oap.trace.enums.TraceEnum.TRACE_META_INFO;
import static com.dorlerex.common.oap.trace.enums.TraceEnum.URI;

@Activate(group = "consumer")
public class DubboConsumeTraceFilter implements Filter {

    @Override
    public Result invoke(Invoker<?> invoker, Invocation invocation) throws RpcException {
        OapClientConfigProperties oapClientConfigProperties = SpringUtils.getBean(OapClientConfigProperties.class);
        if (oapClientConfigProperties != null && oapClientConfigProperties.getEnableTrace() && !TraceTransferDtoHolder.isEmpty()) {
            //远程调用需持久传递 traceId uri parentSpanId 三个参数，并传递给提供方
            TraceMetaInfo traceMetaInfo = new TraceMetaInfo();

            TraceTransferDto instance = TraceTransferDtoHolder.getInstance();
            traceMetaInfo.setTraceId(instance.getTracePersistentInfo().get(TRACE_ID));
            traceMetaInfo.setUri(instance.getTracePersistentInfo().get(URI));
            // The current span ID goes out as the parent span ID, so the provider's new span
            // points back to this one; e.g. spanId s1 here arrives at the provider as parentSpanId
            // s1.
            traceMetaInfo.setParentSpanId(instance.getTraceTemporaryInfo().get(SPAN_ID));

            RpcContext.getContext().setAttachment(TRACE_META_INFO, JSONUtil.toJsonStr(traceMetaInfo));
        }
        return invoker.invoke(invocation);
    }
}
