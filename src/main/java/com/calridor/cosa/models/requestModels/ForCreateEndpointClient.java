/*
 * Groups an endpoint, a userClient string, a radius and an enabled flag.
 */
package com.calridor.cosa.models.requestModels;

public class ForCreateEndpointClient {
    private String endpoint;
    private String userClient;
    private Integer radius;
    private Boolean enabled;

    /**
     * Radius and enabled are boxed types, so a caller may pass null for either instead of zero or
     * false.
     */
    public ForCreateEndpointClient(String endpoint, String userClient, Integer radius, Boolean enabled) {
        this.endpoint = endpoint;
        this.userClient = userClient;
        this.radius = radius;
        this.enabled = enabled;
    }
}
