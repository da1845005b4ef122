/*
 * Static helpers that read and write task-trajectory rows and fetch the flow-instance record, each
 * obtaining its DAO or service bean from the Spring context on every call. Rows are matched by
 * process instance id or task id. insert gives a new row a generated string id, and the two bulk
 * updates only touch rows that still have no end time. updateEnd also reads the thread-bound task
 * id from ThreadMapUtil, so its result depends on what the calling thread stored there.
 */
package org.flowable.engine.impl.history;

import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.elvivan.bpmn.common.utils.spring.SpringUtils;
import com.elvivan.bpmn.engine.entity.A1FlowInstanceEntity;
import com.elvivan.bpmn.engine.enums.FlowInstanceEnum;
import com.elvivan.bpmn.engine.service.A1FlowInstanceService;

import java.util.Date;
import java.util.List;

import org.flowable.common.engine.impl.innermapper.A1FlowTaskTrajectoryDao;
import org.flowable.common.engine.impl.innermapper.A1FlowTaskTrajectoryEntry;
import org.flowable.common.engine.impl.util.ThreadMapUtil;
import org.flowable.engine.impl.cfg.ProcessEngineConfigurationImpl;

public class UpdateA1FlowTaskTrajectory {

	
	/**
	 * Replaces whatever id the entry carries with a fresh IdWorker string id, so callers cannot
	 * preset one; the entry object is modified in place and then inserted.
	 */
	public static void insert(ProcessEngineConfigurationImpl processEngineConfiguration,A1FlowTaskTrajectoryEntry a1FlowTaskTrajectoryEntry) {
		A1FlowTaskTrajectoryDao a1FlowTaskTrajectoryDao = SpringUtils.getBean(A1FlowTaskTrajectoryDao.class);
		a1FlowTaskTrajectoryEntry.setId(IdWorker.getIdStr());
    	a1FlowTaskTrajectoryDao.insert(a1FlowTaskTrajectoryEntry);
    	
    }
    /**
     * Writes the entry's fields to the row whose id equals the entry's id, so the entry must carry
     * the id that insert assigned.
     */
    public static void update(ProcessEngineConfigurationImpl processEngineConfiguration,A1FlowTaskTrajectoryEntry a1FlowTaskTrajectoryEntry) {
		A1FlowTaskTrajectoryDao a1FlowTaskTrajectoryDao = SpringUtils.getBean(A1FlowTaskTrajectoryDao.class);
    	a1FlowTaskTrajectoryDao.updateById(a1FlowTaskTrajectoryEntry);
    	
    }
    /**
     * Closes every still-open multi-instance row (parallel or sequential user task) of the
     * process. Each row gets the not-participated text as status value and opinion, the status
     * code deleteBycondition, an end time of now, and the given previous user as assignee. Rows
     * that already have an end time are left alone, so a second call with the same process id
     * changes nothing.
     */
    public static void updateMuti(ProcessEngineConfigurationImpl processEngineConfiguration,String procId,String preUserId,String preUserName) {
		A1FlowTaskTrajectoryDao a1FlowTaskTrajectoryDao = SpringUtils.getBean(A1FlowTaskTrajectoryDao.class);
    	a1FlowTaskTrajectoryDao.update(Wrappers.lambdaUpdate(A1FlowTaskTrajectoryEntry.class)
    			.set(A1FlowTaskTrajectoryEntry::getStatusVal, "会签未参与")
    			.set(A1FlowTaskTrajectoryEntry::getStatus, "deleteBycondition")
    			.set(A1FlowTaskTrajectoryEntry::getOpinion, "会签未参与")
    			.set(A1FlowTaskTrajectoryEntry::getEndTime, new Date())
    			.set(A1FlowTaskTrajectoryEntry::getAssigneeId, preUserId)
    			.set(A1FlowTaskTrajectoryEntry::getAssigneeName, preUserName)
    			.in(A1FlowTaskTrajectoryEntry::getActivityType,new Object[] {"parallelUserTask", "sequentialUserTask" })
    			.eq(A1FlowTaskTrajectoryEntry::getProcessInstanceId, procId)
    			.isNull(A1FlowTaskTrajectoryEntry::getEndTime)
    			);
    	
    }
    
    
    /**
     * Stamps the current time as end time on the process's running rows that are still open. When
     * ThreadMapUtil holds a taskId, the ne condition excludes that task's row; when it holds none,
     * the condition is dropped and every matching row is closed. Example: rows for tasks t1 and t2
     * are open and t2 is bound to the thread, so only t1 gets an end time.
     */
    public static void updateEnd(ProcessEngineConfigurationImpl processEngineConfiguration,String procId) {
		A1FlowTaskTrajectoryDao a1FlowTaskTrajectoryDao = SpringUtils.getBean(A1FlowTaskTrajectoryDao.class);
    	a1FlowTaskTrajectoryDao.update(Wrappers.lambdaUpdate(A1FlowTaskTrajectoryEntry.class)
    			.set(A1FlowTaskTrajectoryEntry::getEndTime,new Date())
    			.eq(A1FlowTaskTrajectoryEntry::getProcessInstanceId, procId)
    			.eq(A1FlowTaskTrajectoryEntry::getStatus, FlowInstanceEnum.RUNNING.getCode())
    			.isNull(A1FlowTaskTrajectoryEntry::getEndTime)
    			// 完成流程的任务由办理人结束（AsyncAction.updateTaskHistory）
    			.ne(ThreadMapUtil.get("taskId") != null, A1FlowTaskTrajectoryEntry::getTaskId, ThreadMapUtil.get("taskId"))
    			);
    	
    }
    
    
    /**
     * Returns every trajectory row of one process instance, with no ordering applied.
     */
    public static List<A1FlowTaskTrajectoryEntry> listA1FlowTaskTrajectoryEntry(ProcessEngineConfigurationImpl processEngineConfiguration,String procId) {
    	A1FlowTaskTrajectoryDao a1FlowTaskTrajectoryDao = SpringUtils.getBean(A1FlowTaskTrajectoryDao.class);
    	return a1FlowTaskTrajectoryDao.selectList(Wrappers.lambdaQuery(A1FlowTaskTrajectoryEntry.class)
    			.eq(A1FlowTaskTrajectoryEntry::getProcessInstanceId, procId)
    			);
    }
    
