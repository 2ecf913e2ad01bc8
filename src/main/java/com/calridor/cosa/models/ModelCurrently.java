/*
 * Serializable current-weather snapshot kept inside ModelPlace: an icon string, a temperature and
 * a humidity. Humidity can be set but not read back.
 */
package com.calridor.cosa.models;

import java.io.Serializable;

public class ModelCurrently implements Serializable {

    private String icon;
    /**
     * Boxed Float, so a value that was never set stays null and must be checked before unboxing.
     */
    private Float temperature;
    private Float humidity;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public Float getTemperature() {
        return temperature;
    }

    public void setTemperature(Float temperature) {
        this.temperature = temperature;
    }

    public void setHumidity(Float humidity) {
        this.humidity = humidity;
    }
}
