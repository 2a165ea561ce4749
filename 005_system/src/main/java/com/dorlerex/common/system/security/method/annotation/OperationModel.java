/*
 * Class-level annotation naming a module. SecurityMethodAspect uses its value whenever a method's
 * SecurityMethod leaves operationModel blank.
 */
package com.dorlerex.common.system.security.method.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记类所属的操作模块
 *
 */

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Documented
public @interface OperationModel
{

    String value();
}