    /**
     * Same rows as listA1FlowTaskTrajectoryEntry, with the newest creation time first.
     */
    public static List<A1FlowTaskTrajectoryEntry> listA1FlowTaskTrajectoryEntryOrderByCreateDesc(ProcessEngineConfigurationImpl processEngineConfiguration,String procId) {
    	A1FlowTaskTrajectoryDao a1FlowTaskTrajectoryDao = SpringUtils.getBean(A1FlowTaskTrajectoryDao.class);
    	return a1FlowTaskTrajectoryDao.selectList(Wrappers.lambdaQuery(A1FlowTaskTrajectoryEntry.class)
    			.eq(A1FlowTaskTrajectoryEntry::getProcessInstanceId, procId)
    			.orderByDesc(A1FlowTaskTrajectoryEntry::getCreateTime)
    			);
    }
    
    /**
     * Matches rows whose task id is any of the given ids, so a task with several trajectory rows
     * yields all of them.
     */
    public static List<A1FlowTaskTrajectoryEntry> listA1FlowTaskTrajectoryEntryByTaskIds(ProcessEngineConfigurationImpl processEngineConfiguration,List<String> ids) {
    	A1FlowTaskTrajectoryDao a1FlowTaskTrajectoryDao = SpringUtils.getBean(A1FlowTaskTrajectoryDao.class);
    	
    	return a1FlowTaskTrajectoryDao.selectList(Wrappers.lambdaQuery(A1FlowTaskTrajectoryEntry.class)
    			.in(A1FlowTaskTrajectoryEntry::getTaskId, ids)
    			);
    }
    
    /**
     * Matches rows belonging to any of the given process instance ids, which loads several
     * processes in one query.
     */
    public static List<A1FlowTaskTrajectoryEntry> listA1FlowTaskTrajectoryEntryByProcId(ProcessEngineConfigurationImpl processEngineConfiguration,List<String> ids) {
    	A1FlowTaskTrajectoryDao a1FlowTaskTrajectoryDao = SpringUtils.getBean(A1FlowTaskTrajectoryDao.class);
    	return a1FlowTaskTrajectoryDao.selectList(Wrappers.lambdaQuery(A1FlowTaskTrajectoryEntry.class)
    			.in(A1FlowTaskTrajectoryEntry::getProcessInstanceId, ids)
    			);
    }
    
    
    
    /**
     * Delegates to the flow-instance service bean; the trajectory DAO is not involved.
     */
    public static A1FlowInstanceEntity getFlowInstanceByProcessInstanceId(ProcessEngineConfigurationImpl processEngineConfiguration, String processInstanceId) {
    	A1FlowInstanceService flowInstanceService = SpringUtils.getBean(A1FlowInstanceService.class);
		return flowInstanceService.getFlowInstanceByProcessInstanceId(processInstanceId);
	}
    
	
}
