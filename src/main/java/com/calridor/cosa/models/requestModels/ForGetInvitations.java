/*
 * Wraps a single endpoint string, stored as passed by the constructor.
 */
package com.calridor.cosa.models.requestModels;

public class ForGetInvitations {
    private String endpoint;

    public ForGetInvitations(String endpoint) {
        this.endpoint = endpoint;
    }
}
