/*
 * The batch sent through StreamClient.putRecords: a list of EventRecord serialized under "Events".
 * The getter returns the stored list itself, not a copy.
 */
package com.privera.stream.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EventBatch {
    @SerializedName("Events")
    private List<EventRecord> events = null;

    public List<EventRecord> getEvents() {
        return events;
    }

    public void setEvents(List<EventRecord> events) {
        this.events = events;
    }
}
