/*
 * Stand-in for the product's user centre (outside system): reads usercentre-stub.json and answers
 * the lookups, filters and paging the stand-in adapters of this package need.
 */
package com.elvivan.bpmn.stubs.usercentre;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elvivan.bpmn.common.page.PageList;
import com.elvivan.bpmn.common.page.PageVo;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

import org.apache.commons.lang3.StringUtils;
import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Component;

@Component
public class UserCentreData {

    private final JSONObject data;

    public UserCentreData() throws IOException {
        try (InputStream in = new ClassPathResource("usercentre-stub.json").getInputStream()) {
            data = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** 表 table 的行 */
    public List<JSONObject> rows(String table) {
        return data.getJSONArray(table).toJavaList(JSONObject.class);
    }

    /** id 为 id 的行，没有则 null */
    public JSONObject row(String table, String id) {
        return rows(table).stream().filter(r -> StringUtils.equals(id, r.getString("id"))).findFirst().orElse(null);
    }

    /** 按查询对象中非空的字符串字段过滤（包含匹配），每次返回新对象 */
    public <T> List<T> find(String table, Object query, Class<T> type) {
        JSONObject q = query == null ? new JSONObject() : (JSONObject) JSON.toJSON(query);
        Predicate<JSONObject> matches = r -> q.entrySet().stream()
                .filter(e -> e.getValue() instanceof String s && !s.isEmpty())
                .allMatch(e -> StringUtils.contains(r.getString(e.getKey()), (String) e.getValue()));
        return rows(table).stream().filter(matches).map(r -> r.toJavaObject(type)).toList();
    }

    public <T> PageList<T> page(String table, Object query, Class<T> type, PageVo pageVo) {
        List<T> all = find(table, query, type);
        int from = Math.min(Math.max(pageVo.getPage() - 1, 0) * pageVo.getPageSize(), all.size());
        int to = Math.min(from + pageVo.getPageSize(), all.size());
        return new PageList<>(all.subList(from, to), all.size());
    }

    /** 字段 field（单值或列表）含 values 之一的用户id */
    public List<String> userIdsWhere(String field, List<String> values) {
        return rows("users").stream().filter(u -> u.get(field) instanceof Collection<?> c
                        ? c.stream().anyMatch(values::contains) : values.contains(u.get(field)))
                .map(u -> u.getString("id")).toList();
    }

    /** 用户所在组织，没有则 null */
    public JSONObject orgOfUser(String userId) {
        JSONObject user = row("users", userId);
        return user == null ? null : rows("orgs").stream()
                .filter(o -> StringUtils.equals(user.getString("orgCode"), o.getString("deptCode")))
                .findFirst().orElse(null);
    }

    /** 从 org 起向上（含自身）第一个满足 accept 的组织，没有则 null */
    public JSONObject upwards(JSONObject org, Predicate<JSONObject> accept) {
        for (JSONObject o = org; o != null; o = row("orgs", o.getString("parentId"))) {
            if (accept.test(o)) {
                return o;
            }
        }
        return null;
    }
}
