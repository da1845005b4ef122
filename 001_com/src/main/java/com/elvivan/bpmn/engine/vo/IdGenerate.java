/*
 * Holds one module's ID generation settings as four strings: module ID, prefix, strategy and
 * description, each with a getter and a setter.
 */
package com.elvivan.bpmn.engine.vo;

public class IdGenerate {
    private String muduleId;
    private String muduleStrategy;
    private String desc;
    private String mudulePre;
    /**
     * The argument order is ID, prefix, strategy, description, which differs from the field order.
     * All four are strings, so swapping prefix and strategy still compiles.
     */
    public IdGenerate(String muduleId, String mudulePre, String muduleStrategy, String desc) {
        this.muduleId = muduleId;
        this.muduleStrategy = muduleStrategy;
        this.mudulePre = mudulePre;
        this.desc=desc;
    }
    /**
     * Leaves every field null, to be filled through the setters.
     */
    public IdGenerate() {
    }
    public String getMuduleId() {
        return muduleId;
    }

    public void setMuduleId(String muduleId) {
        this.muduleId = muduleId;
    }

    public String getMuduleStrategy() {
        return muduleStrategy;
    }

    public void setMuduleStrategy(String muduleStrategy) {
        this.muduleStrategy = muduleStrategy;
    }

    public String getMudulePre() {
        return mudulePre;
    }

    public void setMudulePre(String mudulePre) {
        this.mudulePre = mudulePre;
    }
    public void setDesc(String desc) {
        this.desc=desc;
    }

    public String getDesc() {
        return desc;
    }
}
