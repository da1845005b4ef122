/*
 * Row object for the ACT_RE_PROCDEF_INSTANCE_MODEL table. Each record links a process instance and
 * its definition to one node, and carries the creator, a completion flag, the creation time,
 * extended JSON text and the editor XML as raw bytes. Fields map to columns by @TableField, so
 * activityId, activityName and createById land in NODE_ID, NODE_NAME and CREATE_USER_ID. When a
 * row is inserted with a null id, MyBatis-Plus fills it through ASSIGN_ID. Lombok generates the
 * accessors, and the chained setters return this. createTime is written to JSON as yyyy-MM-dd
 * HH:mm:ss in GMT+8 and is parsed from request parameters with the same pattern.
 */
package org.flowable.common.engine.impl.innermapper.nodeoperate;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;
import lombok.experimental.Accessors;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * 实例模型表
 **/
@TableName("ACT_RE_PROCDEF_INSTANCE_MODEL")
@ApiModel(value = "ACT_RE_PROCDEF_INSTANCE_MODEL对象", description = "实例模型表")
@Data
@Accessors(chain = true)
public class A1ProcessInstanceModelEntity implements Serializable {

    /**
     * A fixed serialVersionUID keeps Java serialization compatible across recompiles. Without it,
     * the JVM derives a value from the class shape, so adding or changing a field would make
     * previously serialized objects fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 主键id
     */
    @Schema(description = "主键id")
    @TableId(type = IdType.ASSIGN_ID)
    private String id;

    /**
     * 流程实例Id
     */
    @ApiModelProperty(value = "实例id", position = 2)
    @Schema(description = "实例id")
    @TableField(value = "PROC_INST_ID")
    private String processInstanceId;

    /**
     * 流程定义Id
     */
    @ApiModelProperty(value = "定义ID", position = 3)
    @Schema(description = "定义ID")
    @TableField(value = "PROC_DEF_ID")
    private String processDefinitionId;

    /**
     * 是否完成
     */
    @ApiModelProperty(value = "是否完成", position = 4)
    @Schema(description = "是否完成")
    @TableField(value = "MI_COMPLETE")
    private String miComplete;

    /**
     * 创建时间
     */
    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @ApiModelProperty(value = "创建时间", position = 5)
    @Schema(description = "创建时间")
    @TableField(value = "CREATE_TIME")
    private Date createTime;

    /**
     * 节点Id
     */
    @ApiModelProperty(value = "节点Id", position = 6)
    @Schema(description = "节点Id")
    @TableField(value = "NODE_ID")
    private String activityId;

    /**
     * 节点名称
     */
    @ApiModelProperty(value = "节点名称", position = 7)
    @Schema(description = "节点名称")
    @TableField(value = "NODE_NAME")
    private String activityName;

    /**
     * 创建人
     */
    @ApiModelProperty(value = "创建人", position = 8)
    @Schema(description = "创建人")
    @TableField(value = "CREATE_USER_ID")
    private String createById;

    /**
     * 扩展json
     */
    @ApiModelProperty(value = "扩展JSON内容", position = 9)
    @Schema(description = "扩展JSON内容")
    @TableField(value = "EXT_JSON")
    private String extJson;

    /**
     * xml模型
     */
    @ApiModelProperty(value = "扩展JSON内容", position = 10)
    @Schema(description = "xml")
    @TableField(value = "MODEL_EDITOR_XML")
    private byte[] modelEditorXml;


}
