/*
 * Creates a batch of pool tasks under an existing Flowable task and writes matching rows by hand
 * into the runtime task, task history, task pool, candidate link, activity instance and trajectory
 * tables. addPoolTask drives the work: it reads the parent task, builds the new task entities
 * through getBpmRuTaskEntity, then passes the same newTaskBatch list to getBpmTaskPool,
 * generateHisActInstance and generateA1FlowTaskTrajectoryEntity, which pick entries out by index.
 * The taskKeys and executionIds lists are filled while tasks are built and read by index
 * afterwards, so tasks must be built first. getByTaskId, getByProcId and updateEndByTaskId hand
 * pool lookups and end updates straight to the DAO.
 */
package com.elvivan.bpmn.bpmplugin.service.impl;

import com.elvivan.bpmn.bpmplugin.dao.BpmHisActinstEntityDao;
import com.elvivan.bpmn.bpmplugin.dao.BpmTaskPoolDao;
import com.elvivan.bpmn.bpmplugin.dao.IdentityLinkDao;
import com.elvivan.bpmn.bpmplugin.domain.BpmHisActinstEntity;
import com.elvivan.bpmn.bpmplugin.domain.BpmRuTaskEntity;
import com.elvivan.bpmn.bpmplugin.domain.BpmTaskPool;
import com.elvivan.bpmn.bpmplugin.domain.BpmTaskPoolVar;
import com.elvivan.bpmn.bpmplugin.domain.IdentityLinkEntity;
import com.elvivan.bpmn.bpmplugin.enums.PoolTaskMultiPlayerStrategyIdEnum;
import com.elvivan.bpmn.bpmplugin.enums.PoolTaskTypeEnum;
import com.elvivan.bpmn.bpmplugin.service.BpmRuTaskService;
import com.elvivan.bpmn.bpmplugin.service.BpmTaskPoolService;
import com.elvivan.bpmn.bpmplugin.vo.BpmTaskPoolVO;
import com.elvivan.bpmn.common.utils.DateUtils;
import com.elvivan.bpmn.common.utils.SnowflakeIdWorkerUtils;
import com.elvivan.bpmn.engine.enums.FlowInstanceEnum;
import com.elvivan.bpmn.engine.exception.ModelErrorException;
import com.elvivan.bpmn.engine.service.A1FlowTaskTrajectoryService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.flowable.common.engine.impl.innermapper.A1FlowTaskTrajectoryEntry;
import org.flowable.engine.TaskService;
import org.flowable.task.api.Task;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 任务池实现类
 */
@Service("bpmTaskPoolService")
public class BpmTaskPoolServiceImpl implements BpmTaskPoolService {
    @Autowired
    private BpmTaskPoolDao bpmTaskPoolDao;

    @Autowired
    private BpmRuTaskService bpmRuTaskService;

    @Autowired
    private BpmHisActinstEntityDao bpmHisActinstEntityDao;

    @Autowired
    private TaskService taskService;

    @Autowired
    private IdentityLinkDao identityLinkDao;

    /**
     * Serves both to read the parent task's trajectory title and to save the new trajectory
     * entries in one batch.
     */
    @Autowired
    private A1FlowTaskTrajectoryService a1FlowTaskTrajectoryService;

