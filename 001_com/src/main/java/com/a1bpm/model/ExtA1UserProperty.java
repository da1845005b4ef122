/*
 * Serializable Lombok bean that carries per-node designer settings as raw strings: rejection
 * targets, jump and skip modes, deadline parts and the bean name of an expiry handler.
 */
package com.a1bpm.model;

import java.io.Serializable;

import lombok.Data;

/**
 * 设计器节点属性（extA1:UserProperty）
 */
@Data
public class ExtA1UserProperty implements Serializable {

    private String id;

    private String nodeId;

    /** 可驳回节点："-1" 或节点id列表 */
    private String backNode;

    /** 驳回人员模式（BackNodeEnum） */
    private String backUserMode;

    private String dateType;

    /** jumpType_common、jumpType_free */
    private String jumpType;

    /**
     * Day, hour and minute are separate strings; this class does no conversion into a duration.
     */
    private String nodePropertiesDay;

    private String notifyType;

    private String postHandler;

    private String prevHand;

    private String nodePropertiesHour;

    private String nodePropertiesMinute;

    private String window;

    /** 跳过方式（SkipTypeEnum） */
    private String executor;

    private String choose;

    private String parallelFlag;

    private String openExpireFlag;

    /** 超时处理器的 Spring bean 名称 */
    private String expireHandlerModel;
}
