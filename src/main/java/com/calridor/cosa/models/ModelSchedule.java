/*
 * Holds a schedule as a list of ModelDay entries.
 */
package com.calridor.cosa.models;

import java.util.ArrayList;

public class ModelSchedule {

    private ArrayList<ModelDay> alModelDay;

    /**
     * Returns the stored list itself, so edits through it change this schedule; it is null until
     * set.
     */
    public ArrayList<ModelDay> getAlModelDay() {
        return alModelDay;
    }

    public void setAlModelDay(ArrayList<ModelDay> alModelDay) {
        this.alModelDay = alModelDay;
    }
}
