/*
 * Pairs an endpoint with an option string, both stored unchanged.
 */
package com.calridor.cosa.models.requestModels;

public class ForSetOption {
    private String endpoint;
    private String option;

    public ForSetOption(String endpoint, String option) {
        this.endpoint = endpoint;
        this.option = option;
    }
}
