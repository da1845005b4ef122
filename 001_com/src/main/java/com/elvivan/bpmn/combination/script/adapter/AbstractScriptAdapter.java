/*
 * Base for script adapters: queryScriptById defaults to reporting itself unsupported, while
 * pageList stays abstract for subclasses.
 */
package com.elvivan.bpmn.combination.script.adapter;

import com.elvivan.bpmn.combination.BaseNotImplementAdapter;
import com.elvivan.bpmn.combination.script.entity.ScriptModel;
import com.elvivan.bpmn.combination.script.service.ScriptService;

public abstract class AbstractScriptAdapter extends BaseNotImplementAdapter implements ScriptService {



    @Override
    public ScriptModel queryScriptById(String id, String scriptName) {
        // Null is returned only if this inherited call returns normally.
        notImplementFunction();
        return null;
    }
}
