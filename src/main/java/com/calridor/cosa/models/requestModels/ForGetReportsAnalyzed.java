/*
 * Holds an endpoint and a start string, with three constructors that set neither, one or both.
 */
package com.calridor.cosa.models.requestModels;

public class ForGetReportsAnalyzed {
    private String endpoint;
    private String start;

    /**
     * Leaves both fields null.
     */
    public ForGetReportsAnalyzed() {
    }

    /**
     * Leaves start null.
     */
    public ForGetReportsAnalyzed(String endpoint) {
        this.endpoint = endpoint;
    }

    public ForGetReportsAnalyzed(String endpoint, String start) {
        this.endpoint = endpoint;
        this.start = start;
    }
}
