package org.flowable.engine.impl.common;

import java.util.List;

/**
 * Optional hook. Callers skip it when no bean implements it.
 */
public interface ExpireTransferAssignee {
	/**
	 * 任务分配超时调用接口
	 *
	 * @param users 潜在执行人
	 * @param processInstanceId 工作流 实例id
	 *@param businessId 业务id
	 * @param businessType 业务类型
	 */
	void expireTransferAssignee(List<String> users,String processInstanceId,String businessId,String businessType);
}
