/*
 * Contract for task-level operations on running processes: Flowable task lookup, adding and
 * cancelling nodes, completing, routing back, handing work to others, and ending or migrating an
 * instance. Most methods identify the work by a task id or process instance id and take the acting
 * user's id and name, and several also take a tenant id and a variables map. complete and
 * backToNode carry the decision details, namely comment, priority, task title and an attachment
 * list. Node lookups return Flowable FlowElement objects or A1ProcessInstanceModelEntity records,
 * while cancel and initiatorRevoke return the affected A1FlowInstanceEntity.
 */
package com.elvivan.bpmn.engine.service;

import com.elvivan.bpmn.attachment.detailed.domain.BpmTaskAttachmentDetailed;
import com.elvivan.bpmn.combination.user.entity.UcUser;
import com.elvivan.bpmn.dto.TaskAnyChangeDTO;
import com.elvivan.bpmn.engine.dto.AddNodeDTO;
import com.elvivan.bpmn.engine.dto.DynamicNodeDTO;
import com.elvivan.bpmn.engine.dto.ForecastNextNodeInfoDto;
import com.elvivan.bpmn.engine.entity.A1FlowInstanceEntity;
import com.elvivan.bpmn.engine.vo.CopyToTaskVO;
import com.elvivan.bpmn.engine.vo.NodeUserInfoVO;
import com.elvivan.bpmn.engine.vo.TransferTaskVO;

import java.util.List;
import java.util.Map;

import org.flowable.bpmn.model.FlowElement;
import org.flowable.common.engine.impl.innermapper.nodeoperate.A1ProcessInstanceModelEntity;
import org.flowable.task.api.Task;

/**
 * The front, after and user node additions share one parameter shape (AddNodeDTO, variables, user
 * id, name, tenant), while cancelling an after node instead takes a DynamicNodeDTO.
 */
public interface WorkFlowService {

    /**
     * 根据taskId获取任务
     */
    Task getTaskById(String taskId);

    /**
     * 根据processInstanceId获取任务
     */
    List<Task> getTaskByProcessInstanceId(String processInstanceId);

    /**
     * 前加签
     */
    void addFrontSignNode(AddNodeDTO addNodeDTO, Map<String, Object> var, String userId, String userName, String tenantId);

    /**
     * 人工取消前加动态节点
     */
    void cancelBeforeDynamicNode(AddNodeDTO addNodeDTO, Map<String, Object> var, String userId, String userName, String tenantId);

    /**
     * 后加签
     */
    void addAfterSignNode(AddNodeDTO addNodeDTO, Map<String, Object> var, String userId, String userName, String tenantId);

    /**
     * 人工取消后加动态节点
     */
    void cancelAfterDynamicNode(DynamicNodeDTO dynamicNode, String userId, String userName, String tenantId);

    /**
     * 针对用户任务动态加节点
     *
     * @param addNodeDTO   增加节点dto
     * @param var          通用变量参数
     * @param userId       当前登入操作人id
     * @param userName     当前登入操作人姓名
     * @param tenantId 租户id
     */
    void addUserNode(AddNodeDTO addNodeDTO, Map<String, Object> var, String userId, String userName, String tenantId);

    /**
     * 审批通过
     */
    void complete(String taskId, String comment, String userId, String userName, String action, String chooseNode, String chooseNodeUser, String priority, String taskTitle, List<BpmTaskAttachmentDetailed> bpmTaskAttachmentDetaileds, List<UcUser> copyUserList, Map<String, Object>var);

    /**
     * 预测下一节点信息
     * @param taskId
     * @param variables
     * @param currUserId
     * @param currUserName
     */
    ForecastNextNodeInfoDto forecastNextNode(String taskId, Map<String, Object> variables, String currUserId, String currUserName);

    /**
     * 抄送
     */
    void copyToTask(CopyToTaskVO copyToTaskVO, String userId,String userName);

    /**
     * 转办
     */
    void transferTask(TransferTaskVO transferTaskVO, String oldUserId,String oldUserName);

    /**
     * 获取可回退的节点
     */
    List<FlowElement> getBackNode(String taskId);

    /**
     * 退回到指定节点
     */
    void backToNode(String taskId, Map<String, Object> variables, String operate, String comment, String targetNode,String targetNodeAssignee, String priority, String taskTitle, String userId, String userName, List<BpmTaskAttachmentDetailed> files);



    /**
     * Takes a task id and a target node id, the same pair backToNode receives as taskId and
     * targetNode, and returns user info for that node as NodeUserInfoVO objects.
     */
    List<NodeUserInfoVO> getBackNodeUser(String taskId, String targetNodeId);

    /**
     * 获取节点出口线指向的节点信息
     */
    List<FlowElement> getActivityOutgoingNodeInfo(String taskId);

    /**
     * 获取动态节点历史
     */
    List<A1ProcessInstanceModelEntity> getDynamicNodeHistory(String processInstanceId, String nowUserId);

    /**
     * 取消审批
     */
    A1FlowInstanceEntity cancel(TaskAnyChangeDTO taskAnyChangeDTO, Map<String, Object> var, String userId, String userName, String tenantId);

    /**
     * 申请人 主动删除（撤销）审批
     *
     * @param taskAnyChangeDTO
     * @param var
     * @param userId
     * @param userName
     * @param tenantId
     */
    A1FlowInstanceEntity initiatorRevoke(TaskAnyChangeDTO taskAnyChangeDTO, Map<String, Object> var, String userId, String userName, String tenantId);

    /**
     * 流程版本升级同步
     * @param processInstanceId 当前流程实例id
     */
    void migrateToNewVersion(String processInstanceId);

    /**
     * 获取事务催办节点
     */
    List<FlowElement> getTransactionUrge(String taskId);
}
