/*
 * Stores the bean factory in a static field during Spring's factory post-processing, so static
 * code can look up beans.
 */
package com.elvivan.bpmn.common.utils.spring;

import java.util.Map;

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
     * Null until Spring calls postProcessBeanFactory, so any lookup before that throws
     * NullPointerException.
     */
    private static ConfigurableListableBeanFactory beanFactory;

    @Override
    public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
        SpringUtils.beanFactory = beanFactory;
    }

    /**
     * Throws a BeansException when no bean, or more than one bean, matches the type.
     */
    public static <T> T getBean(Class<T> clz) throws BeansException {
        return beanFactory.getBean(clz);
    }

    public static <T> T getBean(String name, Class<T> clz) throws BeansException {
        return beanFactory.getBean(name, clz);
    }

    public static <T> Map<String, T> getBeansOfType(Class<T> clz) throws BeansException {
        return beanFactory.getBeansOfType(clz);
    }
}
