/*
 * Wraps a single email string, stored as passed.
 */
package com.calridor.cosa.models.requestModels;

public class ForResetPassword {
    private String email;

    public ForResetPassword(String email) {
        this.email = email;
    }
}
