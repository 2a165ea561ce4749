/*
 * Restores the calling user on the provider side of a Dubbo call. The "token" attachment set by
 * the consumer filter is added to the login-token key prefix to load the cached LoginUser from
 * Redis. That user is verified and placed in the Spring Security context for the duration of the
 * invocation. When the token is blank, no user is cached, or an authentication already exists, the
 * call proceeds with the context untouched.
 */
package com.dorlerex.common.system.filters;

import cn.hutool.core.util.StrUtil;

import com.dorlerex.common.core.common.core.domain.model.LoginUser;
import com.dorlerex.common.core.util.SecurityUtils;
import com.dorlerex.common.core.util.StringUtils;
import com.dorlerex.common.core.util.spring.SpringUtils;
import com.dorlerex.common.system.service.TokenService;

import org.apache.dubbo.common.extension.Activate;
import org.apache.dubbo.rpc.Filter;
import org.apache.dubbo.rpc.Invocation;
import org.apache.dubbo.rpc.Invoker;
import org.apache.dubbo.rpc.Result;
import org.apache.dubbo.rpc.RpcException;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * 设置用户
 */
@Activate(group = "provider")
public class DorlerexDubboProviderFilter implements Filter
{
    @Override
    public Result invoke(Invoker<?> invoker, Invocation invocation) throws RpcException
    {
        String token = invocation.getAttachment("token");
        if (StrUtil.isNotBlank(token))
        {
            RedisTemplate<String, Object> redisTemplate = SpringUtils.getBean("redisTemplate");
            LoginUser loginUser = (LoginUser) redisTemplate.opsForValue().get(TokenService.LOGIN_TOKEN_KEY + token);
            // An authentication that already exists is left in place and is not cleared
            // afterwards; only a context this filter set is removed.
            if (StringUtils.isNotNull(loginUser) && StringUtils.isNull(SecurityUtils.getAuthentication()))
            {
                TokenService tokenService = SpringUtils.getBean(TokenService.class);
                tokenService.verifyToken(loginUser);
                UsernamePasswordAuthenticationToken authenticationToken = new UsernamePasswordAuthenticationToken(loginUser, null, loginUser.getAuthorities());
                SecurityContextHolder.getContext().setAuthentication(authenticationToken);
                // Clearing in finally keeps the user from carrying over to later work on the same
                // thread, even when the invocation throws.
                try { return invoker.invoke(invocation); }
                finally { SecurityContextHolder.clearContext(); }
            }
        }
        return invoker.invoke(invocation);
    }

}
