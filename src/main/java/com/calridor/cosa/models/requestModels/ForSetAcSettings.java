/*
 * Pairs an endpoint string with a ModelAcSettings object, whose reference is stored directly
 * rather than copied.
 */
package com.calridor.cosa.models.requestModels;

import com.calridor.cosa.models.ModelAcSettings;

public class ForSetAcSettings {
    private String endpoint;
    private ModelAcSettings acSettings;

    public ForSetAcSettings(String endpoint, ModelAcSettings acSettings) {
        this.endpoint = endpoint;
        this.acSettings = acSettings;
    }
}
