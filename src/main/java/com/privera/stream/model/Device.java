/*
 * Serialized description of the device that sends events, carried in EventParams. The fields can
 * be written but not read back. Each starts null, and with Gson's default settings null fields are
 * omitted from the JSON.
 */
package com.privera.stream.model;

import com.google.gson.annotations.SerializedName;

public class Device {
    @SerializedName("Id")
    private String id = null;

    @SerializedName("Model")
    private String model = null;

    @SerializedName("Version")
    private String version = null;

    @SerializedName("VendorId")
    private String vendorId = null;

    @SerializedName("AdId")
    private String adId = null;

    /**
     * There is no setter for this field, so it stays null unless set through Gson.
     */
    @SerializedName("AdTrackingEnabled")
    private Boolean adTrackingEnabled = null;

    public void setId(String id) {
        this.id = id;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setVendorId(String vendorId) {
        this.vendorId = vendorId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }
}
