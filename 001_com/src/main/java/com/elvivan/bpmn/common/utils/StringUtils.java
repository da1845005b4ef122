/*
 * Wraps commons-lang3 isEmpty: null and the empty string count as empty, but a single space does
 * not.
 */
package com.elvivan.bpmn.common.utils;

/**
 * 字符串工具类
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        return org.apache.commons.lang3.StringUtils.isEmpty(str);
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }
}
