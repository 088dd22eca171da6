/*
 * Nested payload of an Event. It groups currency transactions, purchases, device and user data,
 * and two custom parameter maps split by value type. The getters return the stored collections
 * directly, so entries added through them show up in the serialized event. Every field is null
 * until set.
 */
package com.privera.stream.model;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class EventParams {
    @SerializedName("Transactions")
    private List<CurrencyChange> transactions = null;

    @SerializedName("Purchases")
    private List<Purchase> purchases = null;

    @SerializedName("Device")
    private Device device = null;

    @SerializedName("User")
    private User user = null;

    /**
     * Custom string values and custom numeric values live in separate maps. Each map therefore
     * serializes with one JSON value type, and a key may appear in both.
     */
    @SerializedName("CustomStringParams")
    private Map<String, String> customStringParams = null;

    @SerializedName("CustomNumberParams")
    private Map<String, BigDecimal> customNumberParams = null;

    public List<CurrencyChange> getTransactions() {
        return transactions;
    }

    public void setTransactions(List<CurrencyChange> transactions) {
        this.transactions = transactions;
    }

    public List<Purchase> getPurchases() {
        return purchases;
    }

    public void setPurchases(List<Purchase> purchases) {
        this.purchases = purchases;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Map<String, String> getCustomStringParams() {
        return customStringParams;
    }

    public void setCustomStringParams(Map<String, String> customStringParams) {
        this.customStringParams = customStringParams;
    }

    public Map<String, BigDecimal> getCustomNumberParams() {
        return customNumberParams;
    }

    public void setCustomNumberParams(Map<String, BigDecimal> customNumberParams) {
        this.customNumberParams = customNumberParams;
    }
}
