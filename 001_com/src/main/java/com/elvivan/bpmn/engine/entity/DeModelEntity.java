/*
 * Row of A1_DE_MODEL holding a designer model: its metadata, the results of publishing it
 * (deployment id, definition id, version), and its BPMN XML as raw bytes. getModelEditorXmlStr
 * decodes those bytes as UTF-8 on every call and returns null when no XML is stored.
 */
package com.elvivan.bpmn.engine.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import lombok.Data;

/**
 * 设计器流程模型
 */
@Data
@TableName("A1_DE_MODEL")
public class DeModelEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 模型id（设计器传入或自动生成） */
    @TableId(type = IdType.ASSIGN_ID)
    private String id;

    /** 模型key（租户内唯一） */
    private String modelKey;

    private String name;

    private String description;

    /** 状态：ModelStatusEnum */
    private String status;

    private String tenant;

    /** 节点转办人员设置 */
    private String extTaskExpireJson;

    /** 业务类型 */
    private String businessType;

    /** 流程表达式 */
    private String processExpression;

    /** 发布后的部署id */
    private String deployId;

    /** 发布后的流程定义id */
    private String defId;

    /** 发布后的流程定义版本 */
    private Integer version;

    /** 是否主流程 */
    private Integer mainProcess;

    /** 流程图错误数 */
    private Integer modelErrorCount;

    /** 模型BPMN XML */
    private byte[] modelXml;

    private String createBy;

    private String createById;

    /**
     * Both timestamps are written to JSON as yyyy-MM-dd HH:mm:ss in GMT+8.
     */
    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    private Date createTime;

    private String updateBy;

    private String updateById;

    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    private Date updateTime;

    /**
     * 模型BPMN XML文本（由modelXml按UTF-8解码，非表字段）
     */
    public String getModelEditorXmlStr() {
        // Because the method follows the getter naming pattern, JSON serialization also exposes
        // the decoded text as modelEditorXmlStr; MyBatis-Plus maps only fields, so this adds no
        // column.
        return modelXml == null ? null : new String(modelXml, StandardCharsets.UTF_8);
    }
}
