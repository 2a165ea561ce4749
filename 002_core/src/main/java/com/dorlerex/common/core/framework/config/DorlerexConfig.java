package com.dorlerex.common.core.framework.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 平台配置
 */
@Data
@Component
@ConfigurationProperties(prefix = "dorlerex")
public class DorlerexConfig {
    /**
     * 应用标识
     */
    private String appKey;
}
