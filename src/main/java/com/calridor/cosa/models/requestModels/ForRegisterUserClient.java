/*
 * Combines a UserClient object with a pushToken string.
 */
package com.calridor.cosa.models.requestModels;

public class ForRegisterUserClient {
    private UserClient userClient;
    private String pushToken;

    /**
     * Stores the UserClient reference itself, not a copy, along with the token.
     */
    public ForRegisterUserClient(UserClient userClient, String pushToken) {
        this.userClient = userClient;
        this.pushToken = pushToken;
    }
}
