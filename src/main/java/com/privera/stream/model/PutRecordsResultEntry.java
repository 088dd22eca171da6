/*
 * One per-record result inside PutRecordsResult. Only the shard id is exposed to callers.
 */
package com.privera.stream.model;

import com.google.gson.annotations.SerializedName;

public class PutRecordsResultEntry {
    @SerializedName("ErrorCode")
    private String errorCode = null;

    @SerializedName("ErrorMessage")
    private String errorMessage = null;

    @SerializedName("SequenceNumber")
    private String sequenceNumber = null;

    @SerializedName("ShardId")
    private String shardId = null;

    public String getShardId() {
        return shardId;
    }
}
