/*
 * Serializable location record: place ids, coordinates, address parts, the expiry of its weather
 * data, a time zone and four nested weather objects. BaseSocket's "place" event matches it through
 * getId inside the stored endpoint, changes it through these setters and saves the endpoint. Only
 * id and the nested objects have getters; the address, coordinate and expiry fields are write-only
 * here. Java serialization of a place throws NotSerializableException if any non-null nested
 * object's class is not Serializable.
 */
package com.calridor.cosa.models;

import java.io.Serializable;

/**
 * The JSON "currently", "hourly", "daily" and "flags" objects are parsed by hand into the modelX fields.
 */
public class ModelPlace implements Serializable {

    private String id;
    private String googlePlaceId;
    /**
     * A Float holds about seven significant digits: at 41.0082 degrees its step is about 0.000004
     * degrees, which is well under a metre.
     */
    private Float latitude;
    private Float longitude;
    private String city;
    private String district;
    private String country;
    private String countryCode;
    private String zipCode;
    /**
     * Kept as the raw string; nothing here parses or compares it.
     */
    private String dataExpires;
    private String timeZone;
    private ModelCurrently modelCurrently;
    private ModelHourly modelHourly;
    private ModelDaily modelDaily;
    private ModelFlags modelFlags;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setGooglePlaceId(String googlePlaceId) {
        this.googlePlaceId = googlePlaceId;
    }

    public void setLatitude(Float latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Float longitude) {
        this.longitude = longitude;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public void setDataExpires(String dataExpires) {
        this.dataExpires = dataExpires;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * Each getter returns the nested object itself, so changes made through it land in this place
     * and are stored when the enclosing endpoint is saved.
     */
    public ModelCurrently getModelCurrently() {
        return modelCurrently;
    }

    public void setModelCurrently(ModelCurrently modelCurrently) {
        this.modelCurrently = modelCurrently;
    }

    public ModelHourly getModelHourly() {
        return modelHourly;
    }

    public void setModelHourly(ModelHourly modelHourly) {
        this.modelHourly = modelHourly;
    }

    public ModelDaily getModelDaily() {
        return modelDaily;
    }

    public void setModelDaily(ModelDaily modelDaily) {
        this.modelDaily = modelDaily;
    }

    public ModelFlags getModelFlags() {
        return modelFlags;
    }

    public void setModelFlags(ModelFlags modelFlags) {
        this.modelFlags = modelFlags;
    }
}
