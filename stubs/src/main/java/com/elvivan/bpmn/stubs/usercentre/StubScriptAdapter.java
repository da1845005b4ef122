/*
 * Stand-in for the product's user centre (outside system): user scripts over usercentre-stub.json.
 */
package com.elvivan.bpmn.stubs.usercentre;

import com.elvivan.bpmn.combination.script.adapter.AbstractScriptAdapter;
import com.elvivan.bpmn.combination.script.entity.ScriptModel;
import com.elvivan.bpmn.common.page.PageList;
import com.elvivan.bpmn.common.page.PageVo;
import com.elvivan.bpmn.engine.core.NotFoundException;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class StubScriptAdapter extends AbstractScriptAdapter {

    @Autowired
    private UserCentreData data;

    @Override
    public PageList<ScriptModel> pageList(PageVo pageVo, ScriptModel entity) {
        return data.page("scripts", entity, ScriptModel.class, pageVo);
    }

    /** id（给出时）与脚本名（给出时）都相符的脚本 */
    @Override
    public ScriptModel queryScriptById(String id, String scriptName) {
        return data.find("scripts", null, ScriptModel.class).stream()
                .filter(s -> StringUtils.isEmpty(id) || id.equals(s.getId()))
                .filter(s -> StringUtils.isEmpty(scriptName) || scriptName.equals(s.getScriptName()))
                .findFirst().orElseThrow(() -> new NotFoundException("人员脚本不存在: " + id + "/" + scriptName));
    }
}
