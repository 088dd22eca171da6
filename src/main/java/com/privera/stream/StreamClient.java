/*
 * Declares one remote operation that sends an EventBatch for a given app id and returns the
 * service's PutRecordsResult. The annotations carry the PUT method and the path template.
 */
package com.privera.stream;

import com.amazonaws.mobileconnectors.apigateway.annotation.Operation;
import com.amazonaws.mobileconnectors.apigateway.annotation.Parameter;
import com.amazonaws.mobileconnectors.apigateway.annotation.Service;
import com.privera.stream.model.EventBatch;
import com.privera.stream.model.PutRecordsResult;

@Service(a = "https://events.example/prod")
public interface StreamClient {
    /**
     * appId fills the {app-id} segment of the path; the batch is the other argument.
     */
    @Operation(a = "PUT", b = "/streams/{app-id}/events")
    PutRecordsResult putRecords(@Parameter(a = "app-id", b = "path") String appId, EventBatch events);
}
