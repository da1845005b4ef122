/*
 * Runs a Groovy script through the Flowable ManagementService by wrapping it, together with the
 * caller's variables, in a PanguGroovyConditionCmd, and returns the command's result.
 */
package com.elvivan.bpmn.engine.script.groovy;

import java.util.Map;

import org.flowable.engine.ManagementService;
import org.flowable.engine.impl.util.condition.PanguGroovyConditionCmd;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 执行脚本的工具类
 */
@Component("scriptFact")
public class ScriptFact {
    private static final Logger log = LoggerFactory.getLogger(ScriptFact.class);

    @Autowired
    private ManagementService managementService;


    /**
     * 执行变量脚本表达式 (自定义表达式)
     *
     * @param script    脚本内容
     * @param variables 通用变量
     * @return 执行结果，出错时为异常信息
     */
    public Object executeScript(String script, Map<String, Object> variables) {
        Object result = null;
        try {
            result = managementService.executeCommand(new PanguGroovyConditionCmd(script, null, variables, null, 2));
        } catch (Exception e) {
            // Any exception is logged with its stack trace, and its message becomes the return
            // value, so a failure looks like a script that returned that string.
            log.error(e.getMessage(), e);
            result = e.getMessage();
        }
        return result;
    }
}
