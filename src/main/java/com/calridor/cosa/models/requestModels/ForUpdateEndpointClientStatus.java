/*
 * Holds an endpoint, an id string and a boxed enabled flag that may be null.
 */
package com.calridor.cosa.models.requestModels;

public class ForUpdateEndpointClientStatus {
    private String endpoint;
    private String id;
    private Boolean enabled;

    public ForUpdateEndpointClientStatus(String endpoint, String id, Boolean enabled) {
        this.endpoint = endpoint;
        this.id = id;
        this.enabled = enabled;
    }
}
