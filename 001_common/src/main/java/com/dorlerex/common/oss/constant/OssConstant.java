/*
 * Holds public-cloud endpoint markers and the flag value that turns on HTTPS.
 */
package com.dorlerex.common.oss.constant;

public interface OssConstant {
    String[] CLOUD_SERVICE = {"aliyun","qcloud","qiniu","obs"};

    /**
     * https协议
     */
    String IS_HTTPS = "Y";

}
