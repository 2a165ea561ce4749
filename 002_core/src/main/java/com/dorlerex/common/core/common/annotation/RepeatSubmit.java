package com.dorlerex.common.core.common.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 自定义注解，防止表单重复提交
 * @description 标记在需要防重复提交的方法上
 *
 */
@Inherited
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented // javadoc 生成文档时，是否需要加注解（注解信息是否保存于javadoc 中）
public @interface RepeatSubmit {

}
