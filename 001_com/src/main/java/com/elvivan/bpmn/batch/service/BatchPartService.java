/*
 * Declares a paged batch-part query and a listing built from the engine's registered job handlers.
 */
package com.elvivan.bpmn.batch.service;

import com.elvivan.bpmn.common.utils.ResultMap;

import java.util.Map;

public interface BatchPartService {
    ResultMap queryListPage(Map<String, Object> params);

    ResultMap jobList();
}
