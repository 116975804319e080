/*
 * Holds the permission name string used for JPush message delivery.
 */
package com.quavavex.tadpole;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE="com.quavavex.tadpole.permission.JPUSH_MESSAGE";
    }
}
