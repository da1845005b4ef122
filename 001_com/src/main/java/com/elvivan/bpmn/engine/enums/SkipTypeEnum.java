/*
 * Reasons a task was skipped. EventHandlerUtils casts a task's skipType variable to this type and
 * passes it to the skip callback, and it raises no creation callback for such a task.
 */
package com.elvivan.bpmn.engine.enums;

public enum SkipTypeEnum {

        SKIP_FIRST_NODE("skipFirstNode","跳过第一个节点"),SIMULATION("simulation","流程测试自动通过"),
        SKIP_EXPRESSION("skipExpression","任务表达式跳过"),AUTO_PASS("autoPass","自动通过"),
        SKIP_PRE_SAME_USER("skipPreSameUser","节点处理人与上一步处理人一致，直接跳过"),
        SKIP_EXECUTOR_EMPTY("skipExecutorEmpty","处理人为空，跳过执行");

        private String code;
        private String msg;

        SkipTypeEnum(String code,String msg){
            this.code=code;
            this.msg=msg;
        }


        public String getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }
}
