/*
 * Pairs an endpoint string with a TargetTemperatures object, whose reference the constructor
 * stores directly.
 */
package com.calridor.cosa.models.requestModels;

public class ForSetTargetTemperatures {
    private String endpoint;
    private TargetTemperatures targetTemperatures;

    public ForSetTargetTemperatures(String endpoint, TargetTemperatures targetTemperatures) {
        this.endpoint = endpoint;
        this.targetTemperatures = targetTemperatures;
    }
}
