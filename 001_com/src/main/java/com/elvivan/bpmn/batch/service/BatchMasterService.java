/*
 * Declares one paged batch query that takes raw request parameters and returns a result map.
 */
package com.elvivan.bpmn.batch.service;

import com.elvivan.bpmn.common.utils.ResultMap;

import java.util.Map;

public interface BatchMasterService {
    ResultMap queryListPage(Map<String, Object> params);
}
