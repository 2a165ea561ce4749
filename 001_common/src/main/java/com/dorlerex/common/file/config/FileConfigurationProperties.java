/*
 * Binds the dorlerex.file settings and validates them at startup: the MinIO address, key pair and
 * default bucket must be non-empty, while the preview flag and preview address may be left unset.
 */
package com.dorlerex.common.file.config;

import javax.validation.constraints.NotEmpty;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;
import org.springframework.validation.annotation.Validated;

@Data
@Component
@ConfigurationProperties(value = "dorlerex.file")
@Validated
public class FileConfigurationProperties {

    @NotEmpty(message = "file模块的minioAddress必须配置!")
    private String minioAddress;

    @NotEmpty(message = "file模块的minioAccessKey必须配置!")
    private String minioAccessKey;

    @NotEmpty(message = "file模块的minioSecretKey必须配置!")
    private String minioSecretKey;

    @NotEmpty(message = "file模块的minioDefaultBucketName必须配置!")
    private String minioDefaultBucketName;

    /**
     * A Boolean wrapper, so it stays null rather than false when the key is absent.
     */
    private Boolean enabledUploadFileAddPreviewTask;

    private String kkFilePreviewAddress;
}
