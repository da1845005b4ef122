/*
 * Keeps the current operator's data map per thread, in the same way Authentication does.
 */
package org.flowable.common.engine.impl.identity;

import java.util.Map;

/**
 * 当前操作人信息（currentUser、currentUserName、startUserId 等），与 Authentication 相同方式按线程保存
 */
public class UserInfoAuthentication {

    private static final ThreadLocal<Map<String, Object>> AUTHENTICATED_USER = new ThreadLocal<>();

    public static void setAuthenticatedUserId(Map<String, Object> authenticatedUser) {
        // Passing null removes the entry instead of storing null, so the thread holds no leftover
        // map.
        if (authenticatedUser == null) {
            AUTHENTICATED_USER.remove();
        } else {
            AUTHENTICATED_USER.set(authenticatedUser);
        }
    }

    /**
     * Returns null when nothing was set on this thread, or after a null set.
     */
    public static Map<String, Object> getAuthenticatedUserId() {
        return AUTHENTICATED_USER.get();
    }
}
