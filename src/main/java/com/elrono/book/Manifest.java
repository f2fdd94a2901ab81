/*
 * Declares one permission name as a string constant.
 */
package com.elrono.book;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.sharenote.carnet.permission.C2D_MESSAGE";
    }
}
