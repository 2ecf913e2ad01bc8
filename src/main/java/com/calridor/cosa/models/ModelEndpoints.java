/*
 * One entry in the endpoint list. BaseSocket's "endpoint" event finds entries through getId and
 * changes them through these setters before the whole list is saved. id has no setter, so such
 * updates never change which entry an id refers to.
 */
package com.calridor.cosa.models;

/**
 * One item of the endpoint list. device holds only the device id, empty when none is set up.
 */
public class ModelEndpoints {

    private String id;
    private String name;
    /**
     * Can be set but has no getter, so nothing in this class exposes it.
     */
    private Boolean active;
    private String device;
    private String option;
    private String mode;
    /**
     * Boxed Float values: an entry without a target or a reading keeps null, which must be checked
     * before unboxing.
     */
    private Float targetTemperature;
    private Float temperature;
    /**
     * createdAt and updatedAt are write-only strings here.
     */
    private String createdAt;
    private String updatedAt;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public Float getTargetTemperature() {
        return targetTemperature;
    }

    public void setTargetTemperature(Float targetTemperature) {
        this.targetTemperature = targetTemperature;
    }

    public Float getTemperature() {
        return temperature;
    }

    public void setTemperature(Float temperature) {
        this.temperature = temperature;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
