/*
 * Holds a single endpoint string that the constructor sets and the getter hands back unchanged.
 */
package com.calridor.cosa.models.requestModels;

public class ForGetEndpointClients {
    private String endpoint;

    public ForGetEndpointClients(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getEndpoint() {
        return endpoint;
    }
}