    @Override
    public boolean addPoolTask(BpmTaskPoolVO bpmTaskPoolVO, String userNo) {

        //1.校验前置任务,获取参数信息
        PoolTaskTypeEnum poolTaskTypeEnum = bpmTaskPoolVO.getPoolTaskTypeEnum();
        // handlerId is a comma-separated list of user ids; "u1,u2,u3" becomes [u1, u2, u3], and
        // its size sets how many tasks, pool rows and activity rows the multi-person path writes.
        String handlerId = bpmTaskPoolVO.getHandlerId();
        List<String> handlerIdResult = Arrays.asList(handlerId.split(","));
        String parentTaskId = bpmTaskPoolVO.getParentTaskId();
        // The parent must be a live runtime task; singleResult gives null when nothing matches,
        // which becomes a ModelErrorException before any row is written.
        Task task = taskService.createTaskQuery().taskId(parentTaskId).singleResult();
        if (task == null) {
            throw new ModelErrorException("任务不存在");
        }
        String processInstanceId = task.getProcessInstanceId();
        String processDefinitionId = task.getProcessDefinitionId();
        String taskId = task.getId();

        String taskName = task.getName();
        //设置下一个节点的任务标题
        List<A1FlowTaskTrajectoryEntry> parentA1FlowTaskTrajectoryEntitys = a1FlowTaskTrajectoryService.getByTaskId(taskId);
        String title = "";
        if (parentA1FlowTaskTrajectoryEntitys != null && !parentA1FlowTaskTrajectoryEntitys.isEmpty()) {
            A1FlowTaskTrajectoryEntry a1FlowTaskTrajectoryEntity = parentA1FlowTaskTrajectoryEntitys.get(0);
            title = a1FlowTaskTrajectoryEntity.getTaskTitle();
        }

        //2.准备任务池表必要参数
        List<BpmRuTaskEntity> newTaskBatch = new ArrayList<>(handlerIdResult.size());
        List<BpmTaskPool> bpmTaskPoolList = new ArrayList<>(handlerIdResult.size());

        // One snowflake id shared by every row of this call; it becomes the pool rows' batch id
        // and the tasks' scope id, tying them together.
        String batchId = SnowflakeIdWorkerUtils.getNextId();
        // Filled by getBpmRuTaskEntity in the same order as newTaskBatch, so index i in taskKeys,
        // executionIds and newTaskBatch refers to the same task.
        List<String> taskKeys = new ArrayList<>();
        List<String> executionIds = new ArrayList<>();

        PoolTaskMultiPlayerStrategyIdEnum poolTaskMultiPlayerStrategyIdEnum = bpmTaskPoolVO.getPoolTaskMultiPlayerStrategyIdEnum();

        //生成任务的策略不同,则任务数量不同
        //判断是否单人
        boolean isSingle = false;
        switch (poolTaskTypeEnum) {
            // Grab mode builds a single unassigned task; index 0 and a null strategy are passed
            // because getBpmRuTaskEntity skips assignment when isSingle is true.
            case GRAB:
                // isSingle：是否单人任务 true单人任务 false多人任务
                isSingle = true;
                BpmRuTaskEntity bpmRuTaskEntityIsSingle = this.getBpmRuTaskEntity(bpmTaskPoolVO, handlerIdResult, task, processInstanceId, processDefinitionId, batchId, taskKeys, executionIds, 0, isSingle, taskName, null);
                newTaskBatch.add(bpmRuTaskEntityIsSingle);
                // The runtime and history task tables receive the same entities, so their ids
                // match.
                bpmRuTaskService.batchInsert(newTaskBatch);
                bpmRuTaskService.batchHisTaskInsert(newTaskBatch);
                break;
            // General mode builds one task per handler, with the assignee chosen by the
            // multi-person strategy; three handlers give three tasks.
            case GENERAL:
                //按照handlerIdResult数量生成对应数量的任务
                for (int i = 0; i < handlerIdResult.size(); i++) {
                    BpmRuTaskEntity bpmRuTaskEntity = this.getBpmRuTaskEntity(bpmTaskPoolVO, handlerIdResult, task, processInstanceId, processDefinitionId, batchId, taskKeys, executionIds, i, isSingle, taskName, poolTaskMultiPlayerStrategyIdEnum);
                    newTaskBatch.add(bpmRuTaskEntity);
                }
                bpmRuTaskService.batchInsert(newTaskBatch);
                bpmRuTaskService.batchHisTaskInsert(newTaskBatch);
                break;
            default:
                break;
        }
        //准备任务池数据
        if (isSingle) {
            this.getBpmTaskPool(bpmTaskPoolVO, userNo, handlerIdResult, task, processInstanceId, processDefinitionId, newTaskBatch, bpmTaskPoolList, batchId, isSingle, 0, poolTaskMultiPlayerStrategyIdEnum);
        } else {
            for (int i = 0; i < handlerIdResult.size(); i++) {
                this.getBpmTaskPool(bpmTaskPoolVO, userNo, handlerIdResult, task, processInstanceId, processDefinitionId, newTaskBatch, bpmTaskPoolList, batchId, isSingle, i, poolTaskMultiPlayerStrategyIdEnum);
            }
        }
        // Pool rows are inserted after the task inserts because they carry the new task ids.
        bpmTaskPoolDao.addPoolTaskBatch(bpmTaskPoolList);

        //生成历史实例表和实例表
        List<BpmHisActinstEntity> bpmHisActinstEntities = new ArrayList<>(handlerIdResult.size());
        //单人任务添加候选人
        if (isSingle) {
            List<IdentityLinkEntity> candidateLinks = new ArrayList<>();
            for (int i = 0; i < handlerIdResult.size(); i++) {

                IdentityLinkEntity identityLinkEntity = new IdentityLinkEntity();
                String nextId = SnowflakeIdWorkerUtils.getNextId();
                identityLinkEntity.setId(nextId);
                identityLinkEntity.setTaskId(newTaskBatch.get(0).getId());
                identityLinkEntity.setUserId(handlerIdResult.get(i));
                identityLinkEntity.setType("candidate");

                candidateLinks.add(identityLinkEntity);
            }

            identityLinkDao.bulkInsertIdentityLink(candidateLinks);
        }
        // Activity instances follow the same single/multi split; each reads taskKeys and
        // executionIds at its index, so this must run after the tasks are built.
        if (isSingle) {
            this.generateHisActInstance(handlerIdResult, processInstanceId, processDefinitionId, newTaskBatch, taskKeys, executionIds, bpmHisActinstEntities, 0, isSingle);
        } else {
            for (int i = 0; i < handlerIdResult.size(); i++) {
                this.generateHisActInstance(handlerIdResult, processInstanceId, processDefinitionId, newTaskBatch, taskKeys, executionIds, bpmHisActinstEntities, i, isSingle);
            }
        }

        // The same entities feed both the historic and the runtime activity instance tables.
        bpmHisActinstEntityDao.bulkInsertHistoricActivityInstance(bpmHisActinstEntities);
        bpmHisActinstEntityDao.bulkInsertActivityInstance(bpmHisActinstEntities);

        //轨迹表
        List<A1FlowTaskTrajectoryEntry> a1FlowTaskTrajectoryEntities = new ArrayList<>(handlerIdResult.size());
        // One trajectory entry per created task, each naming the parent as its source task.
        if (isSingle) {
            this.generateA1FlowTaskTrajectoryEntity(parentTaskId, processInstanceId, processDefinitionId, title, newTaskBatch, a1FlowTaskTrajectoryEntities, 0, isSingle);
        } else {
            for (int i = 0; i < handlerIdResult.size(); i++) {
                this.generateA1FlowTaskTrajectoryEntity(parentTaskId, processInstanceId, processDefinitionId, title, newTaskBatch, a1FlowTaskTrajectoryEntities, i, isSingle);
            }
        }

        a1FlowTaskTrajectoryService.saveBatch(a1FlowTaskTrajectoryEntities);

        // Returns true whenever execution gets here; failures surface only as exceptions.
        return true;
    }

