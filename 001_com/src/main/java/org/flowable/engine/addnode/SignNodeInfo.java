package org.flowable.engine.addnode;

import java.io.Serializable;

import lombok.Data;

/**
 * 加签节点的会签设置
 */
@Data
public class SignNodeInfo implements Serializable {

    /**
     * NodeElementModel parses signScale with Double.parseDouble; an empty or absent value counts
     * as 100.
     */
    private static final long serialVersionUID = 1L;

    /** 会签类型，如 scale */
    private String signType;

    /** 通过比例（百分比） */
    private String signScale;

    /** 是否全部处理 */
    private String all;

    /** 通过后走向 pre/next */
    private String pass;

    /** 拒绝后走向 pre/next */
    private String unPass;

    /** 处理人（逗号分隔） */
    private String doUserId;

    private String signNodeName;

    /** 是否并行 true/false */
    private String parallel;
}
