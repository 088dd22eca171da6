package com.ironsource.mediationsdk.model;

/** Stand-in for the IronSource SDK's placement of a rewarded video: its name. */
public class l {
    private final String name;

    public l(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "placement " + name;
    }
}
