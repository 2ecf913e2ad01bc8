/*
 * Carries a brand string and, when the two-argument constructor is used, an endpoint string.
 */
package com.calridor.cosa.models.requestModels;

public class ForGetRemotes {
    private String brand;
    private String endpoint;

    /**
     * Leaves endpoint null.
     */
    public ForGetRemotes(String brand) {
        this.brand = brand;
    }

    /**
     * Endpoint comes first here, so ForGetRemotes(a, b) sets endpoint to a and brand to b.
     */
    public ForGetRemotes(String endpoint, String brand) {
        this.endpoint = endpoint;
        this.brand = brand;
    }
}
