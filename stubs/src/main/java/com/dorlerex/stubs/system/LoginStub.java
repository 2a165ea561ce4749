package com.dorlerex.stubs.system;

import com.dorlerex.common.core.common.core.domain.model.LoginUser;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.dubbo.rpc.RpcContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * Stand-in for the platform's sign-in: {@code POST /login} with {"username":..,"permissions":[..]} stores
 * a LoginUser under {@code login_tokens:<token>} in Redis for 30 minutes, through the default
 * {@code redisTemplate} the program reads it with, and answers the token.
 */
@RestController
public class LoginStub {
    private static final long MINUTES = 30;

    @Autowired
    private RedisTemplate<Object, Object> redisTemplate;

    @PostMapping("/login")
    public String login(@RequestBody LoginUser user) {
        user.setToken(UUID.randomUUID().toString());
        user.setExpireTime(System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(MINUTES));
        redisTemplate.opsForValue().set("login_tokens:" + user.getToken(), user, MINUTES, TimeUnit.MINUTES);
        return user.getToken();
    }

    /** The user whose token the Dubbo caller attached, or null. Read off the invocation: Dubbo keeps "token" out of the context. */
    String currentUser() {
        String token = RpcContext.getServiceContext().getInvocation().getAttachment("token");
        Object user = token == null ? null : redisTemplate.opsForValue().get("login_tokens:" + token);
        return user instanceof LoginUser ? ((LoginUser) user).getUsername() : null;
    }
}