    /**
     * 设置BpmnTaskPoolVar
     */
    public List<BpmTaskPoolVar> setInnerBpmnTaskPoolVar(List<String> handlerIdResult, String processInstanceId, String batchId) {
        // Builds three multi-instance counters for a batch: active and total set to the handler
        // count and completed set to 0, so three handlers give "3", "3" and "0"; each row gets its
        // own id and shares the batch and process instance ids.
        List<BpmTaskPoolVar> bpmTaskPoolVars = new ArrayList<>();
        BpmTaskPoolVar activeInstancesVar = new BpmTaskPoolVar();
        activeInstancesVar.setBatchId(batchId);
        activeInstancesVar.setId(SnowflakeIdWorkerUtils.getNextId());
        activeInstancesVar.setProcInstId(processInstanceId);
        activeInstancesVar.setVarName(BpmTaskPoolVar.NUMBER_OF_ACTIVE_INSTANCES);
        activeInstancesVar.setVarVal(String.valueOf(handlerIdResult.size()));
        bpmTaskPoolVars.add(activeInstancesVar);

        BpmTaskPoolVar instancesVar = new BpmTaskPoolVar();
        instancesVar.setBatchId(batchId);
        instancesVar.setId(SnowflakeIdWorkerUtils.getNextId());
        instancesVar.setProcInstId(processInstanceId);
        instancesVar.setVarName("nrOfInstances");
        instancesVar.setVarVal(String.valueOf(handlerIdResult.size()));
        bpmTaskPoolVars.add(instancesVar);

        BpmTaskPoolVar completedInstancesVar = new BpmTaskPoolVar();
        completedInstancesVar.setBatchId(batchId);
        completedInstancesVar.setId(SnowflakeIdWorkerUtils.getNextId());
        completedInstancesVar.setProcInstId(processInstanceId);
        completedInstancesVar.setVarName(BpmTaskPoolVar.NUMBER_OF_COMPLETED_INSTANCES);
        completedInstancesVar.setVarVal(String.valueOf(0));
        bpmTaskPoolVars.add(completedInstancesVar);

        return bpmTaskPoolVars;
    }

