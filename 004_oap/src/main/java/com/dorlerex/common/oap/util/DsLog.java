/*
 * Builds each log record as a string map and passes it to OapAppender. Every level method funnels
 * into log, which puts in trace fields from the holder, then caller-supplied fields, then fixed
 * fields. Later layers overwrite earlier ones when keys clash.
 */
package com.dorlerex.common.oap.util;

import com.dorlerex.common.oap.logappender.OapAppender;
import com.dorlerex.common.oap.trace.entity.TracePersistentInfo;
import com.dorlerex.common.oap.trace.entity.TraceTemporaryInfo;
import com.dorlerex.common.oap.trace.entity.TraceTransferDto;
import com.dorlerex.common.oap.trace.holder.TraceTransferDtoHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * 日志工具类
 */
public class DsLog {

    /**
     * Keys of the fixed fields; they overwrite any same-named key from trace data or instantInfo.
     */
    public static final String LEVEL = "level";
    public static final String CLASS_NAME = "className";
    public static final String THREAD_NAME = "threadName";
    public static final String MESSAGE = "message";
    public static final String TIME_STAMP = "timeStamp";

    public static void debug(Object clazz, String msg) {
        log(clazz, "debug", null, msg);
    }

    public static void debug(Object clazz, HashMap<String, String> instantInfo, String msg) {
        log(clazz, "debug", instantInfo, msg);
    }

    public static void info(Object clazz, String msg) {
        log(clazz, "info", null, msg);
    }

    public static void info(Object clazz, HashMap<String, String> instantInfo, String msg) {
        log(clazz, "info", instantInfo, msg);
    }

    public static void warn(Object clazz, String msg) {
        log(clazz, "warn", null, msg);
    }

    public static void warn(Object clazz, HashMap<String, String> instantInfo, String msg) {
        log(clazz, "warn", instantInfo, msg);
    }

    public static void error(Object clazz, String msg) {
        log(clazz, "error", null, msg);
    }

    public static void error(Object clazz, HashMap<String, String> instantInfo, String msg) {
        log(clazz, "error", instantInfo, msg);
    }

    /**
     * instantInfo may be null, but clazz must not be; its runtime class is logged, so passing a
     * Class object records java.lang.Class.
     */
    private static void log(Object clazz, String level, HashMap<String, String> instantInfo, String msg) {
        Map<String, String> log = new HashMap<>();
        addTraceInfo(log);
        if (instantInfo != null) {
            // Example: instantInfo {level=x, orderId=7} keeps orderId, but its level is replaced
            // by the call's own level just below.
            log.putAll(instantInfo);
        }
        log.put(LEVEL, level);
        log.put(CLASS_NAME, clazz.getClass().getName());
        log.put(THREAD_NAME, Thread.currentThread().getName());
        log.put(MESSAGE, msg);
        // Epoch milliseconds as a decimal string, taken when the record is built.
        log.put(TIME_STAMP, String.valueOf(System.currentTimeMillis()));
        OapAppender.append(log);
    }

    /**
     * 向日志中追加trace相关内容
     */
    public static Map<String, String> addTraceInfo(Map<String, String> log) {
        // With no trace data held, the map is returned unchanged, so records from untraced threads
        // carry only the other fields.
        if (!TraceTransferDtoHolder.isEmpty()) {
            TraceTransferDto instance = TraceTransferDtoHolder.getInstance();
            TracePersistentInfo tracePersistentInfo = instance.getTracePersistentInfo();
            TraceTemporaryInfo traceTemporaryInfo = instance.getTraceTemporaryInfo();
            log.putAll(tracePersistentInfo);
            // Temporary entries go in last, so they override persistent ones that share a key.
            log.putAll(traceTemporaryInfo);
        }
        return log;
    }
}
