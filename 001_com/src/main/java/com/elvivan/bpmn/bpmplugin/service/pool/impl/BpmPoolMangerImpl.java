/*
 * Given a Flowable task and a front-end action, finds the pool record whose task id matches among
 * the records of the task's process instance, and decides whether that record's batch is finished.
 * For a non-null task the returned map holds "taskId". When the batch counts as done, fillTaskId
 * keeps the incoming id under "originalTaskId" and replaces "taskId" with the record's
 * parentTaskId, so the caller acts on the parent task. General pools decide by multi-player
 * strategy (ALL, OR, INTURN), and other pool types wait until every other batch member has ended.
 * The matched record then gets an end time and is passed to updateEndByTaskId.
 */
package com.elvivan.bpmn.bpmplugin.service.pool.impl;

import com.elvivan.bpmn.bpmplugin.domain.BpmTaskPool;
import com.elvivan.bpmn.bpmplugin.enums.PoolTaskMultiPlayerStrategyIdEnum;
import com.elvivan.bpmn.bpmplugin.enums.PoolTaskTypeEnum;
import com.elvivan.bpmn.bpmplugin.ext.ProcessEngineEnhance;
import com.elvivan.bpmn.bpmplugin.service.BpmTaskPoolService;
import com.elvivan.bpmn.bpmplugin.service.pool.BpmPoolManger;
import com.elvivan.bpmn.common.utils.DateUtils;
import com.elvivan.bpmn.engine.exception.ModelErrorException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.flowable.task.api.Task;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Registered under the bean name "bpmPoolManger".
 */
@Service("bpmPoolManger")
public class BpmPoolMangerImpl extends BpmPoolManger {

    /**
     * Used here only in the INTURN branch, to claim the next pending task for its handler.
     */
    @Autowired
    private ProcessEngineEnhance processEngineEnhance;

    /**
     * Supplies the pool records of a process instance and receives the end-time update of the
     * matched record.
     */
    @Autowired
    private BpmTaskPoolService bpmTaskPoolService;


