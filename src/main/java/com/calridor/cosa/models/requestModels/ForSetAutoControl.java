/*
 * Groups an endpoint, a ModelAutoSleep object and one EndpointClients entry, storing both object
 * references as passed.
 */
package com.calridor.cosa.models.requestModels;

import com.calridor.cosa.models.ModelAutoSleep;

public class ForSetAutoControl {
    private String endpoint;
    private ModelAutoSleep autoSleep;
    /**
     * This field holds a single EndpointClients instance, not a collection.
     */
    private EndpointClients endpointClients;

    public ForSetAutoControl(String endpoint, ModelAutoSleep autoSleep, EndpointClients endpointClients) {
        this.endpoint = endpoint;
        this.autoSleep = autoSleep;
        this.endpointClients = endpointClients;
    }
}
