/*
 * Spring configuration that enables AspectJ proxies exposed through AopContext, scans mapper
 * interfaces under com.dorlerex mapper packages and turns on @Async. Its beans add MyBatis-Plus
 * pagination, a Jackson time zone, the primary thread pool that also serves @Async methods, and a
 * filter clearing PageHelper paging state around each request.
 */
package com.dorlerex.common.core.framework.config;

import com.dorlerex.common.core.framework.filters.DuplicatePagingFilter;

import java.util.TimeZone;
import java.util.concurrent.Executor;

import com.baomidou.mybatisplus.extension.plugins.MybatisPlusInterceptor;
import com.baomidou.mybatisplus.extension.plugins.inner.PaginationInnerInterceptor;
import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.autoconfigure.jackson.Jackson2ObjectMapperBuilderCustomizer;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.context.annotation.Primary;
import org.springframework.scheduling.annotation.AsyncConfigurer;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * 程序注解配置
 */
@Configuration
// 表示通过aop框架暴露该代理对象,AopContext能够访问
@EnableAspectJAutoProxy(exposeProxy = true, proxyTargetClass = true)
// 指定要扫描的Mapper类的包的路径
@MapperScan("com.dorlerex.**.mapper")
@EnableAsync
public class ApplicationConfig implements AsyncConfigurer {

  /**
   * MybatisPlus分页插件，selectPage 才会分页并查询总数
   */
  @Bean
  public MybatisPlusInterceptor mybatisPlusInterceptor() {
    MybatisPlusInterceptor interceptor = new MybatisPlusInterceptor();
    interceptor.addInnerInterceptor(new PaginationInnerInterceptor());
    return interceptor;
  }

  /**
   * 日期时区转换
   *
   * @return
   */
  @Bean
  public Jackson2ObjectMapperBuilderCustomizer jacksonObjectMapperCustomization() {
    // The zone is read from the JVM default when Jackson's builder is customized, so dates are
    // written in server local time rather than Jackson's UTC default.
    return jacksonObjectMapperBuilder ->
            jacksonObjectMapperBuilder.timeZone(TimeZone.getDefault());
  }


  @Override
  public Executor getAsyncExecutor() {
    // Calling a @Bean method from inside a @Configuration class returns the container's singleton,
    // so @Async work shares the same pool as direct injections of it.
    return dorlerexAsyncThreadPoolTaskExecutor();
  }

  @Bean
 @Primary
  public ThreadPoolTaskExecutor dorlerexAsyncThreadPoolTaskExecutor() {
    // Past 10 busy threads, tasks queue up to 30; only a full queue adds threads up to 20, so with
    // 50 tasks in flight the next one is rejected.
    ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
    // 配置核心线程数
    executor.setCorePoolSize(10);
    // 配置最大线程数
    executor.setMaxPoolSize(20);
    // 配置队列大小
    executor.setQueueCapacity(30);
    // 设置线程池中的线程的名称前缀
    executor.setThreadNamePrefix("dorlerex-Async-");
    // 初始化·
    executor.initialize();
    return executor;
  }

  /**
   * 注册清除分页的过滤器
   * @return
   */
 @Bean
  public FilterRegistrationBean registerDuplicatePagingFilter() {
    FilterRegistrationBean bean = new FilterRegistrationBean();
    bean.setOrder(1);
    bean.setFilter(new DuplicatePagingFilter());
    bean.addUrlPatterns("/*");
    return bean;
  }

}
