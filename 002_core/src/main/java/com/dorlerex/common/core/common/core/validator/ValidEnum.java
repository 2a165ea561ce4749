/*
 * Field or parameter constraint checked by EnumValueValidator against the enum class given as
 * value. ContextTest validates a form with all-null values and gets no violations, and a value
 * outside the enum produces this default message. message, groups and payload are required members
 * of a constraint.
 */
package com.dorlerex.common.core.common.core.validator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * 枚举校验
 */
@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = EnumValueValidator.class)
public @interface ValidEnum {
    /**
     * 枚举类型，需有getValue方法
     */
    Class<? extends Enum> value();

    String message() default "不是有效的枚举值";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