    /**
     * 封装POOL参数
     */
    public void getBpmTaskPool(BpmTaskPoolVO bpmTaskPoolVO,
                               String userNo,
                               List<String> handlerIdResult,
                               Task task,
                               String processInstanceId,
                               String processDefinitionId,
                               List<BpmRuTaskEntity> newTaskBatch,
                               List<BpmTaskPool> bpmTaskPoolList,
                               String batchId,
                               boolean isSingle,
                               int i,
                               PoolTaskMultiPlayerStrategyIdEnum poolTaskMultiPlayerStrategyIdEnum) {
        //生成任务池数据
        BpmTaskPool bpmTaskPool = new BpmTaskPool();
        // Appends one pool row to bpmTaskPoolList instead of returning it; the caller collects all
        // rows and inserts them in one batch.
        String nextId = SnowflakeIdWorkerUtils.getNextId();
        bpmTaskPool.setId(nextId);
        bpmTaskPool.setDefId(processDefinitionId);
        bpmTaskPool.setProcInstId(processInstanceId);
        // The group id comes from the parent task's category, not from the request's group id.
        bpmTaskPool.setGroupId(task.getCategory());
        bpmTaskPool.setUserNo(userNo);
        bpmTaskPool.setBatchId(batchId);
        bpmTaskPool.setStrategyId(bpmTaskPoolVO.getStrategyId());
        bpmTaskPool.setParentTaskId(bpmTaskPoolVO.getParentTaskId());
        // In grab mode the row points at the single task at index 0; otherwise row i points at
        // task i, so newTaskBatch must hold at least i+1 entries.
        if (isSingle) {
            bpmTaskPool.setTaskId(newTaskBatch.get(0).getId());
        } else {
            bpmTaskPool.setTaskId(newTaskBatch.get(i).getId());
        }
        // orderId keeps the handler's position in the comma list; under INTURN position 0 is the
        // one whose task getBpmRuTaskEntity assigns.
        bpmTaskPool.setOrderId(i);
        // Grab mode passes a null strategy, stored as 0; otherwise the enum's code is stored.
        bpmTaskPool.setMultiPlayerStrategyId(poolTaskMultiPlayerStrategyIdEnum == null ? 0 : poolTaskMultiPlayerStrategyIdEnum.getCode());
        bpmTaskPool.setHandlerId(handlerIdResult.get(i));
        bpmTaskPool.setCreateTime(DateUtils.getCurrentDate());
        bpmTaskPoolList.add(bpmTaskPool);
    }

