/*
 * Holds one discount string, buy, which can be read but has no setter.
 */
package com.calridor.cosa.models;

public class ModelDiscount {

    private String buy;

    public String getBuy() {
        return buy;
    }
}
