package com.amazonaws.mobileconnectors.apigateway;

/** Stand-in for the API Gateway client's failure: a call that did not get a good answer. */
public class ApiClientException extends RuntimeException {

    public ApiClientException(String message) {
        super(message);
    }

    /** The error message. */
    public String d() {
        return getMessage();
    }
}
