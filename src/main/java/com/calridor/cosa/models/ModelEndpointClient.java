/*
 * Links one user to an endpoint: its id, the endpoint's id string, an enabled flag, whether the
 * user is inside the geofence, a radius and the two nested user objects. Only the nested objects
 * have setters, so the other fields are filled only by code that writes them directly.
 */
package com.calridor.cosa.models;

/**
 * The JSON "user" and "userClient" objects are parsed by hand into modelUser and modelUserClient.
 */
public class ModelEndpointClient {

    private String id;
    private String endpoint;
    /**
     * Boxed, so enabled and insideGeofence may be null, and a null value throws
     * NullPointerException if unboxed in a condition.
     */
    private Boolean enabled;
    private Boolean insideGeofence;
    /**
     * Geofence radius in metres.
     */
    private Integer radius;
    /**
     * Set by hand after the other fields, so it is null until that parsing step has run.
     */
    private ModelUser modelUser;
    private ModelUserClient modelUserClient;

    public String getId() {
        return id;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public Boolean getInsideGeofence() {
        return insideGeofence;
    }

    public Integer getRadius() {
        return radius;
    }

    public ModelUser getModelUser() {
        return modelUser;
    }

    public void setModelUser(ModelUser modelUser) {
        this.modelUser = modelUser;
    }

    public ModelUserClient getModelUserClient() {
        return modelUserClient;
    }

    public void setModelUserClient(ModelUserClient modelUserClient) {
        this.modelUserClient = modelUserClient;
    }
}
