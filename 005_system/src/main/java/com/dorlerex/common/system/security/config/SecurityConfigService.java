/*
 * Supplies the URL paths that the system lets through without login.
 */
package com.dorlerex.common.system.security.config;

import java.util.List;

/**
 * 系统不需要登录的url地址
 */
public interface SecurityConfigService
{
    List<String> noLoginUrl();
}
