/*
 * Returns a random UUID as 32 hex characters without hyphens, through Hutool.
 */
package com.elvivan.bpmn.common.utils;

import cn.hutool.core.util.IdUtil;

/**
 * UUID生成（不带横线，可用作BPMN元素id）
 */
public class GenerateUUIdUtils {

    public static String generateUUID() {
        return IdUtil.simpleUUID();
    }
}
