/*
 * Groups two permission name strings as constants in a nested class, so code can refer to them by
 * field rather than by literal.
 */
package com.galravio.cloud_lgcl;

public final class Manifest {
    public static final class permission {
        public static final String DEVICE_POWER = "android.permission.DEVICE_POWER";
        public static final String JPUSH_MESSAGE = "com.galravio.cloud_lgcl.permission.JPUSH_MESSAGE";
    }
}
