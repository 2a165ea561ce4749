/*
 * Picks the client IP from proxy headers, falling back to the socket's remote address.
 */
package com.dorlerex.common.core.util.ip;

import com.dorlerex.common.core.util.StringUtils;

import javax.servlet.http.HttpServletRequest;

/**
 * 获取IP方法
 */
public class IpUtils {
    /**
     * 获取客户端IP，先取代理转发的头，多级代理取第一个
     */
    public static String getIpAddr(HttpServletRequest request) {
        if (request == null) {
            return "unknown";
        }
        String ip = null;
        // Headers are tried in this order, and the first value that is neither blank nor "unknown"
        // ends the loop.
        for (String header : new String[]{"x-forwarded-for", "Proxy-Client-IP", "X-Forwarded-For", "WL-Proxy-Client-IP", "X-Real-IP"}) {
            ip = request.getHeader(header);
            if (StringUtils.isNotBlank(ip) && !"unknown".equalsIgnoreCase(ip)) {
                break;
            }
        }
        // If every header was blank or "unknown", ip still holds the last header's value, so this
        // falls back to the remote address.
        if (StringUtils.isBlank(ip) || "unknown".equalsIgnoreCase(ip)) {
            ip = request.getRemoteAddr();
        }
        if (ip != null && ip.contains(",")) {
            ip = ip.split(",")[0].trim();
        }
        return "0:0:0:0:0:0:0:1".equals(ip) ? "127.0.0.1" : ip;
    }
}
