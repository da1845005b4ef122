/*
 * Builds NotifyContext objects for task and process notifications. fill copies a task's ids and
 * names into a given context and then derives the process subject and task subject from
 * flow-instance and trajectory records. buildCommon starts a fresh context from sender, receivers,
 * cause and template only. The lookups in builderPi and builderTask use the engine configuration
 * of the command context active on the current thread, so fill must run inside an engine command.
 */
package org.flowable.engine.delegate.event.ext;

import com.elvivan.bpmn.engine.entity.A1FlowInstanceEntity;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.flowable.common.engine.impl.identity.UserInfoAuthentication;
import org.flowable.common.engine.impl.innermapper.A1FlowTaskTrajectoryEntry;
import org.flowable.common.engine.impl.interceptor.CommandContext;
import org.flowable.engine.impl.cfg.ProcessEngineConfigurationImpl;
import org.flowable.engine.impl.history.UpdateA1FlowTaskTrajectory;
import org.flowable.engine.impl.util.CommandContextUtil;
import org.flowable.jms.MsgTemplateEnum;
import org.flowable.task.service.impl.persistence.entity.TaskEntity;

/**
 * 通知build实体
 */
public class NotifyContextBuilder {

    /**
     * A null task leaves the context untouched; either way the same object passed in is returned.
     */
    public NotifyContext fill(NotifyContext notifyContext , TaskEntity taskEntity){
        if (null != taskEntity) {
            notifyContext.setTaskId(taskEntity.getId()) ;
            notifyContext.setExecutionId(taskEntity.getExecutionId()) ;
            notifyContext.setProcId(taskEntity.getProcessInstanceId()) ;
            notifyContext.setNodeName(taskEntity.getName()) ;
            notifyContext.setProcessDefinitionId(taskEntity.getProcessDefinitionId());
            notifyContext.setTaskDefinitionKey(taskEntity.getTaskDefinitionKey());
            notifyContext.setTaskEntity(taskEntity);
            builderPi(notifyContext, taskEntity) ;
            // Must follow builderPi, because an empty task title falls back to the instance
            // subject set there.
            builderTask(taskEntity, notifyContext) ;
        }
        return notifyContext ;
    }



    /**
     * The option argument becomes the notification cause; the receiver lists are stored as passed,
     * null included.
     */
    public static NotifyContext buildCommon(List<String> userIds , List<String> userNames , String option , String userId , String realname , MsgTemplateEnum msgTemplateEnum){
        NotifyContext notifyContext = new NotifyContext() ;
        notifyContext.setReceiver(userNames);
        notifyContext.setReceiverUserId(userIds);
        notifyContext.setCreateUserId(userId);
        notifyContext.setCreateUserName(realname);
        notifyContext.setMsgTemplateEnum(msgTemplateEnum);
        notifyContext.setCause(option);
        return notifyContext ;
    }



    private void builderPi(NotifyContext notifyContext, TaskEntity taskEntity){
        A1FlowInstanceEntity a1FlowInstanceEntity = UpdateA1FlowTaskTrajectory
                .getFlowInstanceByProcessInstanceId(currentEngineConfiguration(), taskEntity.getProcessInstanceId());
        String subject = "" ;
        // With no flow-instance record yet, the subject comes from the "instSubject" entry of the
        // authenticated-user map, or stays empty if the map or entry is absent.
        if(a1FlowInstanceEntity == null){
            Map authenticatedUser = UserInfoAuthentication.getAuthenticatedUserId();
            if(authenticatedUser != null){
                subject = authenticatedUser.get("instSubject") == null ? "" : (String) authenticatedUser.get("instSubject");
            }
        }else {
            subject = a1FlowInstanceEntity.getProcessTitle();
        }
        notifyContext.setInstSubject(subject);
    }

    private void builderTask(TaskEntity taskEntity, NotifyContext notifyContext){
        List<A1FlowTaskTrajectoryEntry> a1FlowTaskTrajectoryEntries =
                UpdateA1FlowTaskTrajectory.listA1FlowTaskTrajectoryEntryByTaskIds(
                        currentEngineConfiguration(),
                        Arrays.asList(taskEntity.getId()));
        // Only one task id is queried, so just the first returned trajectory entry is read.
        if(a1FlowTaskTrajectoryEntries != null && a1FlowTaskTrajectoryEntries.size() > 0){
            A1FlowTaskTrajectoryEntry a1FlowTaskTrajectoryEntry =  a1FlowTaskTrajectoryEntries.get(0);
            notifyContext.setTaskSubject(a1FlowTaskTrajectoryEntry.getTaskTitle());
        }
        // For example, with no trajectory entry or a blank title, the task subject becomes the
        // process title.
        if(StringUtils.isEmpty(notifyContext.getTaskSubject())){
            notifyContext.setTaskSubject(notifyContext.getInstSubject());
        }
    }

    public ProcessEngineConfigurationImpl currentEngineConfiguration(){
        CommandContext commandContext = CommandContextUtil.getCommandContext();
        return CommandContextUtil.getProcessEngineConfiguration(commandContext);
    }


}
