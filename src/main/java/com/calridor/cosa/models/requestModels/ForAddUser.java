/*
 * Bundles an endpoint string with an email string, and the constructor stores both without
 * checking them.
 */
package com.calridor.cosa.models.requestModels;

public class ForAddUser {
    private String endpoint;
    private String email;

    public ForAddUser(String endpoint, String email) {
        this.endpoint = endpoint;
        this.email = email;
    }
}
