/*
 * Status codes for a process model (new, published, invalid, republishing), each paired with a
 * Chinese label.
 */
package com.elvivan.bpmn.engine.enums;

public enum ModelStatusEnum {
     NEW("new","新建"),PUBLISHED("published","已发布"),
     INVALID("invalid","作废"),REPUBLISHING("republishing","待更新");

    private String code;
    private String msg;


    ModelStatusEnum(String code,String msg){
        this.code=code;
        this.msg=msg;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }


    /**
     * Returns the constant whose code equals the argument, or null if none does; code must not be
     * null, because equals is called on it.
     */
    public static ModelStatusEnum getModelStatusEnum(String code){
        for(ModelStatusEnum modelStatusEnum:values()){
            if(code.equals(modelStatusEnum.getCode())){
                return modelStatusEnum;
            }
        }
        return null;
    }
}
