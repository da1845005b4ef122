/*
 * Serializable holder for one designer node button: its id, action code, display name, the node it
 * belongs to and its CSS class name, with Lombok accessors and constructors.
 */
package org.flowable.bpmn.model;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 设计器节点按钮（extA1:Button）
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ExtA1Button implements Serializable {

    private String id;

    /** 按钮动作编码，如 backToNode、transactionUrge */
    private String alias;

    private String btnName;

    private String nodeId;

    private String cssName;
}
