/*
 * Represents one point of a report graph: a time label, three Boolean flags and three Double
 * temperature values, all nullable and filled through setters.
 */
package com.calridor.cosa.models;

/**
 * Model that holds the dataset for the temperature and combi graphs
 */
public class ModelReportGraph {

    /**
     * time is kept as a string, so ordering or spacing points by time needs parsing outside this
     * class.
     */
    private String time;
    /**
     * The flags are Boolean wrappers, so a point may leave any of them null; unboxing a null flag
     * throws NullPointerException.
     */
    private Boolean pairLost;
    private Boolean combiStateOn;
    private Boolean acStateOn;
    /**
     * temperature, targetTemperature and outsideTemperature are set independently, so a point can
     * carry some of them and leave the others null.
     */
    private Double temperature;
    private Double targetTemperature;
    private Double outsideTemperature;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Boolean getCombiStateOn() {
        return combiStateOn;
    }

    public void setCombiStateOn(Boolean combiStateOn) {
        this.combiStateOn = combiStateOn;
    }

    public Boolean getAcStateOn() {
        return acStateOn;
    }

    public void setAcStateOn(Boolean acStateOn) {
        this.acStateOn = acStateOn;
    }

    public Boolean getPairLost() {
        return pairLost;
    }

    public void setPairLost(Boolean pairLost) {
        this.pairLost = pairLost;
    }

    public Double getTemperature() {
        return temperature;
    }

    public void setTemperature(Double temperature) {
        this.temperature = temperature;
    }

    public Double getTargetTemperature() {
        return targetTemperature;
    }

    public void setTargetTemperature(Double targetTemperature) {
        this.targetTemperature = targetTemperature;
    }

    public Double getOutsideTemperature() {
        return outsideTemperature;
    }

    public void setOutsideTemperature(Double outsideTemperature) {
        this.outsideTemperature = outsideTemperature;
    }
}
