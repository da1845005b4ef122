/*
 * Carries reminder settings for a set of nodes: an id, the node list and, for each of three
 * channels (email, msg and mail), an on/off flag with its content text. The class has no logic,
 * and its fields stay false or null until set.
 */
package com.elvivan.bpmn.engine.vo;

import java.util.List;

public class NodeTaskUrgingVO {

    private String id;
    private String emailCreatedContent;
    private String msgCreatedContent;
    /**
     * mail and email are separate channels here, each with its own flag and content.
     */
    private String mailCreatedContent;
    private boolean emailCreated;
    private boolean msgCreated;
    private boolean mailCreated;
    /**
     * Null until setNodes runs; the getter returns this same list, not a copy.
     */
    private List<String> nodes;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEmailCreatedContent() {
        return emailCreatedContent;
    }

    public void setEmailCreatedContent(String emailCreatedContent) {
        this.emailCreatedContent = emailCreatedContent;
    }

    public String getMsgCreatedContent() {
        return msgCreatedContent;
    }

    public void setMsgCreatedContent(String msgCreatedContent) {
        this.msgCreatedContent = msgCreatedContent;
    }

    public boolean isEmailCreated() {
        return emailCreated;
    }

    public void setEmailCreated(boolean emailCreated) {
        this.emailCreated = emailCreated;
    }

    public boolean isMsgCreated() {
        return msgCreated;
    }

    public void setMsgCreated(boolean msgCreated) {
        this.msgCreated = msgCreated;
    }

    public List<String> getNodes() {
        return nodes;
    }

    public void setNodes(List<String> nodes) {
        this.nodes = nodes;
    }

    /**
     * These mail accessors come after getNodes but pair with the mailCreated flag, not
     * emailCreated.
     */
    public String getMailCreatedContent() {
        return mailCreatedContent;
    }

    public void setMailCreatedContent(String mailCreatedContent) {
        this.mailCreatedContent = mailCreatedContent;
    }

    public boolean isMailCreated() {
        return mailCreated;
    }

    public void setMailCreated(boolean mailCreated) {
        this.mailCreated = mailCreated;
    }
}
