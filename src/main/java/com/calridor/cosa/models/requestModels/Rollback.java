/*
 * Pairs a mode string with an option string, both stored as passed.
 */
package com.calridor.cosa.models.requestModels;

public class Rollback {
    private String mode;
    private String option;

    public Rollback(String mode, String option) {
        this.mode = mode;
        this.option = option;
    }
}
