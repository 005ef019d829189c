/*
 * Exposes the same C2D_MESSAGE permission string constant under this package name.
 */
package com.galmevan.ucmobileappname;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.galmevan.ucraft_rel_google.permission.C2D_MESSAGE";
    }
}
