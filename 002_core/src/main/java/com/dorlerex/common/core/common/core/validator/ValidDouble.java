/*
 * Field or parameter constraint checked by DoubleValueValidator. ContextTest validates a form with
 * all-null values and gets no violations, and a bad value produces this default message. message,
 * groups and payload are required members of a constraint.
 */
package com.dorlerex.common.core.common.core.validator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * 浮点数校验
 */
@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = DoubleValueValidator.class)
public @interface ValidDouble {
    String message() default "不是有效的浮点数";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
