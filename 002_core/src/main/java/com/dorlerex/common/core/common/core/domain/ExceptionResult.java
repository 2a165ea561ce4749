/*
 * Error response map: the parent constructor stores trace id, code and message, then the stack
 * text is put under stack_msg, even when it is null.
 */
package com.dorlerex.common.core.common.core.domain;

/**
 * 服务层异常结构
 *
 *
 */
public class ExceptionResult extends AjaxResult {
    public static final String STACK_MSG = "stack_msg";
    public ExceptionResult(Integer code,String message,String stack){
        super(code,message);
        this.put(STACK_MSG, stack);
    }
}
