/*
 * Keeps one TraceTransferDto per thread in a static ThreadLocal; inbound filters set it and clear
 * or restore it, outbound interceptors read it.
 */
package com.dorlerex.common.oap.trace.holder;

import com.dorlerex.common.oap.trace.entity.TraceTransferDto;

public class TraceTransferDtoHolder {

    public static final ThreadLocal<TraceTransferDto> holder = new ThreadLocal<>();

    public static TraceTransferDto getInstance() {
        return holder.get();
    }

    public static void setInstance(TraceTransferDto traceTransferDto) {
        holder.set(traceTransferDto);
    }

    public static void clean() {
        holder.remove();
    }

    /**
     * True when nothing is set or both maps are empty.
     */
    public static Boolean isEmpty() {
        return getInstance() == null ||
                (getInstance().getTracePersistentInfo().isEmpty() && getInstance().getTraceTemporaryInfo().isEmpty());
    }

}
