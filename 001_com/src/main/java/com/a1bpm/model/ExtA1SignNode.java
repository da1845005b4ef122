/*
 * Serializable Lombok bean that holds one node's countersign settings as strings. It is built
 * either empty or through the ten-argument constructor, and its equality covers all eight fields.
 */
package com.a1bpm.model;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 设计器会签节点（extA1:SignNode），也作为流程变量保存
 */
@Data
@NoArgsConstructor
public class ExtA1SignNode implements Serializable {

    private String id;

    private String nodeId;

    /** 会签类型，如 scale */
    private String signType;

    /** 通过比例（百分数） */
    private String signScale;

    private String all;

    /** 通过后：pre、next */
    private String pass;

    /** 不通过后：pre、next */
    private String unPass;

    /** 串行会签的办理人（逗号分隔） */
    private String doUserId;

    /**
     * 第8、9个参数调用方均传 null，没有对应属性
     */
    public ExtA1SignNode(String id, String nodeId, String signType, String signScale, String all, String pass,
            String unPass, String unused8, String unused9, String doUserId) {
        // Arguments go to fields in order, except unused8 and unused9, which are dropped. Because
        // every parameter is a String, a swapped position still compiles and silently fills the
        // wrong field.
        this.id = id;
        this.nodeId = nodeId;
        this.signType = signType;
        this.signScale = signScale;
        this.all = all;
        this.pass = pass;
        this.unPass = unPass;
        this.doUserId = doUserId;
    }
}
