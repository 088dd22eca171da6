/*
 * One analytics event: identifying strings, a timestamp, attribution data and a nested
 * EventParams. Callers fill it through setters. Only time and params can be read back, and both
 * getters return the stored objects themselves. With Gson's default settings, unset fields are
 * omitted when the event is serialized inside an EventRecord.
 */
package com.privera.stream.model;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.List;

public class Event {
    @SerializedName("Version")
    private String version = null;

    @SerializedName("GameVersion")
    private String gameVersion = null;

    /**
     * BigDecimal keeps the timestamp exact and serializes it as a JSON number. No unit is fixed
     * here.
     */
    @SerializedName("Time")
    private BigDecimal time = null;

    @SerializedName("AppId")
    private String appId = null;

    @SerializedName("UserId")
    private String userId = null;

    @SerializedName("SessionId")
    private String sessionId = null;

    @SerializedName("EventId")
    private String eventId = null;

    @SerializedName("Name")
    private String name = null;

    @SerializedName("Instance")
    private String instance = null;

    /**
     * The elements are typed as Object, so Gson serializes each one by its runtime type.
     */
    @SerializedName("Attributions")
    private List<Object> attributions = null;

    @SerializedName("Params")
    private EventParams params = null;

    public void setVersion(String version) {
        this.version = version;
    }

    public BigDecimal getTime() {
        return time;
    }

    public void setTime(BigDecimal time) {
        this.time = time;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setInstance(String instance) {
        this.instance = instance;
    }

    public void setAttributions(List<Object> attributions) {
        this.attributions = attributions;
    }

    /**
     * Returns the live object, so callers can add parameters after attaching it to the event.
     */
    public EventParams getParams() {
        return params;
    }

    public void setParams(EventParams params) {
        this.params = params;
    }
}
