/*
 * Pairs an endpoint string with an endpointClient string, both kept exactly as the constructor
 * receives them.
 */
package com.calridor.cosa.models.requestModels;

public class ForDeleteEndpointClient {
    private String endpoint;
    private String endpointClient;

    public ForDeleteEndpointClient(String endpoint, String endpointClient) {
        this.endpoint = endpoint;
        this.endpointClient = endpointClient;
    }
}
