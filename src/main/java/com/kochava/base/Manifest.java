/*
 * Provides the shared C2D_MESSAGE permission string constant for this package's code.
 */
package com.kochava.base;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.galmevan.ucraft_rel_google.permission.C2D_MESSAGE";
    }
}
