/*
 * Serializable profile of the signed-in user: contact details, login provider, language, location,
 * time zone, an unread count, timestamps and nested settings. It is stored inside ModelUserClient.
 * BaseSocket's "user" event matches it through getId, changes it through these setters and saves
 * the enclosing user client. createdAt and updatedAt have setters but no getters.
 */
package com.calridor.cosa.models;

import java.io.Serializable;

/**
 * The JSON "settings" object uses keys such as "alarms-push" and is parsed by hand into
 * modelSettings.
 */
public class ModelUser implements Serializable {

    private String id;
    private String name;
    private String email;
    private String phoneNumber;
    private String provider;
    private String language;
    private String city;
    private String district;
    private String address;
    private String timeZone;
    /**
     * Count of unread notifications.
     */
    private Integer notifications;
    private String createdAt;
    private String updatedAt;
    /**
     * When non-null, it has to be Serializable too, or Java serialization of the user fails.
     */
    private ModelSettings modelSettings;

    public String getId() {
        return id;
    }

    /**
     * BaseSocket drops "user" events whose id differs from this value, so changing it redirects
     * which events update the stored user.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public Integer getNotifications() {
        return notifications;
    }

    public void setNotifications(Integer notifications) {
        // Only replaced, never counted up or down here; the caller supplies the new total.
        this.notifications = notifications;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public ModelSettings getModelSettings() {
        return modelSettings;
    }

    public void setModelSettings(ModelSettings modelSettings) {
        this.modelSettings = modelSettings;
    }
}
