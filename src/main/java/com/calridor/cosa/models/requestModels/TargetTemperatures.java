/*
 * Holds four boxed Float temperatures (home, away, sleep and custom), any of which may be null.
 */
package com.calridor.cosa.models.requestModels;

public class TargetTemperatures {
    private Float home;
    private Float away;
    private Float sleep;
    private Float custom;

    public TargetTemperatures(Float home, Float away, Float sleep, Float custom) {
        this.home = home;
        this.away = away;
        this.sleep = sleep;
        this.custom = custom;
    }
}
