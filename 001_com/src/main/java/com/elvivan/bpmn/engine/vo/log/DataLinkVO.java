/*
 * Holds one SQL execution log record: the select, insert, update and delete payloads as raw bytes
 * with their decoded UTF-8 text, the payload sizes, timing and batch data, and averaged
 * statistics. Each byte-array setter decodes its bytes into the paired text field. The text
 * getters pass that text through handlerEmpty, so readers see a placeholder for a missing or empty
 * payload, with engine package names masked. Jackson sees only the text form of each payload,
 * because the byte arrays and several statistic fields are marked @JsonIgnore.
 */
package com.elvivan.bpmn.engine.vo.log;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.UnsupportedEncodingException;
import java.util.Date;

/**
* SQL执行过程日志对象
*/
public class DataLinkVO {


    public static final String HENGGANG = "-";
    /**
     * Marks an empty JSON object; handlerEmpty treats a payload equal to it as having no content.
     */
    public static final String EMPTY = "{}";

    /**
     * The raw bytes stay out of JSON output; their readable form is selectJsonStr, which
     * setSelectJson fills.
     */
    @JsonIgnore
    private byte[] selectJson; //查询语句

    private String selectJsonStr; //查询语句

    @JsonIgnore
    private byte[] insertsJson; //插入语句

    private String insertsJsonStr; //插入字符串

    @JsonIgnore
    private byte[] updatesJson; //更新语句

    private String updatesJsonStr; //更新字符串

    @JsonIgnore
    private byte[] deleteJson; //删除语句

    private String deleteJsonStr; //删除语句

    /**
     * Sizes are set on their own; assigning a byte array does not change the matching size field.
     */
    private int selectJsonSize; //查询语句长度

    private int insertsJsonSize; //插入语句长度

    private int updatesJsonSize; //更新语句长度

    private int deleteJsonSize; //删除语句长度

    private String name; //名称

    private Date startTime; //开始时间

    private Date endTime; //结束时间

    private String batchId; //批次Id

    private String className; //类名

    @JsonIgnore
    private String commandExecutionTimings; //历史执行信息

    @JsonIgnore
    private String commandPercentAge; //性能比

    @JsonIgnore
    private String profileSession; //数据库执行语句

    @JsonIgnore
    private Long averageTime; //平均时间

    @JsonIgnore
    private Long averageDatabaseTime; //平均数据库执行时间

    @JsonIgnore
    private Long averageExecutionTime; //平均执行时间

    /**
     * Unlike the averages around it, this percentage is serialized.
     */
    private Long averageDatabaseExecutionTimePercentage; //平均数据库执行时间百分比

    @JsonIgnore
    private Long totalCommandTime; //总执行时间

    private Long count; //平均次数


    @JsonIgnore
    public byte[] getSelectJson() {
        return selectJson;
    }

