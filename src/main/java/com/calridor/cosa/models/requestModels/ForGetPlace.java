/*
 * Holds one place string, which the constructor stores without checks.
 */
package com.calridor.cosa.models.requestModels;

public class ForGetPlace {
    private String place;

    public ForGetPlace(String place) {
        this.place = place;
    }
}
