/*
 * Wraps one ModelSettings object, and the constructor keeps that reference rather than copying it.
 */
package com.calridor.cosa.models.requestModels;

import com.calridor.cosa.models.ModelSettings;

public class ForSaveSettings {
    private ModelSettings settings;

    public ForSaveSettings(ModelSettings settings) {
        this.settings = settings;
    }
}
