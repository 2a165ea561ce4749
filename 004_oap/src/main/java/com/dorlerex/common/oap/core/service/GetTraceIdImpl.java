/*
 * Returns the "traceId" entry from the persistent trace info of the current TraceTransferDtoHolder
 * instance, or an empty string when no instance is held.
 */
package com.dorlerex.common.oap.core.service;

import com.dorlerex.common.core.service.IGetTraceId;
import com.dorlerex.common.oap.trace.holder.TraceTransferDtoHolder;

import org.springframework.stereotype.Service;

/**
 * @ClassDescription: 获取跟踪入口标识实现
 */
@Service
public class GetTraceIdImpl implements IGetTraceId {
    @Override
    public String getTraceId() {
        if (TraceTransferDtoHolder.getInstance() != null) {
            return TraceTransferDtoHolder.getInstance().getTracePersistentInfo().get("traceId");
        }
        return "";
    }
}
