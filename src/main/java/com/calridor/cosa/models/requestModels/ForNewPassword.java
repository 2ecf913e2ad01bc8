/*
 * Pairs the old and new password strings. The constructor stores them as passed and does not
 * compare them.
 */
package com.calridor.cosa.models.requestModels;

public class ForNewPassword {
    private String oldPassword;
    private String newPassword;

    public ForNewPassword(String oldPassword, String newPassword) {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }
}
