/*
 * Declares a serializable, Lombok-generated value that holds one outgoing sequence flow of a user
 * task and the id of the node it leads to.
 */
package org.flowable.engine.impl.cmd;

import java.io.Serializable;

import lombok.Data;

/**
 * 用户任务相关的模型数据
 */
public class GetUserTaskCmd {

    /**
     * 任务出线
     */
    @Data
    public static class BaseSequenceFlow implements Serializable {

        private static final long serialVersionUID = 1L;

        private String id;

        private String name;

        private String targetRef;
    }
}
