/*
 * Holds only a product name, set once in the constructor, with no getter.
 */
package com.calridor.cosa.models;

public class ModelProduct {

    private String name;

    public ModelProduct(String name) {
        this.name = name;
    }
}
