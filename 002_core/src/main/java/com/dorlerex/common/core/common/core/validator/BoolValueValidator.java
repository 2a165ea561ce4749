package com.dorlerex.common.core.common.core.validator;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.util.BooleanUtil;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 *
 *  @description 布尔值校验
 *
 **/
public class BoolValueValidator implements ConstraintValidator<ValidBool,Object> {
    private static final Logger log = LoggerFactory.getLogger(BoolValueValidator.class);


    /**
     * 初始化
     * @param constraintAnnotation annotation instance for a given constraint declaration
     */
    @Override
    public void initialize(ValidBool constraintAnnotation) {
        ConstraintValidator.super.initialize(constraintAnnotation);
    }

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
        // Anything Hutool cannot read as a Boolean (true/false, yes/no, 1/0, on/off ...) is
        // invalid. The result itself is not checked, so false is as valid as true.
        Boolean res = BooleanUtil.toBooleanObject(Convert.toStr(o));
        if (res==null){
            return false;
        }
        return true;
    }
}
