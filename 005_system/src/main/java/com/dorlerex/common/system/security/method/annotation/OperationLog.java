package com.dorlerex.common.system.security.method.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 操作日志注解
 *
 */

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@Documented
@Inherited
public @interface OperationLog
{

    /**
     * 对应操作实体
     *
     * @return 操作实体
     */
    String operationModel() default "";

    /**
     * 操作名称
     * */
    String operationName() default "";

    /**
     * 用于标明是否保存请求数据的标记，默认保存
     * @return 是否
     */
    boolean isSaveRequestData() default true;

    /**
     * 用于标明是否保存响应数据的标记，默认保存
     * @return 是否
     */
    boolean isSaveResponseData() default true;

}
