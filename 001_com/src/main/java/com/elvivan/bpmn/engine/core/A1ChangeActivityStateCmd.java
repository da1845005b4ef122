/*
 * Moves a process instance's executions to other activities through the engine's dynamic state
 * manager, then records the outcome on trajectory entries. First it checks that the builder names
 * something to move. Then it lets the state manager perform the move. Finally, for each
 * move-activity container, it takes the first entry in the create-descending trajectory list of
 * the instance whose activity id equals the container's first activity id, and writes the opinion,
 * status text, status code and end time onto it. The change type given to the constructor supplies
 * both the status values and the fallback opinion.
 */
package com.elvivan.bpmn.engine.core;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.flowable.common.engine.api.FlowableIllegalArgumentException;
import org.flowable.common.engine.impl.innermapper.A1FlowTaskTrajectoryEntry;
import org.flowable.common.engine.impl.interceptor.Command;
import org.flowable.common.engine.impl.interceptor.CommandContext;
import org.flowable.common.engine.impl.util.ThreadMapUtil;
import org.flowable.engine.ProcessEngineConfiguration;
import org.flowable.engine.RuntimeService;
import org.flowable.engine.dynamic.DynamicStateManager;
import org.flowable.engine.eumns.ChangeActivityEnumType;
import org.flowable.engine.impl.history.UpdateA1FlowTaskTrajectory;
import org.flowable.engine.impl.runtime.ChangeActivityStateBuilderImpl;
import org.flowable.engine.impl.runtime.MoveActivityIdContainer;
import org.flowable.engine.impl.util.CommandContextUtil;

/**
 * 流程实例中 动态移动节点
 */

public class A1ChangeActivityStateCmd implements Command<Void> {

    /**
     * 改变流程的参数
     */
    protected ChangeActivityStateBuilderImpl changeActivityStateBuilder;
    /**
     * Supplies the code and message written to the trajectory entry; its message also serves as
     * the opinion when the thread map holds none.
     */
    private ChangeActivityEnumType changeActivityEnumType;

    public A1ChangeActivityStateCmd(ChangeActivityStateBuilderImpl changeActivityStateBuilder, ChangeActivityEnumType changeActivityEnumType) {
        this.changeActivityStateBuilder = changeActivityStateBuilder;
        this.changeActivityEnumType = changeActivityEnumType;
    }

    @Override
    public Void execute(CommandContext commandContext) {
        // A call must request at least one execution-id move or activity-id move, otherwise it
        // fails before anything changes.
        if (changeActivityStateBuilder.getMoveExecutionIdList().size() == 0 && changeActivityStateBuilder.getMoveActivityIdList().size() == 0) {
            throw new FlowableIllegalArgumentException("No move execution or activity ids provided");
        }
        // Activity-id moves also need a process instance id, because the trajectory lookup below
        // queries by it.
        if (changeActivityStateBuilder.getMoveActivityIdList().size() > 0 && changeActivityStateBuilder.getProcessInstanceId() == null) {
            throw new FlowableIllegalArgumentException("Process instance id is required");
        }

        List<MoveActivityIdContainer> moveActivityIdList = changeActivityStateBuilder.getMoveActivityIdList();

        DynamicStateManager dynamicStateManager = CommandContextUtil.getProcessEngineConfiguration(commandContext).getDynamicStateManager();

        // Actually change the activity state
        dynamicStateManager.moveExecutionState(changeActivityStateBuilder, commandContext);
        // Trajectory entries are touched only after moveExecutionState returns, so a failed move
        // leaves them unchanged.
        String processInstanceId = changeActivityStateBuilder.getProcessInstanceId();
        for (MoveActivityIdContainer mai : moveActivityIdList) {
            List<String> activityIds = mai.getActivityIds();
            // The entries are queried again for every container rather than once for the whole
            // command.
            List<A1FlowTaskTrajectoryEntry> a1FlowTaskTrajectoryEntries = UpdateA1FlowTaskTrajectory.listA1FlowTaskTrajectoryEntryOrderByCreateDesc(CommandContextUtil.getProcessEngineConfiguration(commandContext), processInstanceId);
            // 更新最近一条匹配目标节点的轨迹记录
            for (A1FlowTaskTrajectoryEntry at : a1FlowTaskTrajectoryEntries) {

                // A non-blank opinion stored in the thread map under "opinion" takes precedence; a
                // blank or missing one falls back to the change type's message.
                String opinion = (String) ThreadMapUtil.get("opinion");
                opinion = StringUtils.isNotBlank(opinion) ? opinion : changeActivityEnumType.getMsg();

                // Only the container's first activity id is compared, and the break limits the
                // update to the first matching entry in query order, so other entries for the same
                // activity keep their values.
                if (at.getActivityId().equals(activityIds.get(0))) {
                    at.setOpinion(opinion);
                    at.setStatusVal(changeActivityEnumType.getMsg());
                    at.setStatus(changeActivityEnumType.getCode());
                    at.setEndTime(new Date());

                    UpdateA1FlowTaskTrajectory.update(CommandContextUtil.getProcessEngineConfiguration(commandContext), at);
                    break;
                }
            }
        }

        return null;
    }


    /**
     * Resolves the runtime service from the command context of the current thread, so it only
     * works while a command is executing.
     */
    public RuntimeService runtimeService() {
        CommandContext commandContext = CommandContextUtil.getCommandContext();
        ProcessEngineConfiguration currentEngineConfiguration = CommandContextUtil.getProcessEngineConfiguration(commandContext);
        return currentEngineConfiguration.getRuntimeService();
    }

}
