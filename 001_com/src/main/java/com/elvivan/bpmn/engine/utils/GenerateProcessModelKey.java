/*
 * Builds a process model key of the form prefix_bpmn_<id>, where the id is a fresh MyBatis-Plus
 * IdWorker string. When an existing key is given, its first two underscore-separated parts are
 * reused.
 */
package com.elvivan.bpmn.engine.utils;

import com.baomidou.mybatisplus.core.toolkit.IdWorker;

import org.apache.commons.lang3.StringUtils;

/**
 * Generate Process Model Key
 *
 */
public final class GenerateProcessModelKey {

    private GenerateProcessModelKey() {
    }

    private static final String PROCESS_MODEL_KEY = "bpmn";


    /**
     * generate Process Model Key
     * 流程模型key生成规则、、流程模型创建策略
     */
    public static String generateModelKey(String pre, String modelKey) {
        StringBuilder result = new StringBuilder();
        // With pre "order" and a blank key the result is order_bpmn_<id>. "order_bpmn" gives
        // order_bpmn_<id>, and so does "order_bpmn_12", whose third part is dropped. A key with
        // one part, or with four or more, adds nothing, so the result is only the id.
        if (StringUtils.isNotBlank(modelKey)) {
            String[] split = modelKey.split("_");
            if (split.length == 2) {
                result.append(modelKey).append("_");
            } else if (split.length == 3) {
                result.append(split[0]).append("_").append(split[1]).append("_");
            }
        } else {
            result.append(pre).append("_").append(PROCESS_MODEL_KEY).append("_");
        }
        return result.append(IdWorker.getIdStr()).toString();
    }


    public static void main(String[] args) {
        System.out.println(generateModelKey("order", null));
        System.out.println(generateModelKey("order", "order_bpmn"));
        System.out.println(generateModelKey("order", "order_bpmn_0"));
        System.out.println(generateModelKey("order", "order_bpmn_12"));
    }
}
