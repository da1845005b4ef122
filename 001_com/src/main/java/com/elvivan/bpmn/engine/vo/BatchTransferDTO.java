/*
 * Carries one batch transfer request: the task IDs to move, the users who receive them, an opinion
 * text and a flag for removing done and pending tasks. It is a plain mutable bean. Its equals,
 * hashCode and toString all cover the same four fields, so two requests compare equal only when
 * every field matches.
 */
package com.elvivan.bpmn.engine.vo;

import com.elvivan.bpmn.combination.user.entity.UcUser;

import java.util.List;

/**
 * <p>描述: 转办传输对象</p>
 **/
public class BatchTransferDTO {
    /**
     * A primitive with an explicit false default, so a request built without calling setDeleted
     * never asks for deletion.
     */
    private boolean deleted=false;//是否删除已办代办任务
    private List<UcUser> userList;//转办用户
    private List<String> taskIds;//任务ID集合
    private String opinion;//意见


    @java.lang.SuppressWarnings("all")
    public boolean isDeleted() {
        return this.deleted;
    }

    @java.lang.SuppressWarnings("all")
    public List<UcUser> getUserList() {
        return this.userList;
    }

    @java.lang.SuppressWarnings("all")
    public List<String> getTaskIds() {
        return this.taskIds;
    }

    @java.lang.SuppressWarnings("all")
    public String getOpinion() {
        return this.opinion;
    }

    @java.lang.SuppressWarnings("all")
    public void setDeleted(final boolean deleted) {
        this.deleted = deleted;
    }

    @java.lang.SuppressWarnings("all")
    public void setUserList(final List<UcUser> userList) {
        this.userList = userList;
    }

    @java.lang.SuppressWarnings("all")
    public void setTaskIds(final List<String> taskIds) {
        this.taskIds = taskIds;
    }

    @java.lang.SuppressWarnings("all")
    public void setOpinion(final String opinion) {
        this.opinion = opinion;
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("all")
    public boolean equals(final java.lang.Object o) {
        if (o == this) return true;
        if (!(o instanceof BatchTransferDTO)) return false;
        final BatchTransferDTO other = (BatchTransferDTO) o;
        // Lets a subclass that overrides canEqual refuse comparison with a plain instance, which
        // keeps equals symmetric in both directions.
        if (!other.canEqual((java.lang.Object) this)) return false;
        if (this.isDeleted() != other.isDeleted()) return false;
        final java.lang.Object this$userList = this.getUserList();
        final java.lang.Object other$userList = other.getUserList();
        // Null-safe field check: two null lists are equal, but a null list and an empty list are
        // not. List equality compares elements one by one in order.
        if (this$userList == null ? other$userList != null : !this$userList.equals(other$userList)) return false;
        final java.lang.Object this$taskIds = this.getTaskIds();
        final java.lang.Object other$taskIds = other.getTaskIds();
        if (this$taskIds == null ? other$taskIds != null : !this$taskIds.equals(other$taskIds)) return false;
        final java.lang.Object this$opinion = this.getOpinion();
        final java.lang.Object other$opinion = other.getOpinion();
        if (this$opinion == null ? other$opinion != null : !this$opinion.equals(other$opinion)) return false;
        return true;
    }

    @java.lang.SuppressWarnings("all")
    protected boolean canEqual(final java.lang.Object other) {
        return other instanceof BatchTransferDTO;
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("all")
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        // The boolean maps to 79 or 97 and each null field to 43. With deleted false and all three
        // objects null: 1*59+97=156, 156*59+43=9247, 9247*59+43=545616, 545616*59+43=32191387.
        // Larger field hashes wrap around silently in int arithmetic.
        result = result * PRIME + (this.isDeleted() ? 79 : 97);
        final java.lang.Object $userList = this.getUserList();
        result = result * PRIME + ($userList == null ? 43 : $userList.hashCode());
        final java.lang.Object $taskIds = this.getTaskIds();
        result = result * PRIME + ($taskIds == null ? 43 : $taskIds.hashCode());
        final java.lang.Object $opinion = this.getOpinion();
        result = result * PRIME + ($opinion == null ? 43 : $opinion.hashCode());
        return result;
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("all")
    public java.lang.String toString() {
        return "BatchTransferDTO(deleted=" + this.isDeleted() + ", userList=" + this.getUserList() + ", taskIds=" + this.getTaskIds() + ", opinion=" + this.getOpinion() + ")";
    }
}
