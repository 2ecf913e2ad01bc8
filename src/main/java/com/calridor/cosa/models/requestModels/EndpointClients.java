/*
 * Pairs an id string with a nullable enabled flag, both set only through the constructor.
 */
package com.calridor.cosa.models.requestModels;

public class EndpointClients {
    private String id;
    private Boolean enabled;

    public EndpointClients(String id, Boolean enabled) {
        this.id = id;
        this.enabled = enabled;
    }
}
