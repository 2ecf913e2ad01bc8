/*
 * Pairs an endpoint string with a device string, both stored without checks.
 */
package com.calridor.cosa.models.requestModels;

public class ForRemoveDevice {
    private String endpoint;
    private String device;

    public ForRemoveDevice(String endpoint, String device) {
        this.endpoint = endpoint;
        this.device = device;
    }
}
