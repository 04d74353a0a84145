/*
 * Holds generated permission name strings as constants in the nested permission class, so code can
 * refer to them by field instead of literal text.
 */
package com.zalvotec.appelectrocar;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    /**
     * Each field is a public string constant holding the full name of one permission.
     */
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.zalvotec.appelectrocar.permission.C2D_MESSAGE";
        public static final java.lang.String MESSAGE="com.zalvotec.appelectrocar.push.permission.MESSAGE";
        public static final java.lang.String MIPUSH_RECEIVE="com.zalvotec.appelectrocar.permission.MIPUSH_RECEIVE";
        public static final java.lang.String appelectrocar="getui.permission.GetuiService.com.vkel.appelectrocar";
    }
}
