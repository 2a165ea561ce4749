/*
 * Builds two Spring beans: a servlet filter registration for HttpRequestTraceContextFilter,
 * created only when oap.client.enable-trace is "true", and an Elasticsearch RestHighLevelClient
 * built from the EsConfig section of OapClientConfigProperties. Spring names the client bean after
 * its method, "oapRestHighLevelClient", and HealthExaminationTask and OapAppender look it up by
 * that name, so renaming the method breaks both.
 */
package com.dorlerex.common.oap.core.config;

import com.dorlerex.common.oap.trace.rest.HttpRequestTraceContextFilter;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.nio.reactor.IOReactorConfig;
import org.elasticsearch.client.RestClient;
import org.elasticsearch.client.RestClientBuilder;
import org.elasticsearch.client.RestHighLevelClient;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

/**
 * 用于填充、初始化数据
 */
@Configuration
@PropertySource("classpath:application.yml")
public class OapConfig {


    /**
     * traceFilter，用于填充traceInfo
     */
    @Bean
    @ConditionalOnProperty(name = "oap.client.enable-trace", havingValue = "true")
    public FilterRegistrationBean httpRequestTraceContextFilter() {
        // Registered for every path, and only when oap.client.enable-trace is "true"; without that
        // property the bean is not created.
        FilterRegistrationBean filterRegistrationBean = new FilterRegistrationBean();
        HttpRequestTraceContextFilter httpRequestTraceContextFilter = new HttpRequestTraceContextFilter();
        filterRegistrationBean.setFilter(httpRequestTraceContextFilter);
        filterRegistrationBean.addUrlPatterns("/*");
        filterRegistrationBean.setName("httpRequestTraceContextFilter");
        // Integer.MIN_VALUE is the smallest order value, so this filter runs ahead of every filter
        // with a larger order and the trace context is in place before they see the request.
        filterRegistrationBean.setOrder(Integer.MIN_VALUE);
        return filterRegistrationBean;
    }

    /**
     * 注意，需要从配置文件读取配置
     */
    @Bean
    public static RestHighLevelClient oapRestHighLevelClient(OapClientConfigProperties oapClientConfigProperties) {
        OapClientConfigProperties.EsConfig esConfig = oapClientConfigProperties.getEsConfig();
        final CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
        // Credentials are registered when at least one of username or password is set; with both
        // null the provider stays empty and no authentication is offered to the cluster.
        if (esConfig.getUsername() != null || esConfig.getPassword() != null) {
            credentialsProvider.setCredentials(AuthScope.ANY,
                    new UsernamePasswordCredentials(esConfig.getUsername(), esConfig.getPassword()));
        }


        // hosts is a comma-separated list of host:port pairs, e.g. "es1:9200,es2:9201" yields two
        // HttpHost entries, es1 on 9200 and es2 on 9201, both using the configured scheme. An
        // entry without a colon or with a non-numeric port throws during the split or the parse,
        // and bean creation fails.
        HttpHost[] httpHosts = new HttpHost[esConfig.getHosts().split(",").length];
        for (int i = 0; i < esConfig.getHosts().split(",").length; i++) {
            String[] hostInfo = esConfig.getHosts().split(",")[i].split(":");
            httpHosts[i] = new HttpHost(hostInfo[0], Integer.valueOf(hostInfo[1]), esConfig.getScheme());
        }
        // Request, connect and socket timeouts come from config, the IO reactor gets one thread
        // per available processor, and the connection pool is capped per route and in total by the
        // configured limits.
        RestClientBuilder builder = RestClient.builder(httpHosts)
                .setRequestConfigCallback(requestConfigBuilder -> requestConfigBuilder.setConnectionRequestTimeout(esConfig.getConnectionRequestTimeout()).setConnectTimeout(esConfig.getConnectTimeout()).setSocketTimeout(esConfig.getSocketTimeout()))
                .setHttpClientConfigCallback(httpClientBuilder -> httpClientBuilder
                        .setDefaultIOReactorConfig(IOReactorConfig
                                .custom()
                                .setIoThreadCount(Runtime.getRuntime().availableProcessors())
                                .build())
                        .setDefaultCredentialsProvider(credentialsProvider)
                        .setMaxConnPerRoute(esConfig.getMaxConnPerRoute())
                        .setMaxConnTotal(esConfig.getMaxConnTotal()));

        return new RestHighLevelClient(builder);
    }
}
