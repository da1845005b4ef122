/*
 * Constant labels for database log entries covering deployment, process start and task completion.
 */
package com.elvivan.bpmn.engine.log;

public interface DbLogTypes {

    public static final String DEPLOY = "部署流程";

    public static final String START = "启动流程";

    public static final String COMPLETE_TASK = "完成任务";

}
