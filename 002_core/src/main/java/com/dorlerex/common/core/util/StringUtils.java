/*
 * Extends commons-lang3 StringUtils with null checks and camel-case to underscore conversion, so
 * callers get all of them from one class.
 */
package com.dorlerex.common.core.util;

/**
 * 字符串工具类
 */
public class StringUtils extends org.apache.commons.lang3.StringUtils {

    /**
     * 判断一个对象是否为空
     */
    public static boolean isNull(Object object) {
        return object == null;
    }

    /**
     * 判断一个对象是否非空
     */
    public static boolean isNotNull(Object object) {
        return !isNull(object);
    }

    /**
     * 驼峰转下划线，如 createTime 转为 create_time
     */
    public static String camelToUnderscore(String str) {
        if (str == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (char c : str.toCharArray()) {
            // Each uppercase letter becomes an underscore plus its lowercase form. A leading
            // capital gives a leading underscore ("CreateTime" gives "_create_time"), and runs of
            // capitals split per letter ("userID" gives "user_i_d").
            if (Character.isUpperCase(c)) {
                sb.append('_').append(Character.toLowerCase(c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
