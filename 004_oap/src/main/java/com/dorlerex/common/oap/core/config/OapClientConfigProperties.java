/*
 * Binds oap.client.* settings: switches for tracing and health examination, both off unless set,
 * two intervals in milliseconds, and nested Elasticsearch connection settings. Relaxed binding
 * maps keys such as oap.client.es-config.hosts onto esConfig.
 */
package com.dorlerex.common.oap.core.config;

import lombok.Data;

import org.elasticsearch.client.RestClientBuilder;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * OAP客户端配置，前缀 oap.client
 */
@Data
@Component
@ConfigurationProperties(prefix = "oap.client")
public class OapClientConfigProperties {

    /**
     * 是否开启链路跟踪（同时开启日志采集）
     */
    private Boolean enableTrace = false;

    /**
     * 是否开启服务器健康检查
     */
    private Boolean enableHealthExamination = false;

    /**
     * 健康检查间隔（毫秒）
     */
    private Long healthExaminationInterval;

    /**
     * 日志采集间隔（毫秒）
     */
    private Long logCollectionInterval;

    /**
     * ES连接配置
     */
    private EsConfig esConfig = new EsConfig();

    /**
     * Each connection value left unset keeps the initial value given here.
     */
    @Data
    public static class EsConfig {

        /**
         * host:port,host:port
         */
        private String hosts;

        private String scheme;

        private String username;

        private String password;

        /**
         * 未配置的数值沿用ES客户端自身的默认值（毫秒）
         */
        private Integer connectTimeout = RestClientBuilder.DEFAULT_CONNECT_TIMEOUT_MILLIS;

        private Integer socketTimeout = RestClientBuilder.DEFAULT_SOCKET_TIMEOUT_MILLIS;

        /**
         * Stays -1 unless configured; unlike the neighbouring fields it takes no RestClientBuilder
         * constant.
         */
        private Integer connectionRequestTimeout = -1;

        private Integer maxConnPerRoute = RestClientBuilder.DEFAULT_MAX_CONN_PER_ROUTE;

        private Integer maxConnTotal = RestClientBuilder.DEFAULT_MAX_CONN_TOTAL;
    }
}
