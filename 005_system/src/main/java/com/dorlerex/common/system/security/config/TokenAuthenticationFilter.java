/*
 * Authenticates each request from the token in its header. It looks the login up in Redis through
 * TokenService, refreshes its expiry if needed, and stores it as the request's Authentication. The
 * request is always passed on, so a missing or unknown token leaves the request anonymous, and
 * SecurityConfig's rules decide whether it is refused.
 */
package com.dorlerex.common.system.security.config;

import com.dorlerex.common.core.common.core.domain.model.LoginUser;
import com.dorlerex.common.core.util.SecurityUtils;
import com.dorlerex.common.core.util.StringUtils;
import com.dorlerex.common.system.service.TokenService;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * token过滤器 验证token有效性
 */
@Component
public class TokenAuthenticationFilter extends OncePerRequestFilter
{
    /**
     * Does the Redis lookup and expiry refresh for each request.
     */
    @Autowired
    private TokenService tokenService;

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws ServletException, IOException
    {
        // Null when the header is missing or empty, or when Redis holds no entry for the token.
        LoginUser loginUser = tokenService.getLoginUser(request);
        // An Authentication already in the context is never replaced.
        if (StringUtils.isNotNull(loginUser) && StringUtils.isNull(SecurityUtils.getAuthentication()))
        {
            // Runs before the login is used, so a login close to expiring has its Redis entry
            // extended on this request.
            tokenService.verifyToken(loginUser);
            // Credentials stay null because the token has already been checked; access decisions
            // use the authorities from the stored login.
            UsernamePasswordAuthenticationToken authenticationToken = new UsernamePasswordAuthenticationToken(loginUser, null, loginUser.getAuthorities());
            SecurityContextHolder.getContext().setAuthentication(authenticationToken);
        }
        // Runs in every case, so URLs opened in SecurityConfig work without a token.
        chain.doFilter(request, response);
    }
}
