/*
 * Carries an endpoint and a mode, plus an optional duration and Rollback.
 */
package com.calridor.cosa.models.requestModels;

public class ForSetMode {
    private String endpoint;
    private String mode;
    private Integer duration;
    private Rollback rollback;

    /**
     * Leaves duration and rollback null.
     */
    public ForSetMode(String endpoint, String mode) {
        this.endpoint = endpoint;
        this.mode = mode;
    }

    /**
     * Duration is boxed, so passing null here gives the same state the two-argument form leaves.
     */
    public ForSetMode(String endpoint, String mode, Integer duration, Rollback rollback) {
        this.endpoint = endpoint;
        this.mode = mode;
        this.duration = duration;
        this.rollback = rollback;
    }
}
