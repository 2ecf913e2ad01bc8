/*
 * Pairs an endpoint string with a ModelCombiSettings object. The constructor stores that reference
 * directly, so any later change to the caller's object is visible here.
 */
package com.calridor.cosa.models.requestModels;

import com.calridor.cosa.models.ModelCombiSettings;

public class ForSetCombiSettings {
    private String endpoint;
    private ModelCombiSettings combiSettings;

    public ForSetCombiSettings(String endpoint, ModelCombiSettings combiSettings) {
        this.endpoint = endpoint;
        this.combiSettings = combiSettings;
    }
}
