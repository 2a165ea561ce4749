package com.dorlerex.common.core.common.core.validator;

import cn.hutool.core.convert.Convert;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

/**
 *
 *
 *  @description 浮点数校验
 *
 **/
public class DoubleValueValidator implements ConstraintValidator<ValidDouble,Object> {



    /**
     * 校验
     * @param o
     * @param constraintValidatorContext
     * @return
     */
    @Override
    public boolean isValid(Object o, ConstraintValidatorContext constraintValidatorContext) {
        if (o==null) {//只需要判断不为空，是否为必填验证另外的注解
            return true;
        }
        // Valid whenever Hutool can convert the value to a Double; its size or range is not
        // checked.
        Double res = Convert.toDouble(o);
        if (res==null){
            return false;
        }
        return true;
    }
}