    /**
     * 封装自定义轨迹表
     */
    public void generateA1FlowTaskTrajectoryEntity(String parentTaskId,
                                                   String processInstanceId,
                                                   String processDefinitionId,
                                                   String title,
                                                   List<BpmRuTaskEntity> newTaskBatch,
                                                   List<A1FlowTaskTrajectoryEntry> a1FlowTaskTrajectoryEntities,
                                                   int i,
                                                   boolean isSingle) {
        // Reads the task at index i, so in grab mode index 0 covers the single task.
        A1FlowTaskTrajectoryEntry a1FlowTaskTrajectoryEntity = new A1FlowTaskTrajectoryEntry();
        a1FlowTaskTrajectoryEntity.setProcessInstanceId(processInstanceId);
        a1FlowTaskTrajectoryEntity.setProcessDefinitionId(processDefinitionId);
        a1FlowTaskTrajectoryEntity.setActivityType("userTask");
        a1FlowTaskTrajectoryEntity.setTaskId(newTaskBatch.get(i).getId());
        //前置任务
        a1FlowTaskTrajectoryEntity.setSourceTaskId(parentTaskId);
        a1FlowTaskTrajectoryEntity.setTaskTitle(title);
        // The activity id is the task definition key, which getBpmRuTaskEntity set to the task's
        // own id.
        a1FlowTaskTrajectoryEntity.setActivityId(newTaskBatch.get(i).getTaskDefKey());
        // Copied from the built task, so it is null for grab tasks and for in-turn tasks after the
        // first.
        a1FlowTaskTrajectoryEntity.setAssigneeId(newTaskBatch.get(i).getAssignee());
        // Status code and message both come from RUNNING, so the new entries show as in progress.
        a1FlowTaskTrajectoryEntity.setStatus(FlowInstanceEnum.RUNNING.getCode());
        a1FlowTaskTrajectoryEntity.setStatusVal(FlowInstanceEnum.RUNNING.getMsg());
        a1FlowTaskTrajectoryEntity.setCreateTime(DateUtils.getCurrentDate());
        a1FlowTaskTrajectoryEntities.add(a1FlowTaskTrajectoryEntity);
    }

    /**
     * 封装历史实例表和实例表
     */
    public void generateHisActInstance(List<String> handlerIdResult,
                                       String processInstanceId,
                                       String processDefinitionId,
                                       List<BpmRuTaskEntity> newTaskBatch,
                                       List<String> taskKeys,
                                       List<String> executionIds,
                                       List<BpmHisActinstEntity> bpmHisActinstEntities,
                                       int i,
                                       boolean isSingle) {
        BpmHisActinstEntity bpmHisActinstEntity = new BpmHisActinstEntity();
        String nextId = SnowflakeIdWorkerUtils.getNextId();
        bpmHisActinstEntity.setId(nextId);
        bpmHisActinstEntity.setProcInstId(processInstanceId);
        bpmHisActinstEntity.setProcDefId(processDefinitionId);
        bpmHisActinstEntity.setStartTime(DateUtils.getCurrentDate());
        // Links the activity row to task i, which is why newTaskBatch must be complete before this
        // runs.
        bpmHisActinstEntity.setTaskId(newTaskBatch.get(i).getId());
        // Revision starts at 1 for a freshly written row.
        bpmHisActinstEntity.setRev(1);
        bpmHisActinstEntity.setActType("userTask");
        // A grab activity has no assignee, matching its unassigned task; otherwise the handler at
        // index i is recorded.
        if (isSingle) {
            bpmHisActinstEntity.setAssignee(null);
        } else {
            bpmHisActinstEntity.setAssignee(handlerIdResult.get(i));
        }
        // Execution id and activity id come from the lists filled during task building, both equal
        // to the new task's id.
        bpmHisActinstEntity.setExecutionId(executionIds.get(i));
        bpmHisActinstEntity.setActId(taskKeys.get(i));
        bpmHisActinstEntities.add(bpmHisActinstEntity);
    }

