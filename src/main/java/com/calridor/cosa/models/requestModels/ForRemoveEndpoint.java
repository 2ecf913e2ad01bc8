/*
 * Wraps a single endpoint string, stored as given.
 */
package com.calridor.cosa.models.requestModels;

public class ForRemoveEndpoint {
    private String endpoint;

    public ForRemoveEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }
}
