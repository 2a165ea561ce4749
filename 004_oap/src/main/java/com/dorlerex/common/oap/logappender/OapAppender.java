/*
 * Logback appender that turns each logging event into a flat string map of trace info, level,
 * logger name, thread, message, timestamp and throwable cause, and buffers it in a static
 * concurrent queue. Buffering starts only after serverStatus becomes 1, which OapTaskConfig sets
 * when it starts log collection; its scheduled job then calls sendLogs, which drains the queue
 * into one bulk request against the month-suffixed "log-collection-" index.
 */
package com.dorlerex.common.oap.logappender;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.classic.spi.IThrowableProxy;
import ch.qos.logback.core.AppenderBase;

import com.dorlerex.common.core.util.spring.SpringUtils;
import com.dorlerex.common.oap.util.DsLog;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.elasticsearch.action.bulk.BulkRequest;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.xcontent.XContentType;

/**
 * @ClassDescription: 说明 收集日志事件，并暂存到内存中
 */
public class OapAppender extends AppenderBase<ILoggingEvent> {
    // 当前服务的状态 1:start 0:stop
    // 改变的位置：OapTaskConfig ； 实现日志收集到ES中用的
    public static int serverStatus = 0;
    // 内存队例模式，储存消息
    private static ConcurrentLinkedQueue<Map<String, String>> tempLogs = new ConcurrentLinkedQueue<>();

    /**
     * synchronized so two flushes never interleave their polls over the same queue.
     */
    public static synchronized void sendLogs() { //发送日志
        // The size is read once. Entries that arrive while the loop runs wait for the next flush:
        // e.g. with 3 queued and 2 added mid-loop, this call sends 3. Because only this method
        // removes entries, each of those polls returns a map.
        int size = tempLogs.size();
        if (size < 1) {
            return;
        }
        RestHighLevelClient restHighLevelClient = SpringUtils.getBean("oapRestHighLevelClient");
        BulkRequest bulkRequest = new BulkRequest();
        for (int i = 0; i < size; i++) {
            IndexRequest indexRequest = new IndexRequest("log-collection-".concat(getCurrentYearMonth()))
                    .source(tempLogs.poll(), XContentType.JSON);
            bulkRequest.add(indexRequest);
        }
        try {
            // On an IOException nothing is logged, and the polled entries are already gone from
            // the queue, so that batch is not sent again.
            restHighLevelClient.bulk(bulkRequest, RequestOptions.DEFAULT);
        } catch (IOException e) {
        }
    }

    /**
     * Enqueues a prepared map directly and does not check serverStatus.
     */
    public static void append(Map<String, String> log) { //addLog
        tempLogs.add(log);
    }

    @Override
    protected void append(ILoggingEvent iLoggingEvent) {
        if (OapAppender.serverStatus == 1) {
            Map<String, String> log = new HashMap<>();
            // Trace info goes in first, so the fixed keys set below replace any entries of the
            // same name it added.
            DsLog.addTraceInfo(log); //将traceInfo加入日志
            log.put("level", String.valueOf(iLoggingEvent.getLevel())); //加入日志等级
            log.put("className", String.valueOf(iLoggingEvent.getLoggerName())); //加入logger name
            log.put("threadName", String.valueOf(iLoggingEvent.getThreadName()));
            // getMessage returns the raw message pattern, with placeholders left unfilled by the
            // logging arguments.
            log.put("message", String.valueOf(iLoggingEvent.getMessage()));
            log.put("timeStamp", String.valueOf(iLoggingEvent.getTimeStamp()));
            if (iLoggingEvent.getThrowableProxy() != null) {
                IThrowableProxy throwableProxy = iLoggingEvent.getThrowableProxy();
                IThrowableProxy cause = throwableProxy.getCause();
                //抛出异常的原因，没有cause时取异常本身的信息
                log.put("cause", cause != null ? cause.getMessage() : throwableProxy.getMessage());
            }
            // Resolves to the static append(Map) overload, which queues the map.
            append(log);
        }
    }

    private static String getCurrentYearMonth() {
        LocalDate now = LocalDate.now();
        // Same "yyyy.MM" suffix as the health index, so log documents also roll to a new index
        // each month.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy.MM");
        return now.format(formatter); //日志在存储ES中用到
    }


}
