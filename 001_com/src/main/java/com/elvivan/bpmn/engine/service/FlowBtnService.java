/*
 * Returns the button set for one task id as a TaskBtnVO.
 */
package com.elvivan.bpmn.engine.service;

import com.elvivan.bpmn.engine.vo.TaskBtnVO;

public interface FlowBtnService {

    TaskBtnVO getTaskBtn(String taskId);
}
