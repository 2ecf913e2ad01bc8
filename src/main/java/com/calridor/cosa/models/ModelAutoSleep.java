package com.calridor.cosa.models;

import java.io.Serializable;

/**
 * Start and end of the auto sleep period, in minutes since midnight.
 */
public class ModelAutoSleep implements Serializable {

    private Integer start;
    private Integer end;

    public Integer getStart() {
        return start;
    }

    public void setStart(Number start) {
        this.start = start != null ? start.intValue() : null;
    }

    public Integer getEnd() {
        return end;
    }

    public void setEnd(Number end) {
        this.end = end != null ? end.intValue() : null;
    }
}
