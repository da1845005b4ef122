/*
 * Default user-id lookups by job or post codes for user adapters.
 */
package com.elvivan.bpmn.combination.user.adapter;

import com.elvivan.bpmn.combination.BaseNotImplementAdapter;
import com.elvivan.bpmn.combination.user.service.UcUserService;

import java.util.List;

public abstract class AbstractUserAdapter extends BaseNotImplementAdapter implements UcUserService {

    @Override
    public List<String> queryUserIdsByJobCodeIds(List<String> jobCodeIds) {
        // Without an override, callers get null here, not an empty list.
        return null;
    }

    @Override
    public List<String> queryUserIdsByPostCodeIds(List<String> postIds) {
        return null;
    }

}
