/*
 * Copies the caller's login token onto each outgoing Dubbo call as the "token" attachment, so that
 * the provider side can look the user up again. It is active for the consumer group. When there is
 * no user or no token, the call passes through with nothing attached.
 */
package com.dorlerex.common.system.filters;

import cn.hutool.core.util.StrUtil;

import com.dorlerex.common.core.common.core.domain.model.LoginUser;
import com.dorlerex.common.core.util.SecurityUtils;

import org.apache.dubbo.common.extension.Activate;
import org.apache.dubbo.rpc.Filter;
import org.apache.dubbo.rpc.Invocation;
import org.apache.dubbo.rpc.Invoker;
import org.apache.dubbo.rpc.Result;
import org.apache.dubbo.rpc.RpcContext;
import org.apache.dubbo.rpc.RpcException;

/**
 * 设置用户token
 */
@Activate(group = "consumer")
public class DorlerexDubboConsumerFilter implements Filter
{

    @Override
    public Result invoke(Invoker<?> invoker, Invocation invocation) throws RpcException
    {
        LoginUser loginUser = null;
        try
        {
            // Lookup failures are swallowed, so calls made without a logged-in user still go
            // ahead, just without a token.
            loginUser = SecurityUtils.getLoginUser();
        }
        catch (RuntimeException ignored)
        {
        }
        if (null != loginUser)
        {
            String token = loginUser.getToken();
            if (StrUtil.isNotBlank(token))
            {
                RpcContext.getContext().setAttachment("token", token);
            }
        }
        return invoker.invoke(invocation);
    }

}
