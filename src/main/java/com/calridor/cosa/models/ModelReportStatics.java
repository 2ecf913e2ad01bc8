/*
 * Report figures held as boxed Doubles: gas savings, the place's average temperature and the
 * humidity range. Only gasSavings has a setter; the other three have getters only, so they stay
 * null unless written directly.
 */
package com.calridor.cosa.models;

public class ModelReportStatics {

    private Double gasSavings;
    private Double placeAverageTemperature;
    private Double maxHumidity;
    private Double minHumidity;

    public Double getGasSavings() {
        return gasSavings;
    }

    public void setGasSavings(Double gasSavings) {
        this.gasSavings = gasSavings;
    }

    public Double getPlaceAverageTemperature() {
        return placeAverageTemperature;
    }

    public Double getMaxHumidity() {
        return maxHumidity;
    }

    public Double getMinHumidity() {
        return minHumidity;
    }
}
