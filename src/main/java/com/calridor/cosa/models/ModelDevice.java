/*
 * Serializable record of one device: its id, MAC address, serial number, connection and update
 * flags, calibration, software and hardware versions, and bookkeeping strings. All fields are
 * boxed or strings, so a value never set stays null rather than false or 0. serialNo has a getter
 * and no setter, so code that uses only the setters leaves it null.
 */
package com.calridor.cosa.models;

import java.io.Serializable;

public class ModelDevice implements Serializable {

    private String id;
    private String macAddress;
    /**
     * Empty on older devices; otherwise hex, characters 2-4 give the hardware and 4-6 the variant.
     */
    private String serialNo;
    /**
     * Boxed Boolean: using a null getIsConnected() directly in an if statement throws
     * NullPointerException, so null must be handled separately.
     */
    private Boolean isConnected;
    private Boolean isUpdating;
    private String socketId;
    /**
     * Float, so a device with no calibration set reports null, not 0.
     */
    private Float calibration;
    private String version;
    private String hardwareVersion;
    /**
     * provider, setupCount, endpoint, createdAt and updatedAt have setters only and are never read
     * back in this class.
     */
    private String provider;
    private String setupCount;
    /**
     * A plain string, not an endpoint model.
     */
    private String endpoint;
    private String createdAt;
    private String updatedAt;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public Boolean getIsConnected() {
        return isConnected;
    }

    public void setIsConnected(Boolean isConnected) {
        this.isConnected = isConnected;
    }

    public Boolean getIsUpdating() {
        return isUpdating;
    }

    public void setIsUpdating(Boolean isUpdating) {
        this.isUpdating = isUpdating;
    }

    public void setSocketId(String socketId) {
        this.socketId = socketId;
    }

    public Float getCalibration() {
        return calibration;
    }

    public void setCalibration(Float calibration) {
        this.calibration = calibration;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setSetupCount(String setupCount) {
        this.setupCount = setupCount;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
