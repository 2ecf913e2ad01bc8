/*
 * Wraps one endpoint string, stored unchanged.
 */
package com.calridor.cosa.models.requestModels;

public class ForGetUsers {
    private String endpoint;

    public ForGetUsers(String endpoint) {
        this.endpoint = endpoint;
    }
}
