/*
 * Holds the app's custom permission name as a constant nested under Manifest.permission.
 */
package com.calridor.cosa;

public final class Manifest {
    public static final class permission {
    public static final java.lang.String C2D_MESSAGE = "com.calridor.cosa.permission.C2D_MESSAGE";
    }
}
