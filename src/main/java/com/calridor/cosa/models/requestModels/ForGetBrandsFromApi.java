/*
 * Wraps one endpoint string.
 */
package com.calridor.cosa.models.requestModels;

public class ForGetBrandsFromApi {

    /**
     * This field is package-private rather than private, so other classes in this package can read
     * or change it directly.
     */
    String endpoint;

    public ForGetBrandsFromApi(String endpoint) {
        this.endpoint = endpoint;
    }
}
