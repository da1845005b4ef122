/*
 * Mutable bean holding one node's notification settings: on/off flags and content text for email
 * and msg at creation and completion, the users to notify at each point, a list of event types, an
 * active name and a loop flag. It has no logic beyond plain field access. Getters and setters pass
 * lists by reference, so a caller and this object share the same list instances.
 */
package com.elvivan.bpmn.engine.vo;

import com.elvivan.bpmn.combination.user.entity.UcUser;

import java.util.ArrayList;
import java.util.List;

public class NodeBaseInfo {
    private String id;
    private String name;
    private boolean emailCreated;
    private boolean emailCompleted;

    private String emailCreatedContent;
    private String emailCompletedContent;

    private boolean msgCreated;

    /**
     * Null until set; unlike eventTypes, these user lists get no default, so readers must handle
     * null.
     */
    private List<UcUser> userCreatedNotify;
    private List<UcUser> userCompletedNotify;
    private boolean msgCompleted;


    private String msgCreatedContent;

    /**
     * Defaults to "created", so an instance built without calling setActiveName already carries a
     * value.
     */
    private String activeName = "created";
    private String msgCompletedContent;
    /**
     * Starts as an empty ArrayList so callers can add to it without a null check, though
     * setEventTypes can still replace it with null.
     */
    private List<String> eventTypes = new ArrayList<>();

    //是否是会签节点
    private boolean isLoop;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isEmailCreated() {
        return emailCreated;
    }

    public void setEmailCreated(boolean emailCreated) {
        this.emailCreated = emailCreated;
    }

    public boolean isEmailCompleted() {
        return emailCompleted;
    }

    public void setEmailCompleted(boolean emailCompleted) {
        this.emailCompleted = emailCompleted;
    }

    public String getEmailCreatedContent() {
        return emailCreatedContent;
    }

    public void setEmailCreatedContent(String emailCreatedContent) {
        this.emailCreatedContent = emailCreatedContent;
    }

    public String getEmailCompletedContent() {
        return emailCompletedContent;
    }

    public void setEmailCompletedContent(String emailCompletedContent) {
        this.emailCompletedContent = emailCompletedContent;
    }

    public boolean isMsgCreated() {
        return msgCreated;
    }

    public void setMsgCreated(boolean msgCreated) {
        this.msgCreated = msgCreated;
    }

    public boolean isMsgCompleted() {
        return msgCompleted;
    }

    public void setMsgCompleted(boolean msgCompleted) {
        this.msgCompleted = msgCompleted;
    }

    public String getMsgCreatedContent() {
        return msgCreatedContent;
    }

    public void setMsgCreatedContent(String msgCreatedContent) {
        this.msgCreatedContent = msgCreatedContent;
    }

    public String getActiveName() {
        return activeName;
    }

    public void setActiveName(String activeName) {
        this.activeName = activeName;
    }

    public String getMsgCompletedContent() {
        return msgCompletedContent;
    }

    public void setMsgCompletedContent(String msgCompletedContent) {
        this.msgCompletedContent = msgCompletedContent;
    }

    /**
     * Returns the live list, not a copy, so items a caller adds become part of this object's
     * state.
     */
    public List<String> getEventTypes() {
        return eventTypes;
    }

    public void setEventTypes(List<String> eventTypes) {
        this.eventTypes = eventTypes;
    }

    public boolean isLoop() {
        return isLoop;
    }

    /**
     * The field is named isLoop, but the accessor pair isLoop/setLoop follows the JavaBean boolean
     * form, so bean tools see the property as loop.
     */
    public void setLoop(boolean loop) {
        isLoop = loop;
    }

    /**
     * Returns null when setUserCreatedNotify was never called.
     */
    public List<UcUser> getUserCreatedNotify() {
        return userCreatedNotify;
    }

    public void setUserCreatedNotify(List<UcUser> userCreatedNotify) {
        this.userCreatedNotify = userCreatedNotify;
    }

    public List<UcUser> getUserCompletedNotify() {
        return userCompletedNotify;
    }

    public void setUserCompletedNotify(List<UcUser> userCompletedNotify) {
        this.userCompletedNotify = userCompletedNotify;
    }
}
