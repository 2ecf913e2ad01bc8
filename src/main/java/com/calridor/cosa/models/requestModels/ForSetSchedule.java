/*
 * Pairs an endpoint with a two-level schedule map.
 */
package com.calridor.cosa.models.requestModels;

import java.util.HashMap;

public class ForSetSchedule {
    private String endpoint;
    /**
     * Outer keys are strings, and each maps Integer keys to string values. The caller's map is
     * kept, not copied, so later edits to it show here.
     */
    private HashMap<String, HashMap<Integer, String>> schedule;

    public ForSetSchedule(String endpoint, HashMap<String, HashMap<Integer, String>> schedule) {
        this.endpoint = endpoint;
        this.schedule = schedule;
    }
}
