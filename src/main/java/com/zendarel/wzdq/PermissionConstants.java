/*
 * Holds the message permission name as a compile-time string constant.
 */
package com.zendarel.wzdq;

/**
 * 常量类
 */
public final class PermissionConstants {

    public final static class MessagePermission {
        public  final static String messagePermissionName="com.zendarel.wzdq.permission.C2D_MESSAGE";
    }

}
