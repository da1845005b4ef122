package org.flowable.engine.impl.bpmn.behavior;

import com.a1bpm.model.ExtA1UserRule;

import java.util.List;

import org.flowable.engine.delegate.DelegateExecution;

/**
 * @Description 指派人员显示接口
 */
public interface IUserOperate {

    /**
     * 当前任务办理人显示
     */
    List<String> operateUser(List<ExtA1UserRule> userRuleList, DelegateExecution execution) ;
}
