package com.dorlerex.common.core.common.core.validator;

import java.lang.reflect.Method;
import java.util.Objects;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 *
 *  @description 枚举校验
 *
 **/
public class EnumValueValidator implements ConstraintValidator<ValidEnum,Object> {
    private static final Logger log = LoggerFactory.getLogger(EnumValueValidator.class);
    //枚举类型
    private Class<? extends Enum> enumClass;
    //枚举实现中的方法名称，根据实际的方法修改
    private static final String METHOD_NAME = "getValue";

    /**
     * 初始化
     * @param constraintAnnotation annotation instance for a given constraint declaration
     */
    @Override
    public void initialize(ValidEnum constraintAnnotation) {
        // getDeclaredMethod only finds a getValue declared on the enum class itself, so a wrong
        // annotation fails here once, not on each check.
        enumClass= constraintAnnotation.value();
        try {
            //判断这个枚举类是否有getValue方法
            enumClass.getDeclaredMethod(METHOD_NAME);
        }catch (NoSuchMethodException e){
            throw  new IllegalArgumentException("枚举必须有getvalue方法",e);
        }
    }

    /**
     * 校验
     * @param value
     * @param constraintValidatorContext
     * @return
     */
    @Override
    public boolean isValid(Object value, ConstraintValidatorContext constraintValidatorContext) {
        if (value==null) {//只需要判断不为空，是否为必填验证另外的注解
            return true;
        }
        //判断是否包含
        try {
            Enum[] enumConstants = enumClass.getEnumConstants();
            if (enumConstants == null) {
                return true;//如没有枚举对象不做校验
            }
            for (Enum e : enumClass.getEnumConstants()) {
                // The enum class itself, not the subclass of a constant with its own body, declares getValue.
                Method declaredMethod = e.getDeclaringClass().getDeclaredMethod(METHOD_NAME);
                Object obj = declaredMethod.invoke(e);
                // Types must match: a getValue of Integer 1 does not equal Long 1 or "1".
                if (Objects.equals(obj, value)) {
                    return true;
                }
            }
            return false;
        }catch (Exception e){
            // Any reflection failure counts as invalid rather than propagating.
            log.error("校验枚举类型失败， value:{}",value,e);
            return false;
        }
    }
}
