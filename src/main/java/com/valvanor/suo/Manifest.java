/*
 * Holds permission name constants: this package's JPUSH_MESSAGE permission and Android's
 * INTERACT_ACROSS_USERS_FULL.
 */
package com.valvanor.suo;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.valvanor.suo.permission.JPUSH_MESSAGE";

        public static final String INTERACT_ACROSS_USERS_FULL = "android.permission.INTERACT_ACROSS_USERS_FULL";
    }
}
