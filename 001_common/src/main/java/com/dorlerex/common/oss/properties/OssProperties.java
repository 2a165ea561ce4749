package com.dorlerex.common.oss.properties;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;
import org.springframework.validation.annotation.Validated;

/**
 * Bound from the "dorlerex.file" prefix. OssConfig reads the endpoint, region, keys and isHttps from
 * here to build the S3 client.
 */
@Data
@Component
@ConfigurationProperties(prefix = "dorlerex.file")
@Validated
public class OssProperties {
    private String tenantId;

    /**
     * Serves both as the client endpoint and as the text checked for public cloud names.
     */
    private String ossEndpoint;

    private String domain;

    private String ossPrefix;

    private String ossAccessKey;

    private String ossSecretKey;

    private String ossBucketName;

    /**
     * Paired with ossEndpoint as the signing region of the endpoint configuration.
     */
    private String region;

    /**
     * Only "Y" turns on HTTPS; every other value, including null, means HTTP.
     */
    private String isHttps;

    private String ossAccessPolicy;
}
