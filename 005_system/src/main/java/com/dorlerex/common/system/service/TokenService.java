/*
 * Keeps logins in Redis under a key built from the token. getLoginUser extracts the token from the
 * Authorization header and reads the stored login. verifyToken writes the login back with a new
 * expiry when little time is left. Both use the same key format, so an entry written by one is
 * found by the other.
 */
package com.dorlerex.common.system.service;

import com.dorlerex.common.core.common.core.domain.model.LoginUser;
import com.dorlerex.common.core.util.StringUtils;

import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;

/**
 * token验证处理，登录信息保存在redis的 login_tokens:token 下
 */
@Component
public class TokenService
{
    /**
     * A stored login's key is this prefix followed by the token.
     */
    public static final String LOGIN_TOKEN_KEY = "login_tokens:";

    public static final String TOKEN_PREFIX = "Bearer ";

    /**
     * The expiry arithmetic below is done in milliseconds.
     */
    private static final long MILLIS_MINUTE = 60 * 1000L;

    /**
     * Expiry threshold: a login with this much time or less left is refreshed.
     */
    private static final long MILLIS_MINUTE_TWENTY = 20 * MILLIS_MINUTE;

    /**
     * 令牌有效期（分钟）
     */
    @Value("${token.expireTime:30}")
    private int expireTime;

    /**
     * Stores and reads LoginUser objects, so the template's serializer must handle that type.
     */
    @Resource(name = "redisTemplate")
    private RedisTemplate<Object, Object> redisTemplate;

    /**
     * 获取用户身份信息
     */
    public LoginUser getLoginUser(HttpServletRequest request)
    {
        // The raw header value is used as the token when it does not start with the prefix.
        String token = request.getHeader("Authorization");
        if (StringUtils.startsWith(token, TOKEN_PREFIX))
        {
            token = token.substring(TOKEN_PREFIX.length());
        }
        if (StringUtils.isNotEmpty(token))
        {
            // Returns null once Redis has dropped the key after its TTL.
            return (LoginUser) redisTemplate.opsForValue().get(LOGIN_TOKEN_KEY + token);
        }
        return null;
    }

    /**
     * 验证令牌有效期，相差不足20分钟，自动刷新缓存
     */
    public void verifyToken(LoginUser loginUser)
    {
        // With the default 30 minutes, a login 5 minutes from expiry is refreshed, because 5 ≤ 20,
        // while one 50 minutes from expiry is left unchanged.
        if (loginUser.getExpireTime() - System.currentTimeMillis() <= MILLIS_MINUTE_TWENTY)
        {
            // int minutes times a long constant gives long arithmetic: 30 × 60000 = 1800000 ms
            // from now.
            loginUser.setExpireTime(System.currentTimeMillis() + expireTime * MILLIS_MINUTE);
            // The TTL in Redis matches the new expiry, so the entry disappears exactly when the
            // login is no longer valid.
            redisTemplate.opsForValue().set(LOGIN_TOKEN_KEY + loginUser.getToken(), loginUser, expireTime, TimeUnit.MINUTES);
        }
    }
}
