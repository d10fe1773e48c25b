package com.evbevan;

/**
 * Holds the permission name built on the com.evbevan package.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.evbevan.permission.C2D_MESSAGE";
    }
}
