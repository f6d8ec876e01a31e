/*
 * Integer codes for request outcomes (ServerCodes) and for which state view to show (Views). The
 * two sets number their states differently; offline is 4 in one and 2 in the other, so a code must
 * not be passed to a method expecting the other set.
 */
package com.garvavia.yoursale.layers;

public class Status {

    public class ServerCodes {
        public static final int failed = 0;
        public static final int success = 1;
        public static final int unauthenticated = 2;
        public static final int error = 3;
        public static final int offline = 4;
        public static final int loading = -1;

    }

    public class Views {
        public static final int view = 0;
        public static final int empty = 1;
        public static final int offline = 2;
        public static final int error = 3;
        public static final int None = 4;
        public static final int loading = 5;


    }
}
