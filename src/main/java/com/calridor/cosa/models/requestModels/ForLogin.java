/*
 * Holds an email and a password as plain strings, kept exactly as passed.
 */
package com.calridor.cosa.models.requestModels;

public class ForLogin {
    private String email;
    private String password;

    public ForLogin(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
