/*
 * Abstract base for pool handling, where subclasses decide what a task plus a front-end action
 * resolves to, and getAgreeResult turns the action string into a numeric verdict.
 */
package com.elvivan.bpmn.bpmplugin.service.pool;

import java.util.Map;

import org.flowable.task.api.Task;

/**
 * 任务池管理
 */
public abstract class BpmPoolManger {

    /**
     * 从任务池中获取任务
     *
     * @param task
     * @param action
     * @return
     */
    public abstract Map<String, String> fetchTaskFromPool(Task task, String action);

    /**
     * 前端action转为结果
     *
     * @param action 前端动作
     * @return
     */
    public int getAgreeResult(String action) {
        // Only "pass" and "agree" give 1, and "unPass" or any other string gives 0.
        int agreeResult = 0;
        // A switch on a String throws NullPointerException when action is null.
        switch (action) {
            case "pass":
                agreeResult = 1;
                break;
            case "agree":
                agreeResult = 1;
                break;
            case "unPass":
                agreeResult = 0;
                break;
            default:
                break;
        }
        return agreeResult;
    }
}
