/*
 * Serializable pair of strings, a start time and a subscription length, each written through its
 * setter; only startsAt can be read back.
 */
package com.calridor.cosa.models;

import java.io.Serializable;

public class ModelAc implements Serializable {

    private String startsAt;
    /**
     * Written only by setSubscriptionLenght and never returned by any getter in this class.
     */
    private String subscriptionLength;

    public String getStartsAt() {
        return startsAt;
    }

    public void setStartsAt(String startsAt) {
        this.startsAt = startsAt;
    }

    /**
     * Spelled as its callers spell it; it sets subscriptionLength.
     */
    public void setSubscriptionLenght(String subscriptionLength) {
        this.subscriptionLength = subscriptionLength;
    }
}
