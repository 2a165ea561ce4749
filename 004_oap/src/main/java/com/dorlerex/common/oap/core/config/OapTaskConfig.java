/*
 * Starts two periodic background jobs once the Spring application is ready: flushing buffered log
 * events through OapAppender.sendLogs and recording server health through
 * HealthExaminationTask.run, each switched on by a flag in OapClientConfigProperties. Both jobs
 * share one two-thread scheduler, and their futures are kept in a static set so destroy() can
 * cancel them at shutdown. Starting log collection also sets OapAppender.serverStatus to 1, which
 * is what makes the appender begin buffering events.
 */
package com.dorlerex.common.oap.core.config;

import com.dorlerex.common.oap.healthexamination.HealthExaminationTask;
import com.dorlerex.common.oap.logappender.OapAppender;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;

/**
 * 用于定时采集日志和服务器健康信息
 */
@Configuration
public class OapTaskConfig implements ApplicationListener<ApplicationReadyEvent>, DisposableBean {


    private final OapClientConfigProperties oapClientConfigProperties;

    private static Set<ScheduledFuture<?>> scheduledFutures = new HashSet<>(2); //已调度的定时任务

    @Bean
    public ThreadPoolTaskScheduler oapThreadPoolTaskScheduler() { //线程池
        ThreadPoolTaskScheduler taskScheduler = new ThreadPoolTaskScheduler();
        // Two threads, one for each job, so a slow index call in one job does not hold up the
        // other.
        taskScheduler.setPoolSize(2);
        taskScheduler.initialize();
        return taskScheduler;
    }

    @Override
    public void onApplicationEvent(ApplicationReadyEvent event) { //应用启动完成
        // Tasks start only once the application is ready, so the beans they look up already exist.
        // Log collection follows enableTrace rather than a flag of its own.
        //按配置开启日志采集和健康检查
        if (oapClientConfigProperties.getEnableTrace()) {
            startLogCollection();
        }
        if (oapClientConfigProperties.getEnableHealthExamination()) {
            startHealthExamination();
        }
    }

    private void startHealthExamination() {
        // Calling a @Bean method inside a proxied @Configuration class returns the container's
        // singleton, so both jobs land on the same scheduler rather than each creating a new one.
        ThreadPoolTaskScheduler oapThreadPoolTaskScheduler = oapThreadPoolTaskScheduler();
        // This overload takes the period in milliseconds and starts at once; e.g. an interval of
        // 60000 runs the health check every minute. The configured value is narrowed to int first.
        final ScheduledFuture<?> scheduledFuture = oapThreadPoolTaskScheduler.scheduleAtFixedRate(() ->
                HealthExaminationTask.run(), this.oapClientConfigProperties.getHealthExaminationInterval().intValue());
        scheduledFutures.add(scheduledFuture);
    }

    public void startLogCollection() {
        ThreadPoolTaskScheduler oapThreadPoolTaskScheduler = oapThreadPoolTaskScheduler();
        final ScheduledFuture<?> scheduledFuture = oapThreadPoolTaskScheduler.scheduleAtFixedRate(() -> {
            OapAppender.sendLogs(); //将日志发送
        }, this.oapClientConfigProperties.getLogCollectionInterval().intValue());
        scheduledFutures.add(scheduledFuture);
        // Set after scheduling; events logged before this point are dropped by the appender, not
        // queued.
        OapAppender.serverStatus = 1; //开启日志收集
    }

    @Override
    public void destroy() {
        // cancel(true) also interrupts a job that is running at that moment.
        scheduledFutures.forEach(e -> e.cancel(true));
    }

    public OapTaskConfig(OapClientConfigProperties oapClientConfigProperties) {
        this.oapClientConfigProperties = oapClientConfigProperties;
    }
}
