/*
 * Evaluates a Groovy script through the JSR-223 engine inside an engine command and returns the
 * script's value. Bindings are filled in this order: caller variables, then the two Spring beans
 * when present, then execution and task, so later entries replace same-named variables. In mode 1
 * with an execution, bindings the script added or changed are copied back as local transient
 * variables; any other mode only returns the result.
 */
package org.flowable.engine.impl.util.condition;

import com.elvivan.bpmn.common.utils.spring.SpringUtils;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.script.Bindings;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.flowable.common.engine.api.FlowableException;
import org.flowable.common.engine.impl.interceptor.Command;
import org.flowable.common.engine.impl.interceptor.CommandContext;
import org.flowable.engine.delegate.DelegateExecution;
import org.flowable.task.service.impl.persistence.entity.TaskEntity;
import org.springframework.beans.BeansException;

/**
 * 执行groovy脚本（节点事件脚本、人员脚本、自定义表达式）
 * mode 1：针对执行实例运行，脚本中赋值的变量写回执行实例（瞬时变量），调用方随后读取；
 * mode 2：只使用传入的变量和/或任务运行
 * 脚本中可用：全部变量、execution、task、commonScript、scriptFact
 */
public class PanguGroovyConditionCmd implements Command<Object> {

    /**
     * One engine serves every command. Each run gets fresh bindings from createBindings, so
     * variables set by one script are not seen by the next.
     */
    private static final ScriptEngine GROOVY = new ScriptEngineManager().getEngineByName("groovy");

    private static final List<String> BEAN_NAMES = List.of("commonScript", "scriptFact");

    /** 不写回执行实例的绑定名：脚本服务、execution、task 及 groovy 引擎自带的 context、out */
    private static final List<String> NOT_VARIABLES = List.of("commonScript", "scriptFact", "execution", "task", "context", "out");

    private final String script;
    private final DelegateExecution execution;
    private final Map<String, Object> variables;
    private final TaskEntity task;
    private final int mode;

    public PanguGroovyConditionCmd(String script, DelegateExecution execution, Map<String, Object> variables, TaskEntity task, int mode) {
        this.script = script;
        this.execution = execution;
        this.variables = variables;
        this.task = task;
        this.mode = mode;
    }

    @Override
    public Object execute(CommandContext commandContext) {
        Bindings bindings = GROOVY.createBindings();
        if (variables != null) {
            bindings.putAll(variables);
        }
        for (String beanName : BEAN_NAMES) {
            try {
                bindings.put(beanName, SpringUtils.getBean(beanName, Object.class));
            } catch (BeansException e) {
                // 未部署该脚本服务时脚本中不可用
            }
        }
        if (execution != null) {
            bindings.put("execution", execution);
        }
        if (task != null) {
            bindings.put("task", task);
        }
        Object result;
        try {
            result = GROOVY.eval(script, bindings);
        } catch (ScriptException e) {
            // Script errors are rethrown as FlowableException, with the original exception as the
            // cause.
            throw new FlowableException("groovy脚本执行出错: " + e.getMessage(), e);
        }
        if (mode == 1 && execution != null) {
            bindings.forEach((name, value) -> {
                // A binding is skipped only if the caller passed that name with an equal value.
                // With variables {amount=500} and the script 'amount = 600; ok = true', both
                // amount=600 and ok=true are written back.
                boolean given = variables != null && variables.containsKey(name) && Objects.equals(variables.get(name), value);
                if (!given && !NOT_VARIABLES.contains(name)) {
                    execution.setTransientVariableLocal(name, value);
                }
            });
        }
        return result;
    }
}
