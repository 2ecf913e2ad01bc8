/*
 * Holds an endpoint plus start and end strings. The constructor stores all three as given, so
 * their format and order are up to the caller.
 */
package com.calridor.cosa.models.requestModels;

public class ForGetReports {
    private String endpoint;
    private String start;
    private String end;

    public ForGetReports(String endpoint, String start, String end) {
        this.endpoint = endpoint;
        this.start = start;
        this.end = end;
    }
}
