/*
 * One purchase entry for EventParams: the purchased bundle name, the revenue and its currency.
 */
package com.privera.stream.model;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class Purchase {
    @SerializedName("Bundle")
    private String bundle = null;

    /**
     * BigDecimal keeps the revenue amount free of binary floating-point rounding.
     */
    @SerializedName("Revenue")
    private BigDecimal revenue = null;

    @SerializedName("Currency")
    private String currency = null;

    public void setBundle(String bundle) {
        this.bundle = bundle;
    }

    public void setRevenue(BigDecimal revenue) {
        this.revenue = revenue;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