    @Override
    public Map<String, String> fetchTaskFromPool(Task task, String action) {
        Map<String, String> result = new HashMap<>();
        if (task != null) {
            String taskId = task.getId();
            result.put("taskId", taskId);
            List<BpmTaskPool> bpmTaskPools = bpmTaskPoolService.getByProcId(task.getProcessInstanceId());
            if (bpmTaskPools != null && bpmTaskPools.size() > 0) {
                // Records match when their task id equals the Flowable task id, and the first
                // match is the one processed.
                List<BpmTaskPool> curnnetNode = bpmTaskPools.stream().filter(btp -> (btp.getTaskId()).equals(task.getId())).collect(Collectors.toList());
                if (curnnetNode != null && curnnetNode.size() > 0) {
                    BpmTaskPool bpmTaskPool = curnnetNode.get(0);
                    // A strategyId equal to the GENERAL code takes the strategy branch, and any
                    // other value takes the fixed-pool branch.
                    if (bpmTaskPool.getStrategyId() == PoolTaskTypeEnum.GENERAL.getCode()) {
                        //普通任务池
                        //普通任务模式（审批:所有,审批:或签,审批:会签）
                        PoolTaskMultiPlayerStrategyIdEnum poolTaskMultiPlayerStrategyIdEnum = bpmTaskPool.getPoolTaskMultiPlayerStrategyIdEnum(); //分多种情况处理
                        //执行的动作pass／unPass
                        if (StringUtils.isEmpty(action)) {
                            // Only the general-pool path requires an action, and the fixed-pool
                            // branch never reads it.
                            throw new ModelErrorException("必填参数为空");
                        }
                        //结果
                        int agreeResult = getAgreeResult(action);
                        // The batch is every record sharing the current record's batchId,
                        // including the current record.
                        List<BpmTaskPool> batchTasks = bpmTaskPools.stream().filter(btp -> (btp.getBatchId()).equals(bpmTaskPool.getBatchId())).collect(Collectors.toList());
                        // The current record is not counted here, because its end time is only set
                        // after the switch.
                        List<BpmTaskPool> completedTasks = batchTasks.stream().filter(btp -> btp.getEndTime() != null).collect(Collectors.toList());
                        //会签类型调用,审核人都通过了才进行流转
                        switch (poolTaskMultiPlayerStrategyIdEnum) {
                            // Every member must act, e.g. in a batch of 3 with 2 already ended,
                            // 2+1 == 3 returns the parent id, while with only 1 ended just the
                            // verdict is recorded.
                            case ALL:
                                //回填审核结果
                                fillAgreeResult(bpmTaskPool, agreeResult);
                                //除掉当前任务其他都已完成
                                if (completedTasks.size() + 1 == batchTasks.size()) {
                                    //构建返回
                                    getCompleteTaskId(result, taskId, bpmTaskPool, agreeResult);
                                }
                                break;
                            // The first action in the batch completes the parent, whatever the
                            // other members have done.
                            case OR:
                                getCompleteTaskId(result, taskId, bpmTaskPool, agreeResult);
                                break;
                            // Members act one after another, each call hands the task on to the
                            // next unfinished member, and the parent is completed only when no
                            // unfinished member is left.
                            case INTURN:
                                //轮询类型.调用一次approve，领取任务给下一个审批人，并自动审批
                                List<BpmTaskPool> notCompleteTask = batchTasks.stream().filter(btp -> btp.getEndTime() == null && !btp.getTaskId().equals(bpmTaskPool.getTaskId())).collect(Collectors.toList());
                                // Since i is 0, the check only tests that the list is non-empty,
                                // and the first pending record is the one claimed.
                                int i = 0;
                                if (i < notCompleteTask.size()) {
                                    BpmTaskPool nextNode = notCompleteTask.get(i);
                                    //领取到下一个节点的待办
                                    String nextNodeTaskId = nextNode.getTaskId();
                                    String handlerId = nextNode.getHandlerId();
                                    processEngineEnhance.claim(nextNodeTaskId, handlerId);

                                }
                                //按轮询顺序领取
                                if (notCompleteTask.size() == 0) {
                                    //构建返回
                                    getCompleteTaskId(result, taskId, bpmTaskPool, agreeResult);
                                }

                                //回填审核结果
                                fillAgreeResult(bpmTaskPool, agreeResult);
                                break;
                            default:
                                break;
                        }
                    } else {
                        //固定任务池.除掉当前任务其他都已完成
                        List<BpmTaskPool> batchTasks = bpmTaskPools.stream().filter(btp -> (btp.getBatchId()).equals(bpmTaskPool.getBatchId())).collect(Collectors.toList());
                        // These are the batch members that already have an end time, counted the
                        // same way as in the ALL case.
                        List<BpmTaskPool> completedNodes = bpmTaskPools.stream().filter(btp -> (btp.getBatchId()).equals(bpmTaskPool.getBatchId()) && btp.getEndTime() != null).collect(Collectors.toList());
                        // Same last-member rule as ALL, but no agree result is filled for fixed
                        // pools.
                        if (completedNodes.size() + 1 == batchTasks.size()) {
                            //构建返回
                            fillTaskId(result, taskId, bpmTaskPool);
                        }
                    }
                    // Set after the counts above so that the current record is never counted as
                    // already completed.
                    bpmTaskPool.setEndTime(DateUtils.getCurrentDate());
                    bpmTaskPoolService.updateEndByTaskId(bpmTaskPool);
                }

            }
        }
        // The map is empty when task is null, and otherwise holds at least "taskId".
        return result;
    }

    /**
     * 获取任务完成
     *
     * @param result
     * @param taskId
     * @param bpmTaskPool
     * @param agreeResult
     */
    public void getCompleteTaskId(Map<String, String> result, String taskId, BpmTaskPool bpmTaskPool, int agreeResult) {
        //回填审核结果
        fillAgreeResult(bpmTaskPool, agreeResult);
        // The verdict is written first, then the ids are swapped in the result map.
        fillTaskId(result, taskId, bpmTaskPool);

    }

    /**
     * 回填任务id
     *
     * @param result
     * @param taskId
     * @param bpmTaskPool
     */
    public void fillTaskId(Map<String, String> result, String taskId, BpmTaskPool bpmTaskPool) {
        // The incoming id must be saved before "taskId" is overwritten below, or the caller loses
        // it.
        result.put("originalTaskId", taskId);
        taskId = bpmTaskPool.getParentTaskId();
        // If parentTaskId is null, "taskId" becomes null, since HashMap accepts null values.
        result.put("taskId", taskId);
    }

    /**
     * 回填审核结果
     *
     * @param bpmTaskPool
     * @param agreeResult
     */
    public void fillAgreeResult(BpmTaskPool bpmTaskPool, int agreeResult) {
        // Changes only the passed record object, and nothing in this method writes it to storage.
        bpmTaskPool.setAgreeResult(agreeResult);
    }
}
