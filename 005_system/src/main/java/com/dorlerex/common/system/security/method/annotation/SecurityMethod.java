package com.dorlerex.common.system.security.method.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 根据方法名称验证权限
 *
 */

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@Documented
public @interface SecurityMethod
{

    /**
     * 操作模块
     * */
    String operationModel() default "";
    /**
     * 唯一标志
     * */
    String operationKey() default "";

    /**
     * 操作名称
     * */
    String operationName();

    /**
     * 用于标明是否保存请求数据的标记，默认不保存
     * @return 是否
     */
    boolean isSaveRequestData() default false;

    /**
     * 用于标明是否保存响应数据的标记，默认不保存
     * @return 是否
     */
    boolean isSaveResponseData() default false;
}
