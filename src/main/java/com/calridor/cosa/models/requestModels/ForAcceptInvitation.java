/*
 * Carries an invitation string and a notification string, each stored exactly as passed, null
 * included.
 */
package com.calridor.cosa.models.requestModels;

public class ForAcceptInvitation {
    private String invitation;
    private String notification;

    public ForAcceptInvitation(String invitation, String notification) {
        this.invitation = invitation;
        this.notification = notification;
    }
}
