/*
 * Pairs an endpoint with a calibration value held as a boxed Float, so null is allowed.
 */
package com.calridor.cosa.models.requestModels;

public class ForSetDeviceSettings {
    private String endpoint;
    private Float calibration;

    public ForSetDeviceSettings(String endpoint, Float calibration) {
        this.endpoint = endpoint;
        this.calibration = calibration;
    }
}
