/*
 * Wraps a single place string, stored as passed.
 */
package com.calridor.cosa.models.requestModels;

public class ForGetForecast {
    private String place;

    public ForGetForecast(String place) {
        this.place = place;
    }
}
