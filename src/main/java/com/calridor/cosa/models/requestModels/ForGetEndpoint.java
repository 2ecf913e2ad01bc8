/*
 * Wraps one endpoint string, set in the constructor and returned unchanged by its getter.
 */
package com.calridor.cosa.models.requestModels;

public class ForGetEndpoint {
    private String endpoint;

    public ForGetEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getEndpoint() {
        return endpoint;
    }
}
