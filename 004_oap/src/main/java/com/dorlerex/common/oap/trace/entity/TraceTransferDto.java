/*
 * Pairs the two maps a thread carries: a persistent one with trace ID and URI forwarded
 * downstream, and a temporary one with span and parent span IDs for the current hop.
 */
package com.dorlerex.common.oap.trace.entity;

import javax.validation.constraints.NotNull;

//出入口共有参数，用以是否值传递，还是链路生命周期传递，或者永久传递
//量级不可控，尽量避免自定义属性
public class TraceTransferDto {
    //永久传递至下级所有 可包含自定义设置,内部接口调用；
    private TracePersistentInfo tracePersistentInfo;
    //仅生命周期内部传递 全内置属性；
    private TraceTemporaryInfo traceTemporaryInfo;

    public TraceTransferDto(@NotNull TracePersistentInfo tracePersistentInfo, @NotNull TraceTemporaryInfo traceTemporaryInfo) {
        // The maps are stored by reference and the getters return those same maps, so writes
        // through either reach this DTO.
        this.tracePersistentInfo = tracePersistentInfo;
        this.traceTemporaryInfo = traceTemporaryInfo;
    }

    public void putTracePersistentInfo(String key, String value) {
        tracePersistentInfo.put(key, value);
    }

    public void putTraceTemporaryInfo(String key, String value) {
        traceTemporaryInfo.put(key, value);
    }

    public TracePersistentInfo getTracePersistentInfo() {
        return tracePersistentInfo;
    }

    public TraceTemporaryInfo getTraceTemporaryInfo() {
        return traceTemporaryInfo;
    }
}
