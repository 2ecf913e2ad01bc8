/*
 * Wraps one UserClient reference, stored as passed.
 */
package com.calridor.cosa.models.requestModels;

public class ForReleaseUserClient {
    private UserClient userClient;

    public ForReleaseUserClient(UserClient userClient) {
        this.userClient = userClient;
    }
}
