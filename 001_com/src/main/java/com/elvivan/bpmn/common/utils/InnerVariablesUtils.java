/*
 * Builds a new map of the built-in variables for one task action.
 */
package com.elvivan.bpmn.common.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 流程内置变量（当前操作人、任务等），供引擎内部读取
 */
public class InnerVariablesUtils {

    public static Map<String, Object> generateInnerVariables(String taskId, String activityId, String opinion, String userId,
                                                             String userName, String priority, String taskTitle, String action) {
        Map<String, Object> innerVariables = new HashMap<>();
        innerVariables.put("taskId", taskId);
        innerVariables.put("activityId", activityId);
        innerVariables.put("opinion", opinion);
        // userId goes under both currentUser and currentUserId, so code reading either key sees
        // the same value.
        innerVariables.put("currentUser", userId);
        innerVariables.put("currentUserId", userId);
        innerVariables.put("currentUserName", userName);
        innerVariables.put("priority", priority);
        innerVariables.put("taskTitle", taskTitle);
        // The action argument is exposed as operateType. Null arguments are stored as null values
        // because HashMap allows them.
        innerVariables.put("operateType", action);
        return innerVariables;
    }
}
