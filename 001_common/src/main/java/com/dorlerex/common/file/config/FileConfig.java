/*
 * Builds the single MinIO client bean from the validated dorlerex.file properties and exposes the
 * configured default bucket name; both members read the same injected properties object.
 */
package com.dorlerex.common.file.config;

import io.minio.MinioClient;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

@Configuration
@PropertySource("classpath:application.yml")
public class FileConfig {


    @Autowired
    private FileConfigurationProperties fileConfigurationProperties;

    @Bean
    public MinioClient getMinioClient() {
        // Endpoint and key pair come straight from properties whose @NotEmpty checks stop startup
        // if any of them is empty or missing.
        return MinioClient.builder()
                .endpoint(fileConfigurationProperties.getMinioAddress())
                .credentials(fileConfigurationProperties.getMinioAccessKey(), fileConfigurationProperties.getMinioSecretKey())
                .build();
    }


    public String getBucket() {
        return fileConfigurationProperties.getMinioDefaultBucketName();
    }

}
