/*
 * Describes a client by its platform, uuid, model and version strings.
 */
package com.calridor.cosa.models.requestModels;

public class UserClient {
    private String platform;
    private String uuid;
    private String model;
    private String version;

    public UserClient(String platform, String uuid, String model, String version) {
        this.platform = platform;
        this.uuid = uuid;
        this.model = model;
        this.version = version;
    }

    /**
     * Leaves model and version null, for callers that supply only platform and uuid.
     */
    public UserClient(String platform, String uuid) {
        this.platform = platform;
        this.uuid = uuid;
    }
}
