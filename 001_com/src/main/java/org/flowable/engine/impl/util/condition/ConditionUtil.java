/*
 * Decides whether BPMN sequence-flow and event conditions hold. It takes the condition text from a
 * per-definition override when the process-definition info cache is on, or from the model
 * otherwise, turns &lt; and &gt; back into < and > unless the text contains a CDATA marker, and
 * evaluates it as JavaScript against the execution's variables. searchNode resolves the text the
 * same way but parses it as a JUEL expression and returns its tree nodes instead of evaluating it.
 * getActiveValue holds the override rule both paths share.
 */
package org.flowable.engine.impl.util.condition;

import cn.hutool.core.util.StrUtil;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.elvivan.bpmn.common.utils.TemplateUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import javax.script.SimpleBindings;

import org.apache.commons.lang3.StringUtils;
import org.flowable.bpmn.model.SequenceFlow;
import org.flowable.common.engine.api.FlowableException;
import org.flowable.common.engine.api.delegate.Expression;
import org.flowable.common.engine.impl.de.odysseus.el.ExpressionFactoryImpl;
import org.flowable.common.engine.impl.de.odysseus.el.tree.Node;
import org.flowable.common.engine.impl.de.odysseus.el.tree.RecursivelyNode;
import org.flowable.common.engine.impl.javax.el.ValueExpression;
import org.flowable.engine.DynamicBpmnConstants;
import org.flowable.engine.delegate.DelegateExecution;
import org.flowable.engine.impl.context.BpmnOverrideContext;
import org.flowable.engine.impl.el.JuelExpression;
import org.flowable.engine.impl.util.CommandContextUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 连线条件处理工具
 *
 */
