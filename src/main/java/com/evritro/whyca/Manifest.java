/*
 * Holds the app's own C2D_MESSAGE permission name as a string constant.
 */
package com.evritro.whyca;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.evritro.whyca.permission.C2D_MESSAGE";
    }
}
