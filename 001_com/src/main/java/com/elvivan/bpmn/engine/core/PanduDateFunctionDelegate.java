/*
 * Registers a function for engine expressions under prefix and local name panguDate.
 * functionMethod looks the static method up reflectively by name, so renaming that method breaks
 * the lookup.
 */
package com.elvivan.bpmn.engine.core;

import cn.hutool.core.util.ReflectUtil;
import com.elvivan.bpmn.common.utils.DateUtils;

import java.lang.reflect.Method;
import java.util.Date;

import org.flowable.common.engine.api.delegate.FlowableFunctionDelegate;

public class PanduDateFunctionDelegate implements FlowableFunctionDelegate {
    @Override
    public String prefix() {
        return "panguDate" ;
    }

    @Override
    public String localName() {
        return "panguDate";
    }

    @Override
    public Method functionMethod() {
        return ReflectUtil.getMethod(PanduDateFunctionDelegate.class, "panguDate");
    }

    /**
     * 当前时间，表达式中写作 ${panguDate:panguDate()}
     */
    public static Date panguDate() {
        return DateUtils.getCurrentDate();
    }
}