public class ConditionUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(ConditionUtil.class);

    /**
     * Each thread gets its own lazily created engine, so concurrent evaluations never share one
     * engine instance; getEngineByName yields null when no JavaScript engine is installed, and the
     * first eval would then fail.
     */
    private static final ThreadLocal<ScriptEngine> JS = ThreadLocal.withInitial(() -> new ScriptEngineManager().getEngineByName("JavaScript"));

    /**
     * 解析条件表达式中的节点
     */
    public static List<Node> searchNode(SequenceFlow sequenceFlow, DelegateExecution execution) {
        String conditionExpression = null;
        // Overrides are consulted only with the info cache enabled; otherwise the model's
        // condition is used as is.
        if (CommandContextUtil.getProcessEngineConfiguration().isEnableProcessDefinitionInfoCache()) {
            ObjectNode elementProperties = BpmnOverrideContext.getBpmnOverrideElementProperties(sequenceFlow.getId(), execution.getProcessDefinitionId());
            conditionExpression = getActiveValue(sequenceFlow.getConditionExpression(), DynamicBpmnConstants.SEQUENCE_FLOW_CONDITION, elementProperties);
        } else {
            conditionExpression = sequenceFlow.getConditionExpression();
        }
        if (StringUtils.isNotEmpty(conditionExpression)) {
            // Text holding a CDATA marker is left untouched; otherwise "a &lt; b" becomes "a < b".
            // These patterns contain no regex metacharacters, so replaceAll acts as a literal
            // replace.
            if (!conditionExpression.contains("<![CDATA[")) {
                conditionExpression = conditionExpression.replaceAll("&lt;", "<");
                conditionExpression = conditionExpression.replaceAll("&gt;", ">");
            }
            // Returns null both for an empty condition and for any expression that is not a
            // JuelExpression.
            Expression expression = CommandContextUtil.getProcessEngineConfiguration().getExpressionManager().createExpression(conditionExpression);
            if (expression instanceof JuelExpression) {
                JuelExpression juelExpression = (JuelExpression) expression;
                // Re-parses the raw text with a fresh factory under the execution's EL context to
                // obtain a ValueExpression whose node tree RecursivelyNode can walk.
                ValueExpression valueExpression = new ExpressionFactoryImpl().createValueExpression(CommandContextUtil.getProcessEngineConfiguration().getExpressionManager().getElContext(execution), juelExpression.getExpressionText(), Object.class);
                return RecursivelyNode.search(valueExpression);
            }
        }
        return null;
    }


    /**
     * 判断连线条件是否成立，无条件时视为成立
     */
    public static boolean hasTrueCondition(SequenceFlow sequenceFlow, DelegateExecution execution) {
        String conditionExpression = null;
        if (CommandContextUtil.getProcessEngineConfiguration().isEnableProcessDefinitionInfoCache()) {
            ObjectNode elementProperties = BpmnOverrideContext.getBpmnOverrideElementProperties(sequenceFlow.getId(), execution.getProcessDefinitionId());
            conditionExpression = getActiveValue(sequenceFlow.getConditionExpression(), DynamicBpmnConstants.SEQUENCE_FLOW_CONDITION, elementProperties);
        } else {
            conditionExpression = sequenceFlow.getConditionExpression();
        }

        return hasTrueCondition(sequenceFlow.getId(), conditionExpression, sequenceFlow.getConditionLanguage(), execution);
    }


    /**
     * 判断条件是否成立（条件事件、边界条件事件调用），无条件时视为成立
     */
    public static boolean hasTrueCondition(String elementId, String conditionExpression, String conditionLanguage, DelegateExecution execution) {
        // A missing or empty condition counts as satisfied, so unconditional flows are always
        // taken.
        if (StringUtils.isEmpty(conditionExpression)) {
            return true;
        }

        try {
            if (!conditionExpression.contains("<![CDATA[")) {
                conditionExpression = conditionExpression.replaceAll("&lt;", "<");
                conditionExpression = conditionExpression.replaceAll("&gt;", ">");
            }
            return executionScript(conditionExpression, execution.getVariables());
        } catch (Exception e) {
            // Any failure, script errors included, is logged and rethrown as FlowableException, so
            // a broken condition stops the flow instead of counting as false.
            LOGGER.error(e.getMessage());
            throw new FlowableException(e.getMessage(), e);
        }
    }


    /**
     * 执行表达式
     *
     * @param conditionExpression 可以是表达式 也可以是就是条件  例如 a>b ， cus += 1 ; 条件 1 00000
     * @param variables           流程变量
     * @throws ScriptException
     */
    public static boolean executionScript(String conditionExpression, Map<String, Object> variables) throws ScriptException {
        // 变量值不拼进脚本：${变量} 只去掉包裹，由脚本引擎从绑定的变量中读取
        String resolveExpression = TemplateUtils.processTemplate(conditionExpression, Collections.emptyMap());
        LOGGER.info("表达式:{},解析结果为:{}", conditionExpression, resolveExpression);
        // Variables are passed as bindings, so names in a condition such as a>b are read straight
        // from the process variables.
        Object eval = JS.get().eval(resolveExpression, new SimpleBindings(variables));
        // A NaN result, for example arithmetic on a variable the bindings lack, is mapped to
        // false.
        if ("NaN".equals(StrUtil.toString(eval))) {
            eval = false;
        }
        // Only a Boolean true passes: with a=3 and b=2, "a>b" gives true, whereas a numeric 1 or
        // the string "true" gives false.
        return Boolean.TRUE.equals(eval);
    }

    /**
     * An absent property keeps the original value, a JSON null clears it to null (which
     * hasTrueCondition then treats as satisfied), and any other node is used through asText.
     */
    protected static String getActiveValue(String originalValue, String propertyName, ObjectNode elementProperties) {
        String activeValue = originalValue;
        if (elementProperties != null) {
            JsonNode overrideValueNode = elementProperties.get(propertyName);
            if (overrideValueNode != null) {
                if (overrideValueNode.isNull()) {
                    // value has been cleared
                    activeValue = null;
                } else {
                    activeValue = overrideValueNode.asText();
                }
            }
        }
        return activeValue;
    }


}
