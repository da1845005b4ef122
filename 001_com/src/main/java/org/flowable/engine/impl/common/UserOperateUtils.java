/*
 * Builds the candidate user id list for a task or execution from an ordered list of ExtA1UserRule
 * entries. Each rule resolves a set of user ids and merges it into one shared running list,
 * according to the rule's logicCal: union, intersection ("and") or removal ("exclude"). The ids
 * come from the authenticated user map, process history, the rule's spec ids, a stored Groovy
 * script, a process variable or UcUserService queries. After each rule the running list goes to
 * ExpireTransferAssigneeUtils, and the final list is de-duplicated. The static service accessors
 * resolve Flowable services from the current command context, so these methods must run inside an
 * engine command.
 */
package org.flowable.engine.impl.common;

import com.a1bpm.model.ExtA1UserRule;
import com.elvivan.bpmn.combination.script.entity.ScriptModel;
import com.elvivan.bpmn.combination.script.service.ScriptService;
import com.elvivan.bpmn.combination.user.service.UcUserService;
import com.elvivan.bpmn.common.utils.spring.SpringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.flowable.common.engine.api.FlowableException;
import org.flowable.common.engine.impl.identity.UserInfoAuthentication;
import org.flowable.common.engine.impl.innermapper.A1FlowTaskTrajectoryEntry;
import org.flowable.common.engine.impl.interceptor.CommandContext;
import org.flowable.engine.HistoryService;
import org.flowable.engine.ManagementService;
import org.flowable.engine.ProcessEngineConfiguration;
import org.flowable.engine.RepositoryService;
import org.flowable.engine.RuntimeService;
import org.flowable.engine.TaskService;
import org.flowable.engine.delegate.DelegateExecution;
import org.flowable.engine.impl.cfg.ProcessEngineConfigurationImpl;
import org.flowable.engine.impl.cmd.GetNextNodeCmd;
import org.flowable.engine.impl.history.UpdateA1FlowTaskTrajectory;
import org.flowable.engine.impl.util.BpmnModelUtils;
import org.flowable.engine.impl.util.CommandContextUtil;
import org.flowable.engine.impl.util.condition.PanguGroovyConditionCmd;
import org.flowable.task.api.Task;
import org.flowable.task.api.history.HistoricTaskInstance;
import org.flowable.task.service.impl.persistence.entity.TaskEntityImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserOperateUtils {

	private static final Logger log = LoggerFactory.getLogger(UserOperateUtils.class);

	/**
	 * Rule order matters, because an "and" or "exclude" rule acts only on ids added by earlier
	 * rules. For example, spec "a,b" followed by spec "b" with "and" gives [b]. A null rule list
	 * returns an empty list.
	 */
	public List<String> operateUser(List<ExtA1UserRule> extA1UserRules,Task task,DelegateExecution execution){
		List<String> users = new ArrayList<>();
		if(extA1UserRules!=null) {
			for(ExtA1UserRule extA1UserRule:extA1UserRules) {
				operateUsers(extA1UserRule, users,task,execution);
			}
		}
		// distinct() keeps the first occurrence of each id, so union rules that repeat an id do
		// not repeat it in the result.
		users = users.stream().distinct().collect(Collectors.toList());
		return users;
	}

	/**
	 * Same as the task variant with a null task, so assignee-based rules fall back to the
	 * authenticated current user and script rules run against the process-instance variables.
	 */
	public List<String> operateUser(List<ExtA1UserRule> extA1UserRules, DelegateExecution execution){
        List<String> users = new ArrayList<>();
        if(extA1UserRules!=null) {
            for(ExtA1UserRule extA1UserRule:extA1UserRules) {
                operateUsers(extA1UserRule, users,null,execution);
            }
        }
        users = users.stream().distinct().collect(Collectors.toList());
        return users;
    }

	/*
	 * 解析人员计算
	 */
	public void operateUsers(ExtA1UserRule extA1UserRule,List<String> users,Task task,DelegateExecution execution) {
		// Branches test ruleId first and then pluginType, and the first match wins; a rule with
		// ruleId "currentUser" is treated as the current user whatever its pluginType. A rule that
		// matches no branch merges nothing.
		if("".equals(extA1UserRule.getRuleId()) && "users".equals(extA1UserRule.getPluginType())) {
			genareateCurnnetUsers(extA1UserRule, users, execution);
		}else if("currentUser".equals(extA1UserRule.getRuleId())) {  //本人
			genareateCurnnetUsers(extA1UserRule, users, execution);
		}else if("prev".equals(extA1UserRule.getRuleId())) {  //上一个审批人
			genareatePreUsers(extA1UserRule, users,execution);
		}else if("spec".equals(extA1UserRule.getRuleId())) {  //指定人员
			genareateSpecUsers(extA1UserRule, users);
		}else if("start".equals(extA1UserRule.getRuleId())) {  //表单申请人
			genareateStartUsers(extA1UserRule, users, execution);
		}else if("sameNode".equals(extA1UserRule.getPluginType())) {   //同岗
			genareateSameNodeUsers(extA1UserRule, users, execution);
		}else if("position".equals(extA1UserRule.getPluginType())) {  //岗位
			genareatePositionUsers(extA1UserRule, users, execution);
		}else if("org".equals(extA1UserRule.getPluginType())) {  //员工组织
			genareateOrgUsers(extA1UserRule, users, execution);
		}else if("job".equals(extA1UserRule.getPluginType())) {		//员工职务
			genareateJobUsers(extA1UserRule, users, execution);
		}else if("role".equals(extA1UserRule.getPluginType())) {
			genareateRoleUsers(extA1UserRule, users, execution);
		}else if("script".equals(extA1UserRule.getPluginType())) {
			genareateScriptUsers(extA1UserRule, users, execution);
		}else if("userScript".equals(extA1UserRule.getPluginType())) {
			genareateUserScriptUsers(extA1UserRule, users, task,execution);
		}else if("depHead".equals(extA1UserRule.getPluginType())) {
			genareatePreAuditUserDepHeadUsers(extA1UserRule,users,task,execution);
		}else if("lastAduitUserHead".equals(extA1UserRule.getPluginType())){
			genareatePreAuditUserHeadUsers(extA1UserRule,users,task,execution);
		}else if("lastAduitDepartmentHead".equals(extA1UserRule.getPluginType())){
			genareateLastAuditDepartmentHeadUsers(extA1UserRule,users,task,execution);
		}
		// The hook runs once per rule on the running list, not once at the end, so any change it
		// makes is what the next rule merges against.
		ExpireTransferAssigneeUtils.handlerExpireTransferAssignee(users, task, execution);
	}

	/*
	 * 解析本人
	 */
	public static List<String> genareateCurnnetUsers(ExtA1UserRule extA1UserRule,List<String> users,DelegateExecution execution){

		// When the authenticated map has no current user id, an empty string is merged as the id.
		GetNextNodeCmd.UserInfo userInfo = getUserInfo(execution);
		if(userInfo!=null) {
			String currentUser = "";
			if(userInfo!=null && userInfo.getCurrentUserId()!=null) {
				currentUser = userInfo.getCurrentUserId();
			}
			handUserLogicCal(extA1UserRule, users, Arrays.asList(currentUser));
		}

		return users;
	}

	/*
	 * 解析上一个节点
	 */
	public static List<String> genareatePreUsers(ExtA1UserRule extA1UserRule,List<String> users,DelegateExecution execution){

		// Finished tasks of this instance, newest end time first, so findFirst below picks the
		// most recently finished one.
		List<HistoricTaskInstance> finishedTasks = historyService().createHistoricTaskInstanceQuery().processInstanceId(execution.getProcessInstanceId()).finished().orderByHistoricTaskInstanceEndTime().desc().list();
		List<BpmnModelUtils.NodeInfo> nodeInfoList = new ArrayList<BpmnModelUtils.NodeInfo>();

		// Fills nodeInfoList with the predecessor nodes of the rule's nodeId, taken from the
		// process definition's BPMN model.
		BpmnModelUtils.getPreNodeInfo(repositoryService().getBpmnModel(execution.getProcessDefinitionId()), extA1UserRule.getNodeId(), nodeInfoList);
		List<String> operateUsers = new ArrayList<String>();
		// 前置节点最近一次办理的人；没有时（如前置任务正在本次办理中）取当前用户
		List<String> preNodeIds = nodeInfoList.stream().map(BpmnModelUtils.NodeInfo::getNodeId).collect(Collectors.toList());
		// Only the single latest finished task on any predecessor node counts, not every past
		// assignee of those nodes.
		finishedTasks.stream().filter(historicTask -> preNodeIds.contains(historicTask.getTaskDefinitionKey())).findFirst().ifPresent(historicTask -> operateUsers.add(historicTask.getAssignee()));
		// With no predecessor nodes at all, no fallback applies and nothing is merged.
		if(nodeInfoList.size()>0&&operateUsers.isEmpty()){
			Map<String, Object> authenticatedUserMap = UserInfoAuthentication.getAuthenticatedUserId();
			Object currentUserObj =authenticatedUserMap.get("currentUser");
			if(currentUserObj!=null){
				operateUsers.add(currentUserObj.toString());
			}
		}
		handUserLogicCal(extA1UserRule, users, operateUsers);
		return users;
	}

	/*
	 * 解析指定人
	 */
	public static List<String> genareateSpecUsers(ExtA1UserRule extA1UserRule,List<String> users){
		String ruleVal = extA1UserRule.getSpecId();
		// specId is a comma-separated list of user ids, e.g. "u1,u2" gives [u1, u2]. Entries are
		// not trimmed, and a null specId throws NullPointerException.
		List<String> userIds = Arrays.asList(ruleVal.split(","));
		handUserLogicCal(extA1UserRule, users, userIds);
		return users;
	}

	/*
	 * 解析表单申请人
	 */
	private static void genareateStartUsers(ExtA1UserRule extA1UserRule,List<String> users,DelegateExecution execution) {
		GetNextNodeCmd.UserInfo userInfo= getUserInfo(execution);
		// The start user is read from this execution's "startUser" variable and must be a String.
		Object startUser = runtimeService().getVariable(execution.getId(),"startUser");
		if(startUser !=null){
			String startUserStr =(String) startUser;
			handUserLogicCal(extA1UserRule, users, Arrays.asList(startUserStr));
		}
	}

	/**
	 * Fills a UserInfo from the thread's authenticated-user map. When the map has no startUserId,
	 * the start user id and name come from the instance's trajectory entries of type startEvent
	 * instead, and the last such entry wins. The result is a new object, even when every field
	 * stays unset.
	 */
	private static GetNextNodeCmd.UserInfo getUserInfo(DelegateExecution execution){
		Map<String, Object> authenticatedUserMap = UserInfoAuthentication.getAuthenticatedUserId();
		GetNextNodeCmd.UserInfo userInfo = new GetNextNodeCmd.UserInfo();
		Object startUserIdObj = null;
		boolean fireDataBase = false;
		if(authenticatedUserMap!=null) {
			Object currentUserIdObj =authenticatedUserMap.get("currentUser");
			if(currentUserIdObj!=null){
				userInfo.setCurrentUserId((String) currentUserIdObj);
			}
			Object currentUserNameObj = authenticatedUserMap.get("currentUserName");
			if(currentUserNameObj!=null){
				userInfo.setCurrentUserName((String) currentUserNameObj);
			}
			startUserIdObj =authenticatedUserMap.get("startUserId");
		}
		if(startUserIdObj!=null)
			userInfo.setStartUserId((String) startUserIdObj);
		else { // 处理下已发起数据，id为空的情况
			// Marks that the start user name came from the trajectory, so the map lookup below
			// leaves it alone.
			fireDataBase = true;
			List<A1FlowTaskTrajectoryEntry> a1FlowTaskTrajectoryEntries = UpdateA1FlowTaskTrajectory.listA1FlowTaskTrajectoryEntry(currentEngineConfiguration(),execution.getProcessInstanceId());
			for(A1FlowTaskTrajectoryEntry a1FlowTaskTrajectoryEntry:a1FlowTaskTrajectoryEntries) {
				if("startEvent".equals(a1FlowTaskTrajectoryEntry.getActivityType())) {
					String userId = a1FlowTaskTrajectoryEntry.getAssigneeId();
					userInfo.setStartUserId(userId);
					userInfo.setStartUserName(a1FlowTaskTrajectoryEntry.getAssigneeName());
				}
			}
		}
		// 处理下用户名称
		if(!fireDataBase){
			// Reached only when the map supplied startUserId, so the map is non-null here.
			Object startUserNameObj = authenticatedUserMap.get("startUserName");
			if(startUserNameObj!=null)	 {
				String startUserName =(String) startUserNameObj;
				userInfo.setStartUserName(startUserName);
			}
		}
		return userInfo;

	}

	/**
	 * 8.脚本
	 * @param execution
	 * @return
	 */
	private static List<String> genareateUserScriptUsers(ExtA1UserRule extA1UserRule,List<String> users,Task task, DelegateExecution execution) {
		String specId = extA1UserRule.getSpecId();
		String scriptName = extA1UserRule.getPluginVal();
		ScriptService scriptService = SpringUtils.getBean(ScriptService.class);
		// specId and pluginVal together select the stored script; a blank script text stops
		// assignment with FlowableException.
		ScriptModel scriptModel = scriptService.queryScriptById(specId, scriptName);
		if(StringUtils.isBlank(scriptModel.getScriptText())) {
			throw new FlowableException("Script content cannot be empty");
		}
		Object result = null;
		// With a task, the script gets the task entity and its local entity variables; otherwise
		// it gets the execution and all variables of the process instance.
		if(task != null) {
			// The cast requires the task to be a TaskEntityImpl instance.
			TaskEntityImpl taskEntity = (TaskEntityImpl) task;
			result = managementService()
					.executeCommand(new PanguGroovyConditionCmd(scriptModel.getScriptText(), null, taskEntity.getVariables(), taskEntity,2));
		}else {
			Map<String, Object> variables = runtimeService().getVariables(execution.getProcessInstanceId());
			result = managementService().executeCommand(new PanguGroovyConditionCmd(scriptModel.getScriptText(), execution, variables, null,1));
		}
		List<String> userIds = new ArrayList<>();
		// Only a List result is used, and only its String elements. Any other result gives an
		// empty set, which empties the running list under "and".
		if(result instanceof List<?>) {
			List<?> list = (List<?>)result;
			for(Object obj : list) {
				if(obj instanceof String) {
					userIds.add((String)obj);
				}
			}
		}
		handUserLogicCal(extA1UserRule, users, userIds);
		return users;
	}

	/**
	 * 7.上一节点{"depHead","lastAduitDepartmentHead","lastAduitUserHead"}
	 * @param extA1UserRule
	 * @param users
	 * @param task
	 * @param execution
	 * @return
	 */
	private static List<String> genareateLastAuditDepartmentHeadUsers(ExtA1UserRule extA1UserRule,List<String> users,Task task,DelegateExecution execution){
		// The reference user is the task assignee; when there is no task or its assignee is blank,
		// it is the authenticated current user. With neither, no lookup runs and nothing is
		// merged.
		String preAduitUserId = null;
		// 1.todo任务
		if(task != null) {
			preAduitUserId = task.getAssignee();
		}
		if(StringUtils.isBlank(preAduitUserId)) {
			// 2.未生成todo任务，开始结束
			GetNextNodeCmd.UserInfo userInfo  = getUserInfo(execution);
			preAduitUserId = userInfo.getCurrentUserId();
		}
		if(StringUtils.isNotEmpty(preAduitUserId)) {
			UcUserService ucUserService = SpringUtils.getBean(UcUserService.class);

			// The returned ids are de-duplicated before merging; a null return would throw here.
			List<String> userIds = ucUserService.queryChargesByLastAuditDepartmentHeadUsers(preAduitUserId);
			userIds  = userIds.stream().distinct().collect(Collectors.toList());
			handUserLogicCal(extA1UserRule, users, userIds);
		}
		return users;
	}

	/**
	 * 7.上一节点{"depHead","lastAduitDepartmentHead","lastAduitUserHead"}
	 * @param extA1UserRule
	 * @param users
	 * @param task
	 * @param execution
	 * @return
	 */
	private static List<String> genareatePreAuditUserDepHeadUsers(ExtA1UserRule extA1UserRule,List<String> users,Task task,DelegateExecution execution){
		// Uses the same choice of reference user as the other head rules, but queries with the
		// flag set to true.
		String preAduitUserId = null;
		// 1.todo任务
		if(task != null) {
			preAduitUserId = task.getAssignee();
		}
		if(StringUtils.isBlank(preAduitUserId)) {
			// 2.未生成todo任务，开始结束
			GetNextNodeCmd.UserInfo userInfo  = getUserInfo(execution);
			preAduitUserId = userInfo.getCurrentUserId();
		}
		if(StringUtils.isNotEmpty(preAduitUserId)) {
			UcUserService ucUserService = SpringUtils.getBean(UcUserService.class);
			// 是否查询本部门负责人 true:本部门，false:直接部门负责人
			List<String> userIds = ucUserService.queryChargesByPreAuditUserId(preAduitUserId, true);
			userIds  = userIds.stream().distinct().collect(Collectors.toList());
			handUserLogicCal(extA1UserRule, users, userIds);
		}
		return users;
	}

	/**
	 * 7.上一节点{"depHead","lastAduitDepartmentHead","lastAduitUserHead"}
	 * @param extA1UserRule
	 * @param users
	 * @param task
	 * @param execution
	 * @return
	 */
	private static List<String> genareatePreAuditUserHeadUsers(ExtA1UserRule extA1UserRule,List<String> users,Task task,DelegateExecution execution){
		// Same lookup as the department-head rule above, but with the flag false.
		String preAduitUserId = null;
		// 1.todo任务
		if(task != null) {
			preAduitUserId = task.getAssignee();
		}
		if(StringUtils.isBlank(preAduitUserId)) {
			// 2.未生成todo任务，开始结束
			GetNextNodeCmd.UserInfo userInfo  = getUserInfo(execution);
			preAduitUserId = userInfo.getCurrentUserId();
		}
		UcUserService ucUserService = SpringUtils.getBean(UcUserService.class);
		if(StringUtils.isNotEmpty(preAduitUserId)) {
			// 是否查询本部门负责人 true:本部门，false:直接部门负责人
			List<String> userIds = ucUserService.queryChargesByPreAuditUserId(preAduitUserId, false);
			userIds  = userIds.stream().distinct().collect(Collectors.toList());
			handUserLogicCal(extA1UserRule, users, userIds);
		}
		return users;
	}

	/**
	 * Merges one rule's ids into the running list in place. "exclude" removes every occurrence of
	 * each id, "and" keeps only ids also in userIds, and any other value, including null, appends
	 * all ids. For example, users [a,b,c] with ids [b,d] gives [a,c] for exclude, [b] for and, and
	 * [a,b,c,b,d] otherwise.
	 */
	private static void handUserLogicCal(ExtA1UserRule extA1UserRule,List<String> users,List<String> userIds) {
		String logicCal = extA1UserRule.getLogicCal();
		if("exclude".equals(logicCal)) {
			users.removeAll(userIds);
		}else if("and".equals(logicCal)) {
			users.retainAll(userIds);
		}else {
			users.addAll(userIds);
		}
	}

	/**
	 * 用户脚本
	 * @param extA1UserRule
	 * @param users
	 * @param execution
	 * @return
	 */
	private static List<String> genareateScriptUsers(ExtA1UserRule extA1UserRule,List<String> users, DelegateExecution execution) {
		String pluginVal = extA1UserRule.getPluginVal();
		// pluginVal names a process variable. Only a single String value counts, as one user id; a
		// missing variable or any other type contributes nothing.
		Object variableValue = execution.getVariables().get(pluginVal);
		List<String> userIds = new ArrayList<>();
		if(variableValue instanceof String) {
			userIds.add((String)variableValue);
		}
		handUserLogicCal(extA1UserRule, users, userIds);
		return users;
	}
    /**
     * 用户角色
     * @param extA1UserRule
     * @param users
     * @param execution
     * @return
     */
	private static List<String> genareateRoleUsers(ExtA1UserRule extA1UserRule,List<String> users, DelegateExecution execution) {
        String ruleVal = extA1UserRule.getSpecId();
        UcUserService ucUserService = SpringUtils.getBean(UcUserService.class);
        // specId holds comma-separated role ids, e.g. "r1,r2" becomes [r1, r2], sent in one query;
        // a null specId throws NullPointerException.
        List<String> roleIdList = Arrays.asList(ruleVal.split(","));
        if(roleIdList != null && roleIdList.size() > 0){
            List<String> userIds = ucUserService.queryUserIdsByRoleIds(roleIdList);
            userIds  = userIds.stream().distinct().collect(Collectors.toList());
            handUserLogicCal(extA1UserRule, users, userIds);
        }
        return users;
    }

	/*
	 * 解析用户职务
	 */
	private static List<String> genareateJobUsers(ExtA1UserRule extA1UserRule,List<String> users,DelegateExecution execution) {
		String ruleVal = extA1UserRule.getSpecId();
		UcUserService ucUserService = SpringUtils.getBean(UcUserService.class);
		// specId holds comma-separated job codes, resolved to users in one query and
		// de-duplicated.
		List<String> JobCodeList = Arrays.asList(ruleVal.split(","));
		if(JobCodeList != null && JobCodeList.size() > 0){
			List<String> userIds = ucUserService.queryUserIdsByJobCodeIds(JobCodeList);
			userIds  = userIds.stream().distinct().collect(Collectors.toList());
			handUserLogicCal(extA1UserRule, users, userIds);
		}
		return users;
	}

	/*
	 * 员工岗位
	 */
	private static List<String> genareatePositionUsers(ExtA1UserRule extA1UserRule,List<String> users,DelegateExecution execution) {
		String ruleVal = extA1UserRule.getSpecId();
		UcUserService ucUserService = SpringUtils.getBean(UcUserService.class);
		// specId holds comma-separated post codes, resolved to users in one query and
		// de-duplicated.
		List<String> postCodeList = Arrays.asList(ruleVal.split(","));
		if(postCodeList != null && postCodeList.size() > 0){
			List<String> userIds = ucUserService.queryUserIdsByPostCodeIds(postCodeList);
			userIds  = userIds.stream().distinct().collect(Collectors.toList());
			handUserLogicCal(extA1UserRule, users, userIds);
		}
		return users;

	}

	/*
	 * 员工组织
	 */
	private static List<String> genareateOrgUsers(ExtA1UserRule extA1UserRule,List<String> users, DelegateExecution execution) {
		String ruleVal = extA1UserRule.getSpecId();
		UcUserService ucUserService = SpringUtils.getBean(UcUserService.class);
		// specId holds comma-separated org codes, resolved to users in one query and
		// de-duplicated.
		List<String> orgCodesList = Arrays.asList(ruleVal.split(","));
		if(orgCodesList != null && orgCodesList.size() > 0){
			List<String> userIds = ucUserService.queryUserIdsByOrgCodeIds(orgCodesList);
			userIds  = userIds.stream().distinct().collect(Collectors.toList());
			handUserLogicCal(extA1UserRule, users, userIds);
		}
		return users;
	}
	/*
	 * 解析同岗
	 */
	private static List<String> genareateSameNodeUsers(ExtA1UserRule extA1UserRule,List<String> users, DelegateExecution execution) { // 同一个岗位
		String currentUser = "";
		String pluginType = extA1UserRule.getPluginType();
		// When this method is reached from operateUsers, pluginType is always "sameNode", so the
		// current user is read. Otherwise an empty string is merged.
		if(StringUtils.isNotEmpty(pluginType)&&pluginType.equals("sameNode")) {
			Map<String, Object> authenticatedUserMap = UserInfoAuthentication.getAuthenticatedUserId();
			Object currentUserObj =authenticatedUserMap.get("currentUser");
			if(currentUserObj!=null) currentUser = currentUserObj.toString();
		}
		handUserLogicCal(extA1UserRule, users, Arrays.asList(currentUser));
		return users;
	}

	/**
	 * Each accessor takes the engine configuration from CommandContextUtil's current command
	 * context, so it must be called while an engine command is running.
	 */
	public static RepositoryService repositoryService() {
		CommandContext commandContext = CommandContextUtil.getCommandContext();
		ProcessEngineConfiguration currentEngineConfiguration = CommandContextUtil.getProcessEngineConfiguration(commandContext);
		return currentEngineConfiguration.getRepositoryService();
	}

	public static RuntimeService runtimeService() {
		CommandContext commandContext = CommandContextUtil.getCommandContext();
		ProcessEngineConfiguration currentEngineConfiguration = CommandContextUtil.getProcessEngineConfiguration(commandContext);
		return currentEngineConfiguration.getRuntimeService();
	}

	public static HistoryService historyService() {
		CommandContext commandContext = CommandContextUtil.getCommandContext();
		ProcessEngineConfiguration currentEngineConfiguration = CommandContextUtil.getProcessEngineConfiguration(commandContext);
		return currentEngineConfiguration.getHistoryService();
	}
	public static TaskService taskService() {
		CommandContext commandContext = CommandContextUtil.getCommandContext();
		ProcessEngineConfiguration currentEngineConfiguration = CommandContextUtil.getProcessEngineConfiguration(commandContext);
		return currentEngineConfiguration.getTaskService();
	}

	public static ManagementService managementService() {
		CommandContext commandContext = CommandContextUtil.getCommandContext();
		ProcessEngineConfiguration currentEngineConfiguration = CommandContextUtil.getProcessEngineConfiguration(commandContext);
		return currentEngineConfiguration.getManagementService();
	}
	/**
	 * Returns the implementation configuration type, which getUserInfo passes to
	 * UpdateA1FlowTaskTrajectory to read trajectory entries.
	 */
	public static ProcessEngineConfigurationImpl currentEngineConfiguration() {
		CommandContext commandContext = CommandContextUtil.getCommandContext();
		return CommandContextUtil.getProcessEngineConfiguration(commandContext);
	}
}
