/*
 * Stores a temperature value, the home, away, sleep and custom values, a target and the time of
 * the last update, all nullable; ModelEndpoint holds one through getModelTemperature.
 */
package com.calridor.cosa.models;

import java.io.Serializable;

/**
 * Model that holds the temperature data
 */
public class ModelTemperature implements Serializable {

    /**
     * temperature and targetTemperature are set separately, and nothing here derives the target
     * from the home, away, sleep or custom values, so changing a mode value leaves the target as
     * it was.
     */
    private Float temperature;
    private Float homeTemperature;
    private Float awayTemperature;
    private Float sleepTemperature;
    private Float customTemperature;
    private Float targetTemperature;
    /**
     * The last update time is a raw string; no parsing or time zone conversion happens here, even
     * though ModelEndpoint carries a timeZone.
     */
    private String lastTemperatureUpdate;

    /**
     * All fields start null, so callers must check for null before unboxing a Float into a float.
     */
    public ModelTemperature(){

    }

    public Float getTemperature() {
        return temperature;
    }

    public void setTemperature(Float temperature) {
        this.temperature = temperature;
    }

    public Float getHomeTemperature() {
        return homeTemperature;
    }

    public void setHomeTemperature(Float homeTemperature) {
        this.homeTemperature = homeTemperature;
    }

    public Float getAwayTemperature() {
        return awayTemperature;
    }

    public void setAwayTemperature(Float awayTemperature) {
        this.awayTemperature = awayTemperature;
    }

    public Float getSleepTemperature() {
        return sleepTemperature;
    }

    public void setSleepTemperature(Float sleepTemperature) {
        this.sleepTemperature = sleepTemperature;
    }

    public Float getCustomTemperature() {
        return customTemperature;
    }

    public void setCustomTemperature(Float customTemperature) {
        this.customTemperature = customTemperature;
    }

    public String getLastTemperatureUpdate() {
        return lastTemperatureUpdate;
    }

    public void setLastTemperatureUpdate(String lastTemperatureUpdate) {
        this.lastTemperatureUpdate = lastTemperatureUpdate;
    }

    public Float getTargetTemperature() {
        return targetTemperature;
    }

    public void setTargetTemperature(Float targetTemperature) {
        this.targetTemperature = targetTemperature;
    }
}
