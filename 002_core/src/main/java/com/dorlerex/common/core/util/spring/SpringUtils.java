/*
 * Gives static bean lookup to code that Spring does not manage. While the context refreshes,
 * Spring calls postProcessBeanFactory, which stores the factory in a static field. Both getBean
 * methods return null instead of throwing when that field is not yet set or no matching bean
 * exists.
 */
package com.dorlerex.common.core.util.spring;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.stereotype.Component;

/**
 * spring工具类 方便在非spring管理环境中获取bean
 */
@Component
public final class SpringUtils implements BeanFactoryPostProcessor {
    /**
     * Spring应用上下文环境
     */
    private static ConfigurableListableBeanFactory beanFactory;

    @Override
    public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
        SpringUtils.beanFactory = beanFactory;
    }

    /**
     * 获取对象，没有上下文或没有该对象时返回null
     */
    @SuppressWarnings("unchecked")
    public static <T> T getBean(String name) {
        // containsBean is checked first so that an unknown name yields null; getBean may still
        // create the bean on first access.
        if (beanFactory == null || !beanFactory.containsBean(name)) {
            return null;
        }
        return (T) beanFactory.getBean(name);
    }

    /**
     * 获取类型为requiredType的对象，没有上下文或没有该对象时返回null
     */
    public static <T> T getBean(Class<T> clz) {
        if (beanFactory == null) {
            return null;
        }
        // getIfAvailable returns null when no bean of the type exists, but throws when several
        // candidates match and none is primary.
        return beanFactory.getBeanProvider(clz).getIfAvailable();
    }
}
