/*
 * Wraps each task so it runs with the trace data held at decoration time, then clears it so pooled
 * threads don't carry it into later tasks.
 */
package com.dorlerex.common.oap.trace.threadpool;

import com.dorlerex.common.oap.trace.entity.TraceTransferDto;
import com.dorlerex.common.oap.trace.holder.TraceTransferDtoHolder;

import org.springframework.core.task.TaskDecorator;

/**
 * OAP task装饰器
 */
public class OapThreadPoolMdcDecorator implements TaskDecorator {

    @Override
    public Runnable decorate(Runnable runnable) {
        // Read on the calling thread, before the handoff to the pool.
        TraceTransferDto traceTransferDto = TraceTransferDtoHolder.getInstance();
        return () -> {
            try {
                TraceTransferDtoHolder.setInstance(traceTransferDto);
                runnable.run();
            } finally {
                TraceTransferDtoHolder.clean();
            }
        };
    }
}
