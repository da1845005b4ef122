package com.elvivan.bpmn.combination.script.service;

import com.elvivan.bpmn.combination.script.entity.ScriptModel;
import com.elvivan.bpmn.common.page.PageList;
import com.elvivan.bpmn.common.page.PageVo;

/**
 * Script lookup and paging. Adapters extending AbstractScriptAdapter inherit a queryScriptById
 * that calls notImplementFunction.
 */
public interface ScriptService {

    /**
     * 通过输入的id和人员方案查询对应脚本
     * @param inputId
     * @param userPid
     * @return
     */
    ScriptModel queryScriptById(String inputId, String userPid);

    /**
     * 查询所有条件查询所有人员数据
     *
     * @param pageVo
     * @param entity
     * @return
     */
    PageList<ScriptModel> pageList(PageVo pageVo, ScriptModel entity);
}
