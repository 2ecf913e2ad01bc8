/*
 * Wraps one notification string, which the constructor stores unchanged.
 */
package com.calridor.cosa.models.requestModels;

public class ForDeleteNotification {
    private String notification;

    public ForDeleteNotification(String notification) {
        this.notification = notification;
    }
}
