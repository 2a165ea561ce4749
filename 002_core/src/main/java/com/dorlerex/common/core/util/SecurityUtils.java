/*
 * Reads the current user from Spring Security's thread-bound context.
 */
package com.dorlerex.common.core.util;

import com.dorlerex.common.core.common.core.domain.model.LoginUser;
import com.dorlerex.common.core.common.exception.ServiceException;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * 安全服务工具类
 */
public class SecurityUtils {
    /**
     * 获取Authentication
     */
    public static Authentication getAuthentication() {
        return SecurityContextHolder.getContext().getAuthentication();
    }

    /**
     * 获取用户，未登录时抛出异常
     */
    public static LoginUser getLoginUser() {
        try {
            // Any failure is rethrown as ServiceException, whether the authentication is null or
            // the principal is not a LoginUser. Callers therefore see one exception type instead
            // of NullPointerException or ClassCastException.
            return (LoginUser) getAuthentication().getPrincipal();
        } catch (Exception e) {
            throw new ServiceException("获取用户信息异常", e);
        }
    }

    /**
     * 获取用户账户
     */
    public static String getUsername() {
        return getLoginUser().getUsername();
    }
}
