package com.dorlerex.common.core.common.core.domain.model;

/**
 * 用户注册对象
 * 
 *
 */
public class RegisterBody extends LoginBody
{

}
