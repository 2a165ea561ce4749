/*
 * Field or parameter constraint checked by BoolValueValidator. ContextTest validates a form with
 * all-null values and gets no violations, and a bad value produces this default message. message,
 * groups and payload are the members bean validation requires of a constraint.
 */
package com.dorlerex.common.core.common.core.validator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * 布尔值校验
 */
@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = BoolValueValidator.class)
public @interface ValidBool {
    String message() default "不是有效的布尔值";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
