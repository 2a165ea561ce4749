/*
 * Builds the single Spring Security filter chain for a stateless, token-based API. Open URLs are
 * gathered from every SecurityConfigService bean and permitted without login, and every other
 * request must be authenticated. The token filter places the login in the security context before
 * authorization runs. Unauthenticated requests get a JSON 401 body instead of a redirect or login
 * page.
 */
package com.dorlerex.common.system.security.config;

import com.alibaba.fastjson2.JSON;
import com.dorlerex.common.core.common.core.domain.AjaxResult;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.annotation.method.configuration.EnableGlobalMethodSecurity;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;

/**
 * spring security配置：token登录，SecurityConfigService 中的地址不需要登录
 */
@Configuration
@EnableGlobalMethodSecurity(prePostEnabled = true)
public class SecurityConfig
{
    /**
     * Reads the login from the request token and must run before authorization decides on the
     * request.
     */
    @Autowired
    private TokenAuthenticationFilter tokenAuthenticationFilter;

    /**
     * With required = false and no provider beans, Spring leaves the initializer in place, so the
     * forEach below works on an empty list.
     */
    @Autowired(required = false)
    private List<SecurityConfigService> securityConfigServices = new ArrayList<>();

    @Bean
    public SecurityFilterChain securityFilterChain(HttpSecurity httpSecurity) throws Exception
    {
        // URLs from all providers are merged into one list, so any provider can open a path for
        // everyone.
        List<String> noLoginUrls = new ArrayList<>();
        securityConfigServices.forEach(service -> noLoginUrls.addAll(service.noLoginUrl()));
        // CSRF protection is off because the login comes from the Authorization header, not from a
        // session cookie.
        httpSecurity.csrf().disable()
                // 认证失败
                .exceptionHandling().authenticationEntryPoint((request, response, e) -> {
                    // Status and body code are both 401; clients and tests read either one, and
                    // the body also names the refused URI.
                    response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                    response.setContentType("application/json;charset=utf-8");
                    response.getWriter().print(JSON.toJSONString(AjaxResult.error(HttpServletResponse.SC_UNAUTHORIZED, "认证失败，无法访问系统资源：" + request.getRequestURI())));
                }).and()
                // 基于token，不需要session
                .sessionManagement().sessionCreationPolicy(SessionCreationPolicy.STATELESS).and()
                .authorizeRequests()
                .antMatchers(noLoginUrls.toArray(new String[0])).permitAll()
                .anyRequest().authenticated().and()
                .addFilterBefore(tokenAuthenticationFilter, UsernamePasswordAuthenticationFilter.class);
        return httpSecurity.build();
    }
}
