/*
 * Builds approval-history views for process instances by joining Flowable historic activity
 * records with task trajectory rows. getActivityOpinion is the core: it lists activities by start
 * time, turns them into opinion entries through getInstanceFlowOpinionsByInstanceId, fills in user
 * names through getAuditorName on a shared thread pool, gathers flow-line and gateway ids, and can
 * load the diagram XML. nodeOpinionPage calls it once per instance of a business id and pages the
 * merged list in memory. The simple lookups read the flow instance table through MyBatis-Plus
 * lambda queries.
 */
package com.elvivan.bpmn.engine.service.impl;

import cn.hutool.core.collection.CollectionUtil;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.elvivan.bpmn.combination.user.entity.UcUser;
import com.elvivan.bpmn.combination.user.service.UcUserService;
import com.elvivan.bpmn.common.executor.AsyncTask;
import com.elvivan.bpmn.common.executor.CommonExecutor;
import com.elvivan.bpmn.engine.dao.A1FlowInstanceMapper;
import com.elvivan.bpmn.engine.entity.A1FlowInstanceEntity;
import com.elvivan.bpmn.engine.service.A1FlowInstanceService;
import com.elvivan.bpmn.engine.service.A1FlowTaskTrajectoryService;
import com.elvivan.bpmn.engine.vo.InstanceFlowOpinions;
import com.elvivan.bpmn.engine.vo.NodeOpinonVO;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.flowable.common.engine.impl.innermapper.A1FlowTaskTrajectoryEntry;
import org.flowable.common.engine.impl.innermapper.nodeoperate.A1ProcessInstanceModelEntity;
import org.flowable.common.engine.impl.util.IoUtil;
import org.flowable.engine.HistoryService;
import org.flowable.engine.RepositoryService;
import org.flowable.engine.TaskService;
import org.flowable.engine.history.HistoricActivityInstance;
import org.flowable.engine.history.HistoricProcessInstance;
import org.flowable.engine.impl.cfg.ProcessEngineConfigurationImpl;
import org.flowable.engine.impl.util.ProcessDefinitionUtil;
import org.flowable.engine.repository.ProcessDefinition;
import org.flowable.identitylink.api.IdentityLink;
import org.flowable.identitylink.api.IdentityLinkInfo;
import org.flowable.identitylink.api.history.HistoricIdentityLink;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;

@Service("a1FlowInstanceService")
public class A1FlowInstanceServiceImpl extends ServiceImpl<A1FlowInstanceMapper, A1FlowInstanceEntity> implements A1FlowInstanceService {
    @Autowired
    private HistoryService historyService;

    @Autowired
    private RepositoryService repositoryService;
    /**
     * Used only as the argument to ProcessDefinitionUtil.get when looking up instance-specific
     * model entries for the diagram XML.
     */
    @Autowired
    private ProcessEngineConfigurationImpl processEngineConfiguration;
    @Autowired
    private A1FlowTaskTrajectoryService a1FlowTaskTrajectoryService;
    @Autowired
    private TaskService taskService;

    @Autowired
    private UcUserService userService;
    @Override
    public List<A1FlowInstanceEntity> getFlowInstanceByProcessInstanceIdList(Collection<String> processInstanceIdList) {
        // A null or empty collection returns an empty list without running a query with an empty
        // IN list.
        if (CollectionUtil.isEmpty(processInstanceIdList)) {
            return Collections.emptyList();
        }
        return lambdaQuery().in(A1FlowInstanceEntity::getProcessInstanceId, processInstanceIdList).list();
    }

    @Override
    public List<A1FlowInstanceEntity> getFlowInstanceByBusinessId(String businessId) {
        // Passing a single id to in() matches like equality. Results are oldest first, so
        // nodeOpinionPage visits instances in creation order.
        return lambdaQuery()
                .in(A1FlowInstanceEntity::getBusinessId, businessId)
                .orderByAsc(A1FlowInstanceEntity::getCreateTime).list();
    }

    @Override
    public A1FlowInstanceEntity getFlowInstanceByProcessInstanceId(String processInstanceId) {
        // Returns null when no row matches the process instance id.
        return lambdaQuery().eq(A1FlowInstanceEntity::getProcessInstanceId, processInstanceId).one();
    }

