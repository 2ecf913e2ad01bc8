/*
 * Serializable group of an id, a mode and an option, written through setters only; nothing in this
 * class reads them back.
 */
package com.calridor.cosa.models;

import java.io.Serializable;

public class ModelRollback implements Serializable {

    private String id;
    private String mode;
    private String option;

    public void setId(String id) {
        this.id = id;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setOption(String option) {
        this.option = option;
    }
}
