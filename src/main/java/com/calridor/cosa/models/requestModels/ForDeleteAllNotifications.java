/*
 * Wraps a single user string, stored as given by the constructor.
 */
package com.calridor.cosa.models.requestModels;

public class ForDeleteAllNotifications {
    private String user;

    public ForDeleteAllNotifications(String user) {
        this.user = user;
    }
}
