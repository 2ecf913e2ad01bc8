/*
 * Pairs an endpoint with a uuid string, both stored as given.
 */
package com.calridor.cosa.models.requestModels;

public class ForGetUserClient {
    private String endpoint;
    private String uuid;

    public ForGetUserClient(String endpoint, String uuid) {
        this.endpoint = endpoint;
        this.uuid = uuid;
    }
}
