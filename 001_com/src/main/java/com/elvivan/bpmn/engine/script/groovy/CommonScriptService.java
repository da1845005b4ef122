/*
 * Contract for the date and user helpers implemented by CommonScriptImpl; every method returns a
 * string or a list of strings.
 */
package com.elvivan.bpmn.engine.script.groovy;

import java.util.List;

public interface CommonScriptService {


    /**
     * 获取当前时间
     */
    String getCurrentDate();


    /**
     * 获取当前用户ID
     */
    String getCurrentUserId();

    /**
     * 获取当前用户信息
     */
    String getUserInfo();

    /**
     * 获取当前用户下属用户ID
     */
    List<String> getUserUnderUserIds(String currentUserId);

}
