/*
 * Pairs an endpoint with a remote string, with endpoint first in the constructor.
 */
package com.calridor.cosa.models.requestModels;

public class ForSendRemote {
    private String endpoint;
    private String remote;

    public ForSendRemote(String endpoint, String remote) {
        this.endpoint = endpoint;
        this.remote = remote;
    }
}
