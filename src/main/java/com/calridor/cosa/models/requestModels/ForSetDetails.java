/*
 * Holds an endpoint, a name, and a latitude and longitude as boxed Doubles.
 */
package com.calridor.cosa.models.requestModels;

public class ForSetDetails {
    private String endpoint;
    private String name;
    private Double latitude;
    private Double longitude;

    /**
     * The coordinates are stored without range checks, and either one may be null.
     */
    public ForSetDetails(String endpoint, String name, Double latitude, Double longitude) {
        this.endpoint = endpoint;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
