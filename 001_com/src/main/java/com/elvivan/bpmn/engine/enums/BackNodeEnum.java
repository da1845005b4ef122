/*
 * Kinds of node a process can be sent back to, each pairing a lowercase code with a Chinese label.
 */
package com.elvivan.bpmn.engine.enums;

public enum  BackNodeEnum {

    HISTORY("history","历史处理节点"),NORMAL("normal","指定节点"),
    RANDOM("random","任意节点"),PATH("path","实际执行路径且跳过网关");

    private String code;
    private String msg;

    BackNodeEnum(String code,String msg){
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
