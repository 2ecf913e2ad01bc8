/*
 * Carries the air conditioner settings of an endpoint as a plain value object. It has twelve
 * nullable fields, filled either all at once through the full constructor or one by one through
 * setters, and read back through matching getters. Because it implements Serializable, an instance
 * can be put into a Bundle or Intent extra. ModelEndpoint holds one through getModelAcSettings and
 * setModelAcSettings.
 */
package com.calridor.cosa.models;

import java.io.Serializable;

public class ModelAcSettings implements Serializable {

    private String remote;
    private String remoteBrand;
    private Boolean heating;
    private Boolean cooling;
    private String fanSpeed;
    /**
     * home, sleep, away and custom are Strings here, while ModelTemperature keeps values under the
     * same names as Float, so moving values between the two needs a conversion.
     */
    private String home;
    private String sleep;
    private String away;
    private String custom;
    /**
     * The PID window bounds are Float here and in ModelCombiSettings but String in ModelEndpoint;
     * null means the value was never set.
     */
    private Float pidWindowLow;
    private Float pidWindowHigh;
    private Boolean useMinMaxTemperatures;

    /**
     * Leaves every field null until setters fill them.
     */
    public ModelAcSettings(){

    }

    /**
     * Arguments are assigned positionally with no checks, so swapped or null values are stored as
     * given; note the order here is pidWindowLow, then pidWindowHigh.
     */
    public ModelAcSettings(String remote, String remoteBrand, Boolean heating, Boolean cooling, String fanSpeed,
                           String home, String sleep, String away, String custom, Float pidWindowLow, Float pidWindowHigh,
                           Boolean useMinMaxTemperatures){
        this.remote = remote;
        this.remoteBrand = remoteBrand;
        this.heating = heating;
        this.cooling = cooling;
        this.fanSpeed = fanSpeed;
        this.home = home;
        this.sleep = sleep;
        this.away = away;
        this.custom = custom;
        this.pidWindowLow = pidWindowLow;
        this.pidWindowHigh = pidWindowHigh;
        this.useMinMaxTemperatures = useMinMaxTemperatures;
    }

    public String getRemote() {
        return remote;
    }

    public void setRemote(String remote) {
        this.remote = remote;
    }

    public String getRemoteBrand() {
        return remoteBrand;
    }

    public void setRemoteBrand(String remoteBrand) {
        this.remoteBrand = remoteBrand;
    }

    public Boolean getHeating() {
        return heating;
    }

    public void setHeating(Boolean heating) {
        this.heating = heating;
    }

    public Boolean getCooling() {
        return cooling;
    }

    public void setCooling(Boolean cooling) {
        this.cooling = cooling;
    }

    public String getFanSpeed() {
        return fanSpeed;
    }

    public void setFanSpeed(String fanSpeed) {
        this.fanSpeed = fanSpeed;
    }

    public String getHome() {
        return home;
    }

    public void setHome(String home) {
        this.home = home;
    }

    public String getSleep() {
        return sleep;
    }

    public void setSleep(String sleep) {
        this.sleep = sleep;
    }

    public String getAway() {
        return away;
    }

    public void setAway(String away) {
        this.away = away;
    }

    public String getCustom() {
        return custom;
    }

    public void setCustom(String custom) {
        this.custom = custom;
    }

    public Float getPidWindowLow() {
        return pidWindowLow;
    }

    public void setPidWindowLow(Float pidWindowLow) {
        this.pidWindowLow = pidWindowLow;
    }

    public Float getPidWindowHigh() {
        return pidWindowHigh;
    }

    public void setPidWindowHigh(Float pidWindowHigh) {
        this.pidWindowHigh = pidWindowHigh;
    }

    /**
     * Returns the wrapper as stored; unboxing it into a boolean when it is null throws
     * NullPointerException, so check for null first.
     */
    public Boolean getUseMinMaxTemperatures() {
        return useMinMaxTemperatures;
    }

    public void setUseMinMaxTemperatures(Boolean useMinMaxTemperatures) {
        this.useMinMaxTemperatures = useMinMaxTemperatures;
    }
}
