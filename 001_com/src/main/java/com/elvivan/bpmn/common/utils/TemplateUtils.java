/*
 * Replaces each ${...} placeholder with the variable named by its trimmed content, or with the
 * bare content when no non-null value is found.
 */
package com.elvivan.bpmn.common.utils;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表达式模板解析：${变量} 替换为变量值，其余 ${表达式} 去掉包裹留给脚本引擎计算
 */
public class TemplateUtils {

    /**
     * The reluctant match ends at the first closing brace; DOTALL lets the content span line
     * breaks.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{(.*?)}", Pattern.DOTALL);

    public static String processTemplate(String template, Map<String, Object> variables) {
        Matcher matcher = PLACEHOLDER.matcher(template);
        StringBuilder sb = new StringBuilder();
        while (matcher.find()) {
            String content = matcher.group(1).trim();
            Object value = variables.get(content);
            // quoteReplacement keeps $ and backslashes in values literal. With a=5, ${ a } becomes
            // 5, while ${x+1} becomes x+1.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(value != null ? value.toString() : content));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }
}
