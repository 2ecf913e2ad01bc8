/*
 * A day label paired with its list of ModelPart entries.
 */
package com.calridor.cosa.models;

import java.util.ArrayList;

public class ModelDay {

    private String day;
    private ArrayList<ModelPart> alModelPart;

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public ArrayList<ModelPart> getAlModelPart() {
        return alModelPart;
    }

    public void setAlModelPart(ArrayList<ModelPart> alModelPart) {
        // The list is kept by reference, so changes made to it later also show through
        // getAlModelPart.
        this.alModelPart = alModelPart;
    }
}
