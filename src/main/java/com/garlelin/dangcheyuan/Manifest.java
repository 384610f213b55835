/*
 * Holds the app's custom JPush message permission name as a constant.
 */
package com.garlelin.dangcheyuan;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.garlelin.dangcheyuan.permission.JPUSH_MESSAGE";
    }
}