    /**
     * Stores the bytes, then decodes them as UTF-8 into selectJsonStr, replacing any text set
     * before. A null array makes the String constructor throw NullPointerException after the byte
     * field has already been assigned.
     */
    public void setSelectJson(byte[] selectJson) {
        this.selectJson = selectJson;
        try {
            this.selectJsonStr = new String(selectJson,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch prints the trace only if that
            // guarantee fails; the text field then keeps its earlier value.
            e.printStackTrace();
        }
    }

    public byte[] getInsertsJson() {
        return insertsJson;
    }

    /**
     * Same decoding as setSelectJson, into insertsJsonStr.
     */
    public void setInsertsJson(byte[] insertsJson) {
        this.insertsJson = insertsJson;
        try {
            this.insertsJsonStr = new String(insertsJson,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public byte[] getUpdatesJson() {
        return updatesJson;
    }

    /**
     * Same decoding as setSelectJson, into updatesJsonStr.
     */
    public void setUpdatesJson(byte[] updatesJson) {
        this.updatesJson = updatesJson;
        try {
            this.updatesJsonStr = new String(updatesJson,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public byte[] getDeleteJson() {
        return deleteJson;
    }

    /**
     * Same decoding as setSelectJson, into deleteJsonStr.
     */
    public void setDeleteJson(byte[] deleteJson) {
        this.deleteJson = deleteJson;
        try {
            this.deleteJsonStr = new String(deleteJson,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public int getSelectJsonSize() {
        return selectJsonSize;
    }

    public void setSelectJsonSize(int selectJsonSize) {
        this.selectJsonSize = selectJsonSize;
    }

    public int getInsertsJsonSize() {
        return insertsJsonSize;
    }

    public void setInsertsJsonSize(int insertsJsonSize) {
        this.insertsJsonSize = insertsJsonSize;
    }

    public int getUpdatesJsonSize() {
        return updatesJsonSize;
    }

    public void setUpdatesJsonSize(int updatesJsonSize) {
        this.updatesJsonSize = updatesJsonSize;
    }

    public int getDeleteJsonSize() {
        return deleteJsonSize;
    }

    public void setDeleteJsonSize(int deleteJsonSize) {
        this.deleteJsonSize = deleteJsonSize;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public String getBatchId() {
        return batchId;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getCommandExecutionTimings() {
        return commandExecutionTimings;
    }

    public void setCommandExecutionTimings(String commandExecutionTimings) {
        this.commandExecutionTimings = commandExecutionTimings;
    }

    public String getCommandPercentAge() {
        return commandPercentAge;
    }

    public void setCommandPercentAge(String commandPercentAge) {
        this.commandPercentAge = commandPercentAge;
    }

    public String getProfileSession() {
        return profileSession;
    }

    public void setProfileSession(String profileSession) {
        this.profileSession = profileSession;
    }

    public Long getAverageTime() {
        return averageTime;
    }

    public void setAverageTime(Long averageTime) {
        this.averageTime = averageTime;
    }

    public Long getAverageDatabaseTime() {
        return averageDatabaseTime;
    }

    public void setAverageDatabaseTime(Long averageDatabaseTime) {
        this.averageDatabaseTime = averageDatabaseTime;
    }

    public Long getAverageExecutionTime() {
        return averageExecutionTime;
    }

    public void setAverageExecutionTime(Long averageExecutionTime) {
        this.averageExecutionTime = averageExecutionTime;
    }

    public Long getAverageDatabaseExecutionTimePercentage() {
        return averageDatabaseExecutionTimePercentage;
    }

    public void setAverageDatabaseExecutionTimePercentage(Long averageDatabaseExecutionTimePercentage) {
        this.averageDatabaseExecutionTimePercentage = averageDatabaseExecutionTimePercentage;
    }

    public Long getTotalCommandTime() {
        return totalCommandTime;
    }

    public void setTotalCommandTime(Long totalCommandTime) {
        this.totalCommandTime = totalCommandTime;
    }

    public Long getCount() {
        return count;
    }

    public void setCount(Long count) {
        this.count = count;
    }

    /**
     * Returns the stored text through handlerEmpty, so callers and JSON never get null; the field
     * itself is left unchanged.
     */
    public String getSelectJsonStr() {
        return handlerEmpty(selectJsonStr);
    }

    /**
     * Overwrites only the text and leaves the selectJson bytes as they were, so the two can differ
     * after this call.
     */
    public void setSelectJsonStr(String selectJsonStr) {
        this.selectJsonStr = selectJsonStr;
    }

    public String getInsertsJsonStr() {
        return handlerEmpty(insertsJsonStr);
    }

    public void setInsertsJsonStr(String insertsJsonStr) {
        this.insertsJsonStr = insertsJsonStr;
    }

    public String getUpdatesJsonStr() {
        return handlerEmpty(updatesJsonStr);
    }

    public void setUpdatesJsonStr(String updatesJsonStr) {
        this.updatesJsonStr = updatesJsonStr;
    }

    public String getDeleteJsonStr() {
        return handlerEmpty(deleteJsonStr);
    }

    public void setDeleteJsonStr(String deleteJsonStr) {
        this.deleteJsonStr = deleteJsonStr;
    }

    /**
     * Maps null or "{}" to the placeholder 无; any other text is returned with engine package names
     * masked.
     */
    public String handlerEmpty(String str){
        if(str == null || str.equalsIgnoreCase(EMPTY)){
            return "无";
        }
        // replaceAll takes regular expressions, so each dot matches any character. The longest
        // pattern runs first: "org.flowable.engine.impl.persistence.entity.TaskEntityImpl" becomes
        // "***.TaskEntityImpl", and "org.flowable.bpmn" becomes "***.bpmn". The last pass catches
        // a bare "flowable". Running the passes in reverse would replace "flowable" first and
        // leave "org.***.engine...", which the longer patterns no longer match.
        return str.replaceAll("org.flowable.engine.impl.persistence.entity","***")
                .replaceAll("org.flowable","***")
                .replaceAll("flowable","***");
    }

}
