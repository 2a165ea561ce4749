/*
 * Builds the AmazonS3 client bean from OssProperties, using its endpoint and region, static access
 * and secret keys, and HTTP or HTTPS, with chunked encoding turned off. Endpoints that contain
 * none of the public-cloud markers switch to path-style addressing. Any failure during setup
 * surfaces as an OssException.
 */
package com.dorlerex.common.oss.properties;

import cn.hutool.core.util.StrUtil;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.Protocol;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.dorlerex.common.file.config.FileConfigurationProperties;
import com.dorlerex.common.oss.constant.OssConstant;
import com.dorlerex.common.oss.exception.OssException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

@Configuration
@PropertySource("classpath:application.yml")
public class OssConfig {
    @Autowired
    private OssProperties ossProperties;
    @Autowired
    private FileConfigurationProperties fileConfigurationProperties;

    @Bean
    public AmazonS3 getOssClient() {
        try {
            //设置ENDPOINT和region
            AwsClientBuilder.EndpointConfiguration endpointConfig = new AwsClientBuilder.EndpointConfiguration(
                    ossProperties.getOssEndpoint(), ossProperties.getRegion());
            // 设置凭证
            AWSCredentials credentials = new BasicAWSCredentials(ossProperties.getOssAccessKey(), ossProperties.getOssSecretKey());
            AWSStaticCredentialsProvider provider = new AWSStaticCredentialsProvider(credentials);
            //设置协议
            ClientConfiguration clientConfig = new ClientConfiguration();
            // Only the exact value "Y" selects HTTPS. Null, "y" or any other value falls through
            // to HTTP, and equals on the constant tolerates null.
            if (OssConstant.IS_HTTPS.equals(ossProperties.getIsHttps())) {
                clientConfig.setProtocol(Protocol.HTTPS);
            } else {
                clientConfig.setProtocol(Protocol.HTTP);
            }
            //创建S3 Client
            AmazonS3ClientBuilder build = AmazonS3Client.builder()
                    .withEndpointConfiguration(endpointConfig)
                    .withClientConfiguration(clientConfig)
                    .withCredentials(provider)
                    .disableChunkedEncoding();
            // 非公有云服务使用路径风格访问
            if (!StrUtil.containsAny(ossProperties.getOssEndpoint(), OssConstant.CLOUD_SERVICE)) {
                build.enablePathStyleAccess();
            }

            return build.build();
        } catch (Exception e) {
            // An OssException is rethrown unchanged. Any other exception is wrapped with its
            // message, so bean creation fails with a hint to check the configuration.
            if(e instanceof OssException){
                throw e;
            }
            throw new OssException("配置错误! 请检查系统配置:[" + e.getMessage() + "]");
        }

    }

}
