package com.helpshift;

/**
 * Stand-in for Helpshift's a_2: the support module that b_2 is given before install.
 */
public final class a_2 {

    private static final a_2 INSTANCE = new a_2();

    private a_2() {
    }

    public static a_2 a() {
        return INSTANCE;
    }
}
