/*
 * Holds an endpoint, an endpointClient string, a radius and an enabled flag.
 */
package com.calridor.cosa.models.requestModels;

public class ForUpdateEndpointClient {
    private String endpoint;
    private String endpointClient;
    private Integer radius;
    private Boolean enabled;

    /**
     * This has the same shape as ForCreateEndpointClient, except that the second argument is an
     * endpointClient rather than a userClient.
     */
    public ForUpdateEndpointClient(String endpoint, String endpointClient, Integer radius, Boolean enabled) {
        this.endpoint = endpoint;
        this.endpointClient = endpointClient;
        this.radius = radius;
        this.enabled = enabled;
    }
}