    /**
     * 封装任务表
     */
    public BpmRuTaskEntity getBpmRuTaskEntity(BpmTaskPoolVO bpmTaskPoolVO,
                                              List<String> handlerIdResult,
                                              Task task,
                                              String processInstanceId,
                                              String processDefinitionId,
                                              String batchId,
                                              List<String> taskKeys,
                                              List<String> executionIds,
                                              int i,
                                              boolean isSingle,
                                              String taskName,
                                              PoolTaskMultiPlayerStrategyIdEnum poolTaskMultiPlayerStrategyIdEnum) {
        BpmRuTaskEntity bpmRuTaskEntity = new BpmRuTaskEntity();
        String nextId = SnowflakeIdWorkerUtils.getNextId();
        // This id doubles as the task definition key and execution id below, so each created task
        // is its own activity.
        bpmRuTaskEntity.setId(nextId);
        //判断一个人,还是多个人
        if (!isSingle) {
            switch (poolTaskMultiPlayerStrategyIdEnum) {
                case ALL:
                    //会签
                    bpmRuTaskEntity.setAssignee(handlerIdResult.get(i));
                    break;
                case OR:
                    //或签
                    bpmRuTaskEntity.setAssignee(handlerIdResult.get(i));
                    break;
                case INTURN:
                    //轮签: 默认将第一条数据置为待办
                    if (i == 0) {
                        bpmRuTaskEntity.setAssignee(handlerIdResult.get(i));
                    }
                    break;
            }
        } else {
            // Grab tasks stay unassigned; users reach them through the candidate links written in
            // addPoolTask.
            bpmRuTaskEntity.setAssignee(null);
        }
        bpmRuTaskEntity.setCategory(bpmTaskPoolVO.getGroupId());
        bpmRuTaskEntity.setParentTaskId(bpmTaskPoolVO.getParentTaskId());
        // Overwrites the category set two lines earlier, so the stored category is the parent
        // task's.
        bpmRuTaskEntity.setCategory(task.getCategory());
        bpmRuTaskEntity.setProcInstId(processInstanceId);
        bpmRuTaskEntity.setProcDefId(processDefinitionId);
        // scopeId holds the batch id, the same value stored as batch id on the pool rows.
        bpmRuTaskEntity.setScopeId(batchId);
        bpmRuTaskEntity.setName(taskName);
        bpmRuTaskEntity.setCreateTime(DateUtils.getCurrentDate());
        // Suspension state 1 is Flowable's active state, so the task is not created suspended.
        bpmRuTaskEntity.setSuspensionState(1);
        String TaskKey = nextId;
        // Appending here is what keeps taskKeys and executionIds aligned with newTaskBatch by
        // index.
        taskKeys.add(TaskKey);
        executionIds.add(nextId);
        bpmRuTaskEntity.setTaskDefKey(TaskKey);
        return bpmRuTaskEntity;
    }

    @Override
    public BpmTaskPool getByTaskId(String taskId) {
        // Returns the pool row for one task id as the DAO finds it.
        return bpmTaskPoolDao.getByTaskId(taskId);
    }

    @Override
    public List<BpmTaskPool> getByProcId(String procId) {
        // Returns every pool row recorded under one process instance.
        return bpmTaskPoolDao.getByProcId(procId);
    }

    @Override
    public void updateEndByTaskId(BpmTaskPool bpmTaskPool) {
        // The DAO locates the row by the task id carried in bpmTaskPool and applies the end data
        // from that same object.
        bpmTaskPoolDao.updateEndByTaskId(bpmTaskPool);
    }
}
