/*
 * Response of putRecords, filled by deserialization and read-only here. It holds a failed-record
 * count and per-record entries.
 */
package com.privera.stream.model;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.List;

public class PutRecordsResult {
    /**
     * There is no initializer, so this is null when the response lacks the key.
     */
    @SerializedName("FailedRecordCount")
    private BigDecimal failedRecordCount;

    @SerializedName("Records")
    private List<PutRecordsResultEntry> records;

    public BigDecimal getFailedRecordCount() {
        return failedRecordCount;
    }

    public List<PutRecordsResultEntry> getRecords() {
        return records;
    }
}
