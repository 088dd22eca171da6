/*
 * Serialized shape of one currency transaction. Gson writes each field under its SerializedName
 * key. With Gson's default settings, fields left null are left out of the JSON.
 */
package com.privera.stream.model;

import com.google.gson.annotations.SerializedName;

public class CurrencyChange {
    @SerializedName("Type")
    private String type = null;

    @SerializedName("Name")
    private String name = null;

    /**
     * Delta and Balance are boxed Integers, so an unset value stays null rather than becoming 0.
     */
    @SerializedName("Delta")
    private Integer delta = null;

    @SerializedName("Balance")
    private Integer balance = null;

    public void setType(String type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDelta(Integer delta) {
        this.delta = delta;
    }

    public void setBalance(Integer balance) {
        this.balance = balance;
    }
}
