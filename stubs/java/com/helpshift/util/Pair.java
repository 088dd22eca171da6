package com.helpshift.util;

/** Stand-in for Helpshift's pair of values. */
public class Pair<F, S> {

    public final F first;
    public final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }
}
