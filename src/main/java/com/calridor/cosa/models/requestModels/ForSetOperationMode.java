/*
 * Pairs an endpoint string with an operationMode string, each stored exactly as passed.
 */
package com.calridor.cosa.models.requestModels;

public class ForSetOperationMode {
    private String endpoint;
    private String operationMode;

    public ForSetOperationMode(String endpoint, String operationMode) {
        this.endpoint = endpoint;
        this.operationMode = operationMode;
    }
}
