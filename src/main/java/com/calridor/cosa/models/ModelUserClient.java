/*
 * One client record of a user, holding an id, a uuid, a platform, the nested user and its details.
 * BaseSocket loads it, edits the user returned by getModelUser and saves this object; this works
 * because the getter returns the stored reference, not a copy.
 */
package com.calridor.cosa.models;

public class ModelUserClient {

    private String id;
    private String uuid;
    private String platform;
    private ModelUser modelUser;
    private ModelDetails modelDetails;

    public String getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    public String getPlatform() {
        return platform;
    }

    public ModelUser getModelUser() {
        return modelUser;
    }

    public void setModelUser(ModelUser modelUser) {
        this.modelUser = modelUser;
    }

    public void setModelDetails(ModelDetails modelDetails) {
        this.modelDetails = modelDetails;
    }
}
