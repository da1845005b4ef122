/*
 * Subclass that adds no fields; it carries the parent's identity link fields under a separate
 * type.
 */
package com.elvivan.bpmn.batch.vo;

import com.elvivan.bpmn.bpmplugin.domain.IdentityLinkEntity;

/**
 * 任务候选人（ACT_RU_IDENTITYLINK 的行）
 */
public class IdentityLinkEntityVo extends IdentityLinkEntity {

    private static final long serialVersionUID = 1L;
}
