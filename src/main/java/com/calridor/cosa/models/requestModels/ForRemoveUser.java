/*
 * Pairs an endpoint string with a user string, each stored unchanged.
 */
package com.calridor.cosa.models.requestModels;

public class ForRemoveUser {
    private String endpoint;
    private String user;

    public ForRemoveUser(String endpoint, String user) {
        this.endpoint = endpoint;
        this.user = user;
    }
}
