/*
 * Holds the name string of the app's push-message permission.
 */
package com.bririvo.luzhounews;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.bririvo.luzhounews.permission.JPUSH_MESSAGE";
    }
}
