/*
 * Read-only notification record, filled only by the constructor, whose twelve parameters follow
 * the field order. Only id, type, invitation, createdAt, contentTitle and contentMessage can be
 * read back; user, endpointId, endpointName, inviter, seen and updatedAt are kept but have no
 * getter.
 */
package com.calridor.cosa.models;

/**
 * Built by hand from a getNotifications item; endpointId and endpointName come from its
 * "endpoint" object, invitation and inviter from "data", contentTitle and contentMessage from
 * "content".
 */
public class ModelNotification {

    private String id;
    private String user;
    private String endpointId;
    private String endpointName;
    private String type;
    private String invitation;
    private String inviter;
    /**
     * A primitive boolean, unlike the other fields, so it cannot be null; a missing value has to
     * become false before the constructor is called.
     */
    private boolean seen;
    private String createdAt;
    private String updatedAt;
    private String contentTitle;
    private String contentMessage;

    /**
     * Several String parameters sit next to each other, so swapping two still compiles; for
     * example, passing contentMessage before contentTitle would show the message as the title.
     */
    public ModelNotification(String id, String user, String endpointId, String endpointName, String type,
                             String invitation, String inviter, boolean seen, String createdAt, String updatedAt,
                             String contentTitle, String contentMessage) {
        this.id = id;
        this.user = user;
        this.endpointId = endpointId;
        this.endpointName = endpointName;
        this.type = type;
        this.invitation = invitation;
        this.inviter = inviter;
        this.seen = seen;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.contentTitle = contentTitle;
        this.contentMessage = contentMessage;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getInvitation() {
        return invitation;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public String getContentMessage() {
        return contentMessage;
    }
}
