/*
 * Delegates isEmpty to StringUtils: true for null and for the empty string.
 */
package com.elvivan.bpmn.common.utils;

/**
 * 字符串工具类
 */
public class StringUtil {

    public static boolean isEmpty(String str) {
        return StringUtils.isEmpty(str);
    }
}
