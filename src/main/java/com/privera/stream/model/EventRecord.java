/*
 * Pairs one Event with the partition key that is sent alongside it as a single entry of an
 * EventBatch.
 */
package com.privera.stream.model;

import com.google.gson.annotations.SerializedName;

public class EventRecord {
    @SerializedName("Event")
    private Event event = null;

    /**
     * The partition key can only be set; nothing here reads it back.
     */
    @SerializedName("PartitionKey")
    private String partitionKey = null;

    public Event getEvent() {
        return event;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    public void setPartitionKey(String partitionKey) {
        this.partitionKey = partitionKey;
    }
}
