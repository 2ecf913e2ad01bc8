/*
 * Holds the heating flag and the two PID window bounds for the combi settings of an endpoint, as
 * nullable Serializable values reached through ModelEndpoint.getModelCombiSettings.
 */
package com.calridor.cosa.models;

import java.io.Serializable;

public class ModelCombiSettings implements Serializable {

    private Boolean heating;
    private Float pidWindowHigh;
    private Float pidWindowLow;

    public ModelCombiSettings(){

    }

    /**
     * Takes pidWindowHigh before pidWindowLow, the reverse of the ModelAcSettings constructor, so
     * check the argument order when building either.
     */
    public ModelCombiSettings(Boolean heating, Float pidWindowHigh, Float pidWindowLow){
        this.heating = heating;
        this.pidWindowHigh = pidWindowHigh;
        this.pidWindowLow = pidWindowLow;
    }

    public Boolean getHeating() {
        return heating;
    }

    public void setHeating(Boolean heating) {
        this.heating = heating;
    }

    public Float getPidWindowHigh() {
        return pidWindowHigh;
    }

    public void setPidWindowHigh(Float pidWindowHigh) {
        this.pidWindowHigh = pidWindowHigh;
    }

    public Float getPidWindowLow() {
        return pidWindowLow;
    }

    public void setPidWindowLow(Float pidWindowLow) {
        this.pidWindowLow = pidWindowLow;
    }

}
