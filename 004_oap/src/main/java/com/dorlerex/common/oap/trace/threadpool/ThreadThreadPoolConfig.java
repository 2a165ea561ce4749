/*
 * At startup, finds every ThreadPoolTaskExecutor bean in the context, gives each one the
 * trace-carrying decorator and swaps its pool for a fresh one. Spring calls setApplicationContext
 * before application runners run, so the context field is filled by the time run reads it.
 */
package com.dorlerex.common.oap.trace.threadpool;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.springframework.beans.BeansException;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * 初始化线程池
 */
@Configuration
public class ThreadThreadPoolConfig implements ApplicationRunner, ApplicationContextAware {

    /**
     * Set by Spring through setApplicationContext and read only in the startup pass.
     */
    private ApplicationContext applicationContext;

    @Override
    public void run(ApplicationArguments args) throws Exception {
        initThreadPoolTaskExecutorTaskDecorator();
    }

    /**
     * 为ThreadPoolTaskExecutor添加任务装饰器
     */
    private void initThreadPoolTaskExecutorTaskDecorator() {
        // Keyed by bean name; an empty map leaves nothing to change.
        Map<String, ThreadPoolTaskExecutor> beansOfType = applicationContext.getBeansOfType(ThreadPoolTaskExecutor.class);
        Collection<ThreadPoolTaskExecutor> values = beansOfType.values();
        //为所有的ThreadPoolTaskExecutor添加TaskDecorator
        values.stream().forEach(threadPoolTaskExecutor -> {
            // Each executor gets its own decorator instance; the decorator keeps no fields, so one
            // shared instance would behave the same.
            threadPoolTaskExecutor.setTaskDecorator(new OapThreadPoolMdcDecorator());
            // Spring applies the decorator only when it builds the underlying pool, so the pool is
            // rebuilt here to pick it up; the old one finishes its tasks and lets its threads go.
            ThreadPoolExecutor oldThreadPoolExecutor = threadPoolTaskExecutor.getThreadPoolExecutor();
            threadPoolTaskExecutor.initialize();
            // shutdown rather than shutdownNow, so tasks already queued on the old pool still run,
            // though without the decorator.
            oldThreadPoolExecutor.shutdown();
        });
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }
}
