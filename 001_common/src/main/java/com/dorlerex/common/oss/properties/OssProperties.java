package com.dorlerex.common.oss.properties;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;
import org.springframework.validation.annotation.Validated;

/**
 * Bound from the "dorlerex.file" prefix. OssConfig reads the endpoint, region, keys and isHttps from
 * here to build the S3 client.
 */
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

    public String getTenantId() {
        return tenantId;
    }

    public String getOssEndpoint() {
        return ossEndpoint;
    }

    public String getDomain() {
        return domain;
    }

    public String getOssPrefix() {
        return ossPrefix;
    }

    public String getOssAccessKey() {
        return ossAccessKey;
    }

    public String getOssSecretKey() {
        return ossSecretKey;
    }

    public String getOssBucketName() {
        return ossBucketName;
    }

    public String getRegion() {
        return region;
    }

    public String getIsHttps() {
        return isHttps;
    }

    public String getOssAccessPolicy() {
        return ossAccessPolicy;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public void setOssEndpoint(String ossEndpoint) {
        this.ossEndpoint = ossEndpoint;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setOssPrefix(String ossPrefix) {
        this.ossPrefix = ossPrefix;
    }

    public void setOssAccessKey(String ossAccessKey) {
        this.ossAccessKey = ossAccessKey;
    }

    public void setOssSecretKey(String ossSecretKey) {
        this.ossSecretKey = ossSecretKey;
    }

    public void setOssBucketName(String ossBucketName) {
        this.ossBucketName = ossBucketName;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setIsHttps(String isHttps) {
        this.isHttps = isHttps;
    }

    public void setOssAccessPolicy(String ossAccessPolicy) {
        this.ossAccessPolicy = ossAccessPolicy;
    }

    /**
     * All ten fields are compared. Null equals only null, and non-null values use String.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof OssProperties)) return false;
        final OssProperties other = (OssProperties) o;
        // Checking canEqual on the other object keeps equals symmetric when a subclass overrides
        // canEqual.
        if (!other.canEqual((Object) this)) return false;
        final Object this$tenantId = this.getTenantId();
        final Object other$tenantId = other.getTenantId();
        if (this$tenantId == null ? other$tenantId != null : !this$tenantId.equals(other$tenantId)) return false;
        final Object this$ossEndpoint = this.getOssEndpoint();
        final Object other$ossEndpoint = other.getOssEndpoint();
        if (this$ossEndpoint == null ? other$ossEndpoint != null : !this$ossEndpoint.equals(other$ossEndpoint))
            return false;
        final Object this$domain = this.getDomain();
        final Object other$domain = other.getDomain();
        if (this$domain == null ? other$domain != null : !this$domain.equals(other$domain)) return false;
        final Object this$ossPrefix = this.getOssPrefix();
        final Object other$ossPrefix = other.getOssPrefix();
        if (this$ossPrefix == null ? other$ossPrefix != null : !this$ossPrefix.equals(other$ossPrefix)) return false;
        final Object this$ossAccessKey = this.getOssAccessKey();
        final Object other$ossAccessKey = other.getOssAccessKey();
        if (this$ossAccessKey == null ? other$ossAccessKey != null : !this$ossAccessKey.equals(other$ossAccessKey))
            return false;
        final Object this$ossSecretKey = this.getOssSecretKey();
        final Object other$ossSecretKey = other.getOssSecretKey();
        if (this$ossSecretKey == null ? other$ossSecretKey != null : !this$ossSecretKey.equals(other$ossSecretKey))
            return false;
        final Object this$ossBucketName = this.getOssBucketName();
        final Object other$ossBucketName = other.getOssBucketName();
        if (this$ossBucketName == null ? other$ossBucketName != null : !this$ossBucketName.equals(other$ossBucketName))
            return false;
        final Object this$region = this.getRegion();
        final Object other$region = other.getRegion();
        if (this$region == null ? other$region != null : !this$region.equals(other$region)) return false;
        final Object this$isHttps = this.getIsHttps();
        final Object other$isHttps = other.getIsHttps();
        if (this$isHttps == null ? other$isHttps != null : !this$isHttps.equals(other$isHttps)) return false;
        final Object this$ossAccessPolicy = this.getOssAccessPolicy();
        final Object other$ossAccessPolicy = other.getOssAccessPolicy();
        if (this$ossAccessPolicy == null ? other$ossAccessPolicy != null : !this$ossAccessPolicy.equals(other$ossAccessPolicy))
            return false;
        return true;
    }

    /**
     * A subclass that overrides this to accept only its own type becomes unequal to plain
     * OssProperties instances.
     */
    protected boolean canEqual(Object other) {
        return other instanceof OssProperties;
    }

    @Override
    public int hashCode() {
        // Each field folds in as result * 59 + hash, using 43 for null. Two null fields give (1 *
        // 59 + 43) * 59 + 43 = 6061, and int overflow wraps silently.
        final int PRIME = 59;
        int result = 1;
        // Covers the same fields as equals, so equal instances always hash equally.
        final Object $tenantId = this.getTenantId();
        result = result * PRIME + ($tenantId == null ? 43 : $tenantId.hashCode());
        final Object $ossEndpoint = this.getOssEndpoint();
        result = result * PRIME + ($ossEndpoint == null ? 43 : $ossEndpoint.hashCode());
        final Object $domain = this.getDomain();
        result = result * PRIME + ($domain == null ? 43 : $domain.hashCode());
        final Object $ossPrefix = this.getOssPrefix();
        result = result * PRIME + ($ossPrefix == null ? 43 : $ossPrefix.hashCode());
        final Object $ossAccessKey = this.getOssAccessKey();
        result = result * PRIME + ($ossAccessKey == null ? 43 : $ossAccessKey.hashCode());
        final Object $ossSecretKey = this.getOssSecretKey();
        result = result * PRIME + ($ossSecretKey == null ? 43 : $ossSecretKey.hashCode());
        final Object $ossBucketName = this.getOssBucketName();
        result = result * PRIME + ($ossBucketName == null ? 43 : $ossBucketName.hashCode());
        final Object $region = this.getRegion();
        result = result * PRIME + ($region == null ? 43 : $region.hashCode());
        final Object $isHttps = this.getIsHttps();
        result = result * PRIME + ($isHttps == null ? 43 : $isHttps.hashCode());
        final Object $ossAccessPolicy = this.getOssAccessPolicy();
        result = result * PRIME + ($ossAccessPolicy == null ? 43 : $ossAccessPolicy.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Every field appears in the text, including ossAccessKey and ossSecretKey.
        return "OssProperties(tenantId=" + this.getTenantId() + ", ossEndpoint=" + this.getOssEndpoint() + ", domain=" + this.getDomain() + ", ossPrefix=" + this.getOssPrefix() + ", ossAccessKey=" + this.getOssAccessKey() + ", ossSecretKey=" + this.getOssSecretKey() + ", ossBucketName=" + this.getOssBucketName() + ", region=" + this.getRegion() + ", isHttps=" + this.getIsHttps() + ", ossAccessPolicy=" + this.getOssAccessPolicy() + ")";
    }
}
