/*
 * Spring bean named "commonScript" that implements CommonScriptService with small helpers: the
 * current date formatted by DateUtils, a current-user id, a user-info string, and a lookup that
 * turns one user id into a list of user numbers. Only getUserUnderUserIds uses the injected
 * UcUserService, and when it is given no id it calls getCurrentUserId.
 */
package com.elvivan.bpmn.engine.script.groovy;

import com.alibaba.fastjson.JSON;
import com.elvivan.bpmn.combination.user.entity.UcUser;
import com.elvivan.bpmn.combination.user.service.UcUserService;
import com.elvivan.bpmn.common.utils.DateUtils;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("commonScript")
public class CommonScriptImpl implements CommonScriptService {

    @Autowired
    private UcUserService  ucClient;

    @Override
    public String getCurrentDate() {
        return DateUtils.formatDate(new Date());
    }

    @Override
    public String getCurrentUserId() {
        return null;
    }

    @Override
    public String getUserInfo() {
        return JSON.toJSONString("{}");
    }

    @Override
    public List<String> getUserUnderUserIds(String currentUserId) {
        if (currentUserId == null) {
            currentUserId = this.getCurrentUserId();
        }

        // Wraps the single id in a one-element list, then maps each returned UcUser to its user
        // number, keeping the order the service returns.
        List<UcUser> ucUserList = ucClient.queryUserByUserIds(Collections.singletonList(currentUserId));
        return ucUserList.stream().map(UcUser::getUserNo).collect(Collectors.toList());
    }
}
