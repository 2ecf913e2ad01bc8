/*
 * Wraps one endpoint string, kept exactly as the constructor receives it.
 */
package com.calridor.cosa.models.requestModels;

public class ForGetTelemetries {
    private String endpoint;

    public ForGetTelemetries(String endpoint) {
        this.endpoint = endpoint;
    }
}
