/*
 * Returns the next MyBatis-Plus IdWorker id as a decimal string.
 */
package com.elvivan.bpmn.common.utils;

import com.baomidou.mybatisplus.core.toolkit.IdWorker;

/**
 * 雪花算法id
 */
public class SnowflakeIdWorkerUtils {

    public static String getNextId() {
        return IdWorker.getIdStr();
    }
}
