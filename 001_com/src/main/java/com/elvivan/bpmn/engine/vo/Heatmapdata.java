/*
 * Pairs a process node identifier with how many times it ran. runCount is a boxed Long, so it is
 * null, not zero, until set.
 */
package com.elvivan.bpmn.engine.vo;

public class Heatmapdata {

    private String    actId;           //节点标识
    private Long runCount;        //运行总数
    public String getActId() {
        return actId;
    }
    public void setActId(String actId) {
        this.actId = actId;
    }
    public Long getRunCount() {
        return runCount;
    }
    public void setRunCount(Long runCount) {
        this.runCount = runCount;
    }

}
