/*
 * Wraps one language string, stored as given.
 */
package com.calridor.cosa.models.requestModels;

public class ForSetLanguage {
    private String language;

    public ForSetLanguage(String language) {
        this.language = language;
    }
}
