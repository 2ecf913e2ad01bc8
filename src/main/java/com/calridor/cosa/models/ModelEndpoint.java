/*
 * Describes one endpoint: scalar state such as location, modes, counts and timestamps, plus
 * references to nested models for settings, temperature, schedule, device, subscription and owner.
 * There is only the implicit no-argument constructor, so every field starts null and is filled
 * through setters. Each getter hands back the stored reference, so changes made to a returned
 * nested model show up in this endpoint. ModelWarning loads one through
 * DataManager.getEndpointFromLocal and inspects its operation mode, combi state and device
 * connection.
 */
package com.calridor.cosa.models;

import java.io.Serializable;

public class ModelEndpoint implements Serializable {

    private String id;
    private String name;
    /**
     * Coordinates are Float here, while ModelNamedGeofence keeps its own latitude and longitude as
     * double.
     */
    private Float latitude;
    private Float longitude;
    private String timeZone;
    private String option;
    /**
     * ModelWarning.needsPair compares this with the exact literal "heating", so any other spelling
     * or case fails that check.
     */
    private String operationMode;
    private String acState;
    private String provider;
    /**
     * Integer wrapper, so a missing count stays null instead of becoming zero.
     */
    private Integer insideClientCount;
    private String mode;
    /**
     * ModelWarning.needsPair compares this with the strings from Constants.getCombiState and
     * treats null like a lost connection.
     */
    private String combiState;
    private Float humidity;
    private String calibration;
    /**
     * The PID window bounds are Strings here but Float in ModelAcSettings and ModelCombiSettings,
     * so copying between them needs a parse or format step.
     */
    private String pidWindowLow;
    private String pidWindowHigh;
    private Boolean active;
    /**
     * Timestamps are kept as raw strings; no parsing or time zone handling happens in this class.
     */
    private String createdAt;
    private String updatedAt;
    private String rollbackAt;
    /**
     * Nested models start null, so callers must null-check each one before reaching into it, as
     * ModelWarning does for getModelDevice.
     */
    private ModelSubscription modelSubscription;
    private ModelCombiSettings modelCombiSettings;
    private ModelUser ownerModel;
    private ModelTemperature modelTemperature;
    private ModelPlace modelPlace;
    private ModelSchedule modelSchedule;
    private ModelAutoSleep modelAutoSleep;
    private ModelRollback modelRollback;
    private ModelDevice modelDevice;
    private ModelAcSettings modelAcSettings;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Float getLatitude() {
        return latitude;
    }

    public void setLatitude(Float latitude) {
        this.latitude = latitude;
    }

    public Float getLongitude() {
        return longitude;
    }

    public void setLongitude(Float longitude) {
        this.longitude = longitude;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    /**
     * mode and operationMode are independent fields; setting one leaves the other unchanged.
     */
    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getCombiState() {
        return combiState;
    }

    public void setCombiState(String combiState) {
        this.combiState = combiState;
    }

    public Float getHumidity() {
        return humidity;
    }

    public void setHumidity(Float humidity) {
        this.humidity = humidity;
    }

    public String getCalibration() {
        return calibration;
    }

    public void setCalibration(String calibration) {
        this.calibration = calibration;
    }

    public String getPidWindowLow() {
        return pidWindowLow;
    }

    public void setPidWindowLow(String pidWindowLow) {
        this.pidWindowLow = pidWindowLow;
    }

    public String getPidWindowHigh() {
        return pidWindowHigh;
    }

    public void setPidWindowHigh(String pidWindowHigh) {
        this.pidWindowHigh = pidWindowHigh;
    }

    /**
     * Returns the Boolean as stored, so null means unset, and unboxing it would throw
     * NullPointerException.
     */
    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getRollbackAt() {
        return rollbackAt;
    }

    public void setRollbackAt(String rollbackAt) {
        this.rollbackAt = rollbackAt;
    }

    public String getOperationMode() {
        return operationMode;
    }

    public void setOperationMode(String operationMode) {
        this.operationMode = operationMode;
    }

    public String getAcState() {
        return acState;
    }

    public void setAcState(String acState) {
        this.acState = acState;
    }

    public Integer getInsideClientCount() {
        return insideClientCount;
    }

    public void setInsideClientCount(Integer insideClientCount) {
        this.insideClientCount = insideClientCount;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    /**
     * The owner is held as a full ModelUser reference, not as an id.
     */
    public ModelUser getOwnerModel() {
        return ownerModel;
    }

    public void setOwnerModel(ModelUser ownerModel) {
        this.ownerModel = ownerModel;
    }

    public ModelTemperature getModelTemperature() {
        return modelTemperature;
    }

    public void setModelTemperature(ModelTemperature modelTemperature) {
        this.modelTemperature = modelTemperature;
    }

    public ModelPlace getModelPlace() {
        return modelPlace;
    }

    public void setModelPlace(ModelPlace modelPlace) {
        this.modelPlace = modelPlace;
    }

    public ModelSchedule getModelSchedule() {
        return modelSchedule;
    }

    public void setModelSchedule(ModelSchedule modelSchedule) {
        this.modelSchedule = modelSchedule;
    }

    public ModelAutoSleep getModelAutoSleep() {
        return modelAutoSleep;
    }

    public void setModelAutoSleep(ModelAutoSleep modelAutoSleep) {
        this.modelAutoSleep = modelAutoSleep;
    }

    public ModelRollback getModelRollback() {
        return modelRollback;
    }

    public void setModelRollback(ModelRollback modelRollback) {
        this.modelRollback = modelRollback;
    }

    public ModelDevice getModelDevice() {
        return modelDevice;
    }

    public void setModelDevice(ModelDevice modelDevice) {
        this.modelDevice = modelDevice;
    }

    public ModelAcSettings getModelAcSettings() {
        return modelAcSettings;
    }

    public void setModelAcSettings(ModelAcSettings modelAcSettings) {
        this.modelAcSettings = modelAcSettings;
    }

    public ModelCombiSettings getModelCombiSettings() {
        return modelCombiSettings;
    }

    public void setModelCombiSettings(ModelCombiSettings modelCombiSettings) {
        this.modelCombiSettings = modelCombiSettings;
    }

    public ModelSubscription getModelSubscription() {
        return modelSubscription;
    }

    public void setModelSubscription(ModelSubscription modelSubscription) {
        this.modelSubscription = modelSubscription;
    }
}
