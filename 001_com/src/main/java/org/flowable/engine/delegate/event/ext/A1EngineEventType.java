package org.flowable.engine.delegate.event.ext;

import org.flowable.common.engine.api.delegate.event.FlowableEventType;

/**
 * A1 自有的引擎事件类型（通知类事件，事件实体为 {@link NotifyContext}）
 */
public enum A1EngineEventType implements FlowableEventType {
    /** 抄送 */
    COPY_TO,
    /** 转办、交接 */
    BPM_HAND_TO,
    /** 流程异常结束（驳回到发起人、撤回、作废） */
    BPM_END_PROCESS,
    /** 加签 */
    ADD_SIGN_TASK
}
