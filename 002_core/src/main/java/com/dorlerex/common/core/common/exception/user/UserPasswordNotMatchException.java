package com.dorlerex.common.core.common.exception.user;

import com.dorlerex.common.core.common.exception.BaseException;

/**
 * 用户密码不正确或不符合规范异常类
 */
public class UserPasswordNotMatchException extends BaseException
{
    private static final long serialVersionUID = 1L;

    public UserPasswordNotMatchException()
    {
        // Module "user", code "500", no message arguments, fixed default message.
        super("user", "500", null, "账号密码错误~");
    }
}