    /**
     * Returns opinion entries sorted by creation time, the ids of passed flow lines and gateways,
     * and the diagram XML only when showXml is true. Unknown modeId values and instances found in
     * neither history nor the flow instance table end in an exception.
     */
    @Override
    public NodeOpinonVO getActivityOpinion(String processInstanceId, String modeId, boolean showXml) {
        //获取节点信息
        List<HistoricActivityInstance> historicActivityInstanceList = historyService.createHistoricActivityInstanceQuery().processInstanceId(processInstanceId)
                .orderByHistoricActivityInstanceStartTime().asc()
                .list();
        // Entries come only from activities that have trajectory rows, and each entry carries its
        // trajectory row, which the async tasks below need for the task id.
        List<InstanceFlowOpinions> instanceFlowOpinionsList = this.getInstanceFlowOpinionsByInstanceId(historicActivityInstanceList, processInstanceId);
        // With no entries, the thread pool is skipped and the empty list is returned as is.
        if (instanceFlowOpinionsList.size() > 0) {
            ThreadPoolExecutor commonExecutor = CommonExecutor.getCommonExecutor();
            List<AsyncTask<InstanceFlowOpinions>> tasks = new ArrayList<>();
            for (InstanceFlowOpinions action : instanceFlowOpinionsList) {
                // Each task fills a copy of its entry, so the name lookups write to a fresh
                // object. An entry without a trajectory row yields null.
                AsyncTask<InstanceFlowOpinions> instanceFlowOpinionsAsyncTask = new AsyncTask<InstanceFlowOpinions>() {
                    @Override
                    public InstanceFlowOpinions doExecute() {
                        if (action == null || action.getA1FlowTaskTrajectoryEntity() == null) {
                            return null;
                        }
                        InstanceFlowOpinions instanceFlowOpinions = new InstanceFlowOpinions();
                        BeanUtils.copyProperties(action, instanceFlowOpinions);
                        Date completeTime = instanceFlowOpinions.getCompleteTime();
                        String taskId = instanceFlowOpinions.getA1FlowTaskTrajectoryEntity().getTaskId();
                        // A set completeTime means the activity has finished, so names come from
                        // historic identity links. Otherwise they come from the runtime task's
                        // identity links.
                        getAuditorName(taskId, instanceFlowOpinions, completeTime != null);
                        return instanceFlowOpinions;
                    }
                };
                tasks.add(instanceFlowOpinionsAsyncTask);
            }
            // 异步查询审批人
            instanceFlowOpinionsList = CommonExecutor.batchExecuteAsync(tasks, commonExecutor, "instanceFlowOpinionsAsyncTask");
        }

        // 获取流程线集合
        Set<String> sequenceFlowSet = Set.of("sequenceFlow", "parallelGateway", "exclusiveGateway");
        // Keeps history order, so the ids of sequence flows and parallel or exclusive gateways
        // appear in start-time order. They are returned as sequenceFlowIds whatever showXml is.
        List<String> sequenceFlowIds = historicActivityInstanceList.stream()
                .filter(activity -> sequenceFlowSet.contains(activity.getActivityType()))
                .map(HistoricActivityInstance::getActivityId)
                .collect(Collectors.toList());

        // Stays null unless showXml is true. nodeOpinionPage always passes false, so no diagram is
        // loaded during paging.
        String xml = null;
        if (showXml) {
            // 查询历史流程实例,不存在时从流程实例表取流程定义Id
            HistoricProcessInstance historicProcessInstance =
                    historyService.createHistoricProcessInstanceQuery().processInstanceId(processInstanceId).singleResult();
            String processDefinitionId = null;
            // Falls back to the flow instance table when Flowable has no historic record.
            // Assert.isTrue throws IllegalArgumentException when that table has no row either.
            if (historicProcessInstance == null) {
                List<A1FlowInstanceEntity> entityList = lambdaQuery().eq(A1FlowInstanceEntity::getProcessInstanceId, processInstanceId).list();
                Assert.isTrue(CollectionUtil.isNotEmpty(entityList), "当前流程实例Id不存在！");
                A1FlowInstanceEntity a1FlowInstanceEntity = entityList.get(0);
                processDefinitionId = a1FlowInstanceEntity.getProcessDefinitionId();
            } else {
                processDefinitionId = historicProcessInstance.getProcessDefinitionId();
            }
            ProcessDefinition processDefinition = repositoryService.createProcessDefinitionQuery()
                    .processDefinitionId(processDefinitionId).singleResult();
            // Only the fallback branch below uses the resource name, to read the deployed BPMN
            // file.
            String resourceName = processDefinition.getResourceName();
            List<A1ProcessInstanceModelEntity> a1ProcessInstanceModelEntities =
                    ProcessDefinitionUtil.get(processEngineConfiguration, processInstanceId);
            // Instance-specific model entries take priority over the deployed resource. The first
            // entry is used unless modeId picks one.
            if (a1ProcessInstanceModelEntities.size() > 0) {
                A1ProcessInstanceModelEntity a1ProcessInstanceModel = a1ProcessInstanceModelEntities.get(0);
                // modeId is compared with each id's toString, so modeId "12" matches an entry
                // whose id prints as 12. No match throws a RuntimeException.
                if (StringUtils.isNotBlank(modeId)) {
                    List<A1ProcessInstanceModelEntity> instanceModelEntityList =
                            a1ProcessInstanceModelEntities.stream().filter(a1ProcessInstanceModelEntity -> a1ProcessInstanceModelEntity.getId().toString().equals(modeId)).collect(Collectors.toList());
                    if (instanceModelEntityList == null || instanceModelEntityList.isEmpty()) {
                        throw new RuntimeException("参数processInstanceModelId:【" + modeId + "】有误!");
                    }
                    a1ProcessInstanceModel = instanceModelEntityList.get(0);
                }
                // UTF-8 is always supported by the JVM, so this catch does not fire in practice.
                // If it did, xml would stay null.
                try {
                    xml = new String(a1ProcessInstanceModel.getModelEditorXml(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                // The deployed BPMN file is read through the definition's deployment id and
                // resource name.
                InputStream resourceAsStream = repositoryService.getResourceAsStream(processDefinition.getDeploymentId(), resourceName);
                byte[] resourceAsStreamByts = IoUtil.readInputStream(resourceAsStream, "A1");
                try {
                    xml = new String(resourceAsStreamByts, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        NodeOpinonVO nodeOpinonVO = new NodeOpinonVO();
        nodeOpinonVO.setXML(xml);
        // Sorted by createTime, which for each entry comes from its trajectory row rather than
        // from the activity start time.
        nodeOpinonVO.setInstanceFlowOpinionsList(instanceFlowOpinionsList.stream().sorted(Comparator.comparing(InstanceFlowOpinions::getCreateTime)).collect(Collectors.toList()));
        nodeOpinonVO.setSequenceFlowIds(sequenceFlowIds);
        return nodeOpinonVO;
    }

    /**
     * Gathers the opinion entries of every flow instance for a business id and slices one page
     * from the merged list in memory, so every instance is loaded on each call whatever page is
     * asked for.
     */
    @Override
    public IPage<InstanceFlowOpinions> nodeOpinionPage(String businessId, Integer pageNo, Integer pageSize) {
        // When nothing is found, this page is returned with no size, current page, total or
        // records set.
        Page page = new Page();
        // 获取主实例流程信息
        List<A1FlowInstanceEntity> a1FlowInstanceList = getFlowInstanceByBusinessId(businessId);
        List<InstanceFlowOpinions> allResult = new ArrayList<>();
        for (A1FlowInstanceEntity a1FlowInstanceEntity : a1FlowInstanceList) {
            NodeOpinonVO nodeOpinonVO = getActivityOpinion(a1FlowInstanceEntity.getProcessInstanceId(), null, false);
            if (nodeOpinonVO == null) {
                continue;
            }
            List<InstanceFlowOpinions> instanceFlowOpinionsList = nodeOpinonVO.getInstanceFlowOpinionsList();
            // Each entry gets its instance's process title as subject, which tells entries from
            // different instances apart once merged.
            instanceFlowOpinionsList.stream().forEach(op -> op.setSubject(a1FlowInstanceEntity.getProcessTitle()));
            allResult.addAll(instanceFlowOpinionsList);
        }
        if (allResult.isEmpty()) {
            return page;
        }
        // Ties on createTime are broken by id, so the order, and with it each page, stays the same
        // across calls.
        allResult.sort(Comparator.comparing(InstanceFlowOpinions::getCreateTime).thenComparing(InstanceFlowOpinions::getId));
        int totalCount = allResult.size();
        // Rounds up, e.g. totalCount 23 with pageSize 10 gives 2 + 1 = 3 pages.
        int pageTotal = totalCount / pageSize + (totalCount % pageSize > 0 ? 1 : 0);
        int fromIndex = (pageNo - 1) * pageSize;
        // On the last page the slice ends at totalCount: page 3 of 23 rows runs from 20 to 23,
        // while page 2 runs from 10 to 20.
        int toIndex = (pageNo == pageTotal ? totalCount : (fromIndex + pageSize));
        // 页码超出总页数时返回空列表
        List<InstanceFlowOpinions> pageList = fromIndex < totalCount ? allResult.subList(fromIndex, toIndex) : new ArrayList<>();
        page.setSize(pageSize);
        page.setCurrent(pageNo);
        page.setTotal(totalCount);
        page.setPages(pageTotal);
        page.setRecords(pageList);
        return page;
    }

    /**
     * Writes the joined full names of a task's identity-link users: to auditor for finished tasks
     * (history true) and to identityLinks for open ones. A lookup failure is logged and leaves the
     * field unchanged.
     */
    private void getAuditorName(String taskId, InstanceFlowOpinions instanceFlowOpinions, boolean history) {
        if (history) {
            List<HistoricIdentityLink> historicIdentityLinkList = null;
            try {
                historicIdentityLinkList = historyService.getHistoricIdentityLinksForTask(taskId);
            }catch (Exception e){
                log.error("没有完成的 需要查询候选人 ==> " + e.getMessage());
            }

            if(historicIdentityLinkList != null && historicIdentityLinkList.size() > 0){
                // User ids come from the historic links and are resolved in one user query. The
                // distinct full names are joined with commas, so two users give "Name1,Name2".
                List<String> userIds = historicIdentityLinkList.stream().distinct().map(IdentityLinkInfo::getUserId).collect(Collectors.toList());
                List<UcUser> ucUser = userService.queryUserByUserIds(userIds);
                List<String> names = ucUser.stream().distinct().map(UcUser::getFullName).collect(Collectors.toList());
                String ucNames = names.stream().collect(Collectors.joining(","));
                instanceFlowOpinions.setAuditor(ucNames);
            }
        } else {
            List<IdentityLink> identityLinksForTask = null;
            try {
                 identityLinksForTask = taskService.getIdentityLinksForTask(taskId);
            }catch (Exception e){
                log.error("没有完成的 需要查询候选人 ==> " + e.getMessage());
            }
            // 查询可审批人
            if (identityLinksForTask != null && identityLinksForTask.size() > 0) {
                List<String> userIds = identityLinksForTask.stream().distinct().map(IdentityLinkInfo::getUserId).collect(Collectors.toList());
                List<UcUser> ucUser = userService.queryUserByUserIds(userIds);
                List<String> names = ucUser.stream().distinct().map(UcUser::getFullName).collect(Collectors.toList());
                String ucNames = names.stream().collect(Collectors.joining(","));
                instanceFlowOpinions.setIdentityLinks(ucNames);
            }
        }
    }

    /**
     * Builds one entry per trajectory row for each non-sequence-flow activity, copying the
     * activity's fields and then overriding auditor, opinion, times and duration from the row.
     * Activities without rows produce nothing.
     */
    private List<InstanceFlowOpinions> getInstanceFlowOpinionsByInstanceId(List<HistoricActivityInstance> historicActivityInstanceList, String processInstanceId) {
        List<A1FlowTaskTrajectoryEntry> a1FlowTaskTrajectoryEntityList = a1FlowTaskTrajectoryService.listByProcessInstanceId(processInstanceId);
        // Rows with a blank taskId are left out of the map. They are still found by the start and
        // end event search below, which scans the full list.
        Map<String, List<A1FlowTaskTrajectoryEntry>> a1FlowTaskTrajectoryEntityListMap = a1FlowTaskTrajectoryEntityList.stream()
                .filter(entry -> StringUtils.isNotBlank(entry.getTaskId()))
                .collect(Collectors.groupingBy(A1FlowTaskTrajectoryEntry::getTaskId));

        List<InstanceFlowOpinions> instanceFlowOpinionsList = new ArrayList<>();
        for (HistoricActivityInstance hai : historicActivityInstanceList) {
            // Sequence flows are skipped. Gateways and other activities are still looked up, but
            // add entries only when trajectory rows exist for their task id.
            if(hai.getActivityType().equals("sequenceFlow")){
                continue;
            }
            List<A1FlowTaskTrajectoryEntry> a1FlowTaskTrajectoryEntities = a1FlowTaskTrajectoryEntityListMap.get(hai.getTaskId());
            // Start and end events have no task id to match on, so rows are matched by activity
            // type instead. The list is recreated on each match, so only the last matching row is
            // kept.
            if (a1FlowTaskTrajectoryEntities == null && ("startEvent".equals(hai.getActivityType()) || "endEvent".equals(hai.getActivityType()))) {
                for (A1FlowTaskTrajectoryEntry a1FlowTaskTrajectoryEntity : a1FlowTaskTrajectoryEntityList) {
                    // 开始/结束节点取同类型的轨迹
                    if (hai.getActivityType().equals(a1FlowTaskTrajectoryEntity.getActivityType())) {
                        a1FlowTaskTrajectoryEntities = new ArrayList<>();
                        a1FlowTaskTrajectoryEntities.add(a1FlowTaskTrajectoryEntity);
                    }
                }
            }

            // This base entry holds the activity's fields. It is never added itself, only copied
            // once per trajectory row.
            InstanceFlowOpinions instanceFlowOpinions = new InstanceFlowOpinions();
            instanceFlowOpinions.setCreateTime(hai.getStartTime());
            instanceFlowOpinions.setCompleteTime(hai.getEndTime());
            instanceFlowOpinions.setNodeId(hai.getActivityId());
            instanceFlowOpinions.setNodeKey(hai.getActivityId());
            instanceFlowOpinions.setNodeName(hai.getActivityName());
            instanceFlowOpinions.setProcDefId(hai.getProcessDefinitionId());
            instanceFlowOpinions.setProcInstId(hai.getProcessInstanceId());
            instanceFlowOpinions.setAuditor(hai.getAssignee());
            instanceFlowOpinions.setType(hai.getActivityType());

            // Flowable 的删除原因是普通文本（如 process instance deleted），只解析 JSON 格式的
            if (JSON.isValidObject(hai.getDeleteReason())) {
                // Only a delete reason that parses as a JSON object is stored, as a map, in
                // reason.
                Map map = JSON.parseObject(hai.getDeleteReason(), Map.class);
                instanceFlowOpinions.setReason(map);
            }

            Long durationInMillis = null;
            if (a1FlowTaskTrajectoryEntities != null && a1FlowTaskTrajectoryEntities.size() > 0) {
                for (A1FlowTaskTrajectoryEntry a1FlowTaskTrajectoryEntity : a1FlowTaskTrajectoryEntities) {
                    InstanceFlowOpinions trajectoryOpinion = new InstanceFlowOpinions();
                    BeanUtils.copyProperties(instanceFlowOpinions, trajectoryOpinion);
                    trajectoryOpinion.setId(a1FlowTaskTrajectoryEntity.getId());
                    trajectoryOpinion.setA1FlowTaskTrajectoryEntity(a1FlowTaskTrajectoryEntity);
                    trajectoryOpinion.setAuditor(StringUtils.isEmpty(a1FlowTaskTrajectoryEntity.getAssigneeName()) ? "": a1FlowTaskTrajectoryEntity.getAssigneeName());
                    trajectoryOpinion.setOpinion(a1FlowTaskTrajectoryEntity.getOpinion());
                    trajectoryOpinion.setCreateTime(a1FlowTaskTrajectoryEntity.getCreateTime());
                    trajectoryOpinion.setCompleteTime(a1FlowTaskTrajectoryEntity.getEndTime());
                    // A row with no end time is measured up to now, e.g. created half an hour ago
                    // gives 1,800,000 ms. A finished row uses end time minus create time.
                    if(a1FlowTaskTrajectoryEntity.getEndTime() == null){
                        durationInMillis = new Date().getTime() - a1FlowTaskTrajectoryEntity.getCreateTime().getTime();
                    }else {
                        durationInMillis = a1FlowTaskTrajectoryEntity.getEndTime().getTime() - a1FlowTaskTrajectoryEntity.getCreateTime().getTime();
                    }
                    trajectoryOpinion.setA1FlowTaskTrajectoryEntity(a1FlowTaskTrajectoryEntity);
                    trajectoryOpinion.setDurationInMillis(durationInMillis);
                    instanceFlowOpinionsList.add(trajectoryOpinion);
                }
            }
        }
        return instanceFlowOpinionsList;
    }
}
