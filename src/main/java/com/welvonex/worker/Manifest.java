/*
 * Holds the custom push-message permission name as a string constant.
 */
package com.welvonex.worker;

public final class Manifest {

    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE="com.welvonex.worker.permission.JPUSH_MESSAGE";
    }
}
