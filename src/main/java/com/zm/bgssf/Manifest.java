/*
 * Holds the app's custom push-message permission name as a string constant.
 */
package com.zm.bgssf;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.zm.bgssf.permission.JPUSH_MESSAGE";
    }
}
