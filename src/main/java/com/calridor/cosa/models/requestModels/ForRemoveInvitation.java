/*
 * Pairs an endpoint with an invitation string, and the constructor keeps both exactly as passed.
 */
package com.calridor.cosa.models.requestModels;

public class ForRemoveInvitation {
    private String endpoint;
    private String invitation;

    public ForRemoveInvitation(String endpoint, String invitation) {
        this.endpoint = endpoint;
        this.invitation = invitation;
    }
}
