/*
 * Serializable result that pairs the predicted next nodes and their handlers with a flag for
 * whether the current node is a multi-instance root when no next node exists; Lombok generates the
 * accessors and an all-fields constructor.
 */
package com.elvivan.bpmn.engine.dto;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

import org.flowable.engine.impl.cmd.GetNextNodeCmd;

/**
 * 下一节点预测结果
 */
@Data
@AllArgsConstructor
public class ForecastNextNodeInfoDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 下一节点及处理人 */
    private List<GetNextNodeCmd.NextNodeInfo> nextNodeInfos;

    /** 没有下一节点时，当前节点是否为多实例（会签）节点 */
    private boolean multiInstanceRoot;
}
