/*
 * Returns the current time as a new Date, and formats a Date as yyyy-MM-dd HH:mm:ss text through
 * Hutool.
 */
package com.elvivan.bpmn.common.utils;

import cn.hutool.core.date.DateUtil;

import java.util.Date;

/**
 * 时间工具类
 */
public class DateUtils {

    public static final String YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";

    public static Date getCurrentDate() {
        return new Date();
    }

    public static String formatDate(Date date) {
        return DateUtil.format(date, YYYY_MM_DD_HH_MM_SS);
    }
}
