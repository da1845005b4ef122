/*
 * Carries the editable properties of one user task node: name, ID, description, category,
 * priority, skip expression, a deletion flag, its approval rules and a custom property object. It
 * is a plain mutable bean: setters store what they receive without validation, and getters return
 * the stored references.
 */
package com.elvivan.bpmn.engine.vo;

import com.a1bpm.model.ExtA1UserProperty;
import com.a1bpm.model.ExtA1UserRule;

import java.util.List;

/**
 * 节点属性
 */
public class ModifyDefVO {

    /**
     * 节点名称
     */
    private String userTaskName;

    /**
     *节点id
     */
    private String userTaskId;

    /**
     * 节点描述
     */
    private String userTaskDescription;

    /**
     * 节点类型
     */
    private String userTaskCategory;

    /**
     * 节点优先级
     */
    private String userTaskPriority;

    /**
     * 节点跳过条件
     */
    private String taskSkipExpression;

    /**
     * 是否节点删除标识
     */
    private boolean deleteNodeFlag;

    /**
     * 节点审批规则
     */
    private List<ExtA1UserRule> userRules;

    /**
     * 节点自定义属性
     */
    private ExtA1UserProperty userProperty;

    public String getUserTaskName() {
        return userTaskName;
    }

    public void setUserTaskName(String userTaskName) {
        this.userTaskName = userTaskName;
    }

    public String getUserTaskDescription() {
        return userTaskDescription;
    }

    public void setUserTaskDescription(String userTaskDescription) {
        this.userTaskDescription = userTaskDescription;
    }

    public String getUserTaskCategory() {
        return userTaskCategory;
    }

    public void setUserTaskCategory(String userTaskCategory) {
        this.userTaskCategory = userTaskCategory;
    }

    /**
     * Priority is held as a string, and nothing here checks that it parses as a number.
     */
    public String getUserTaskPriority() {
        return userTaskPriority;
    }

    public void setUserTaskPriority(String userTaskPriority) {
        this.userTaskPriority = userTaskPriority;
    }

    /**
     * The skip expression is stored as raw text, and this class never evaluates it.
     */
    public String getTaskSkipExpression() {
        return taskSkipExpression;
    }

    public void setTaskSkipExpression(String taskSkipExpression) {
        this.taskSkipExpression = taskSkipExpression;
    }

    /**
     * Returns the stored list itself, so a caller that adds or removes rules changes this object's
     * state. It is null until set.
     */
    public List<ExtA1UserRule> getUserRules() {
        return userRules;
    }

    public void setUserRules(List<ExtA1UserRule> userRules) {
        this.userRules = userRules;
    }

    public String getUserTaskId() {
        return userTaskId;
    }

    public void setUserTaskId(String userTaskId) {
        this.userTaskId = userTaskId;
    }

    /**
     * Returns the same property object that was set, or null if none was.
     */
    public ExtA1UserProperty getUserProperty() {
        return userProperty;
    }

    public void setUserProperty(ExtA1UserProperty userProperty) {
        this.userProperty = userProperty;
    }

    /**
     * A primitive flag, so it reads false unless setDeleteNodeFlag(true) was called.
     */
    public boolean isDeleteNodeFlag() {
        return deleteNodeFlag;
    }

    public void setDeleteNodeFlag(boolean deleteNodeFlag) {
        this.deleteNodeFlag = deleteNodeFlag;
    }
}
