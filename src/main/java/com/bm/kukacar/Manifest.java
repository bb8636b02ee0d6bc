/*
 * Exposes the JPUSH_MESSAGE permission name as a compile-time string constant.
 */
package com.bm.kukacar;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.bm.kukacar.permission.JPUSH_MESSAGE";
    }
}
