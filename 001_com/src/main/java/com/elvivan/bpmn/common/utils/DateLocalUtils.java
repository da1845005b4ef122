/*
 * Delegates to DateUtils.getCurrentDate, which returns a new Date for the current instant.
 */
package com.elvivan.bpmn.common.utils;

import java.util.Date;

/**
 * 时间工具类
 */
public class DateLocalUtils {

    public static Date getNowDate() {
        return DateUtils.getCurrentDate();
    }
}
