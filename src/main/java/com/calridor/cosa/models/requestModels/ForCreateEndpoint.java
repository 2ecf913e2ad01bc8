/*
 * Request body for creating an endpoint: a name and Double coordinates, fixed in the constructor
 * and never exposed through getters.
 */
package com.calridor.cosa.models.requestModels;

public class ForCreateEndpoint {

    private String name;
    private Double latitude;
    private Double longitude;

    public ForCreateEndpoint(String name, Double latitude, Double longitude) {
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
