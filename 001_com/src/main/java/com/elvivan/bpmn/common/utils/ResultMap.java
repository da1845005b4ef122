/*
 * Response map that always starts with code 0 and msg success; error overwrites these with 500 and
 * the given message.
 */
package com.elvivan.bpmn.common.utils;

import java.util.HashMap;

/**
 * 接口返回数据
 */
public class ResultMap extends HashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    public ResultMap() {
        put("code", 0);
        put("msg", "success");
    }

    public static ResultMap ok() {
        return new ResultMap();
    }

    public static ResultMap ok(Object data) {
        return new ResultMap().put("data", data);
    }

    public static ResultMap error(String msg) {
        ResultMap result = new ResultMap();
        result.put("code", 500);
        result.put("msg", msg);
        return result;
    }

    /**
     * This covariant override returns this, so calls chain as in ok().put(...); the previous value
     * for the key is not returned.
     */
    @Override
    public ResultMap put(String key, Object value) {
        super.put(key, value);
        return this;
    }
}
