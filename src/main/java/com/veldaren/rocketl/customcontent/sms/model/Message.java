/*
 * Base of a message read from the telephony provider, holding its id, contact, body, thread,
 * folder, read state and time as plain get and set pairs with no checks. The subclasses decide
 * only isDiscarded.
 */
package com.veldaren.rocketl.customcontent.sms.model;

/**
 * One SMS or MMS of a thread, as read from the telephony provider.
 */
public abstract class Message {
    private String id;
    private String contactName;
    private String address;
    private String contactPhotoUri;
    private String body;
    /**
     * Stored and returned as set; nothing here interprets it.
     */
    private String reaction;
    private String folderName;
    /**
     * A String, like id, so thread ids can be compared as text.
     */
    private String threadId;
    /**
     * Kept as the provider's text rather than a boolean.
     */
    private String readState;
    /**
     * Boxed, so it stays null until setTime is called.
     */
    private Long time;
    /**
     * Starts true, so a message counts as sent unless setSentState(false) is called.
     */
    private boolean sentState = true;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getContactPhotoUri() {
        return contactPhotoUri;
    }

    public void setContactPhotoUri(String contactPhotoUri) {
        this.contactPhotoUri = contactPhotoUri;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getReaction() {
        return reaction;
    }

    public void setReaction(String reaction) {
        this.reaction = reaction;
    }

    /**
     * "inbox" or "sent".
     */
    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getThreadId() {
        return threadId;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    /**
     * The provider's value: "0" unread, "1" read.
     */
    public String getReadState() {
        return readState;
    }

    public void setReadState(String readState) {
        this.readState = readState;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    /**
     * False when sending failed.
     */
    public boolean isSentState() {
        return sentState;
    }

    public void setSentState(boolean sentState) {
        this.sentState = sentState;
    }

    /**
     * True when the message has nothing to show.
     */
    public abstract boolean isDiscarded();
}
