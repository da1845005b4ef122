package com.elvivan.bpmn.engine.vo;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import org.flowable.bpmn.model.ExtA1Button;
import org.flowable.engine.impl.cmd.GetUserTaskCmd;

/**
 * @classname: TaskBtnVO
 * @description: 任务所有按钮vo
 */
@Data
public class TaskBtnVO implements Serializable {

    /**
     * 流程定义id
     */
    private String processDefinitionId;

    /**
     * 流程实例id
     */
    private String processInstanceId;

    /**
     * 多实例节点按钮
     */
    private List<ExtA1Button> multiInstanceBtnList;

    /**
     * 节点按钮
     */
    private List<ExtA1Button> nodeBtnList;

    /**
     * 任务标题
     */
    private String taskTitle;

    /**
     * 时间线
     */
    private List<GetUserTaskCmd.BaseSequenceFlow> sequence;

}
