/*
 * Maps each request method to a fixed numeric code string; findByCode turns a stored code back
 * into its constant.
 */
package com.dorlerex.common.core.common.enums;

/**
 * 业务接口请求类型
 */
public enum MethodStatus {


    /**
     * get
     */
    GET("1", "GET"),

    /**
     * post
     */
    POST("2", "POST"),


    /**
     * put
     */
    PUT("3", "PUT"),


    /**
     * del
     */
    DELETED("4", "DELETED");


    /**
     * 编码
     */
    private final String code;
    /**
     * 请求方式
     */
    private final String info;

    MethodStatus(String code, String info) {
        this.code = code;
        this.info = info;
    }

    /**
     * 获取信息
     *
     * @param code 代码
     * @return {@link MethodStatus}
     */
    public static MethodStatus findByCode(String code) {
        // Matches on the code, not the name: findByCode("2") yields POST, while "POST", null or an
        // unmatched code returns null.
        for (MethodStatus data : values()) {
            if (data.getCode().equals(code)) {
                return data;
            }
        }
        return null;
    }


    public String getCode() {
        return code;
    }

    public String getInfo() {
        return info;
    }


}
