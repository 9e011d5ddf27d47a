/*
 * Records one notification lifecycle event: the identifiers given to the constructor, a
 * HookEventName telling what happened, and a rowID set afterwards. The fields are public, so they
 * can be read or changed without the getters.
 */
package com.selrezo.partner.models;

public class NotificationHookData {
    public String id, gcm_id, user_id, type, action_name;
    public NotificationHookData.HookEventName event;
    public enum HookEventName {RECEIVED, RECEIVED_BLOCKED, OPENED, DISCARDED, ACTION_CLICKED, EXPIRED}

    public NotificationHookData(String id, String gcm_id, String user_id, String type,
                                NotificationHookData.HookEventName event, String action_name){
        this.id = id;
        this.gcm_id = gcm_id;
        this.user_id = user_id;
        this.type = type;
        this.event = event;
        this.action_name = action_name;
    }

    /**
     * Not set by the constructor; it stays null until setRowID is called, so getRowID can return
     * null.
     */
    public Long rowID;

    public String getAction_name() {
        return action_name;
    }

    public NotificationHookData.HookEventName getEvent() {
        return event;
    }

    public String getGcm_id() {
        return gcm_id;
    }

    public String getId() {
        return id;
    }

    public Long getRowID() {
        return rowID;
    }

    public String getType() {
        return type;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setRowID(Long rowID) {
        this.rowID = rowID;
    }

    /**
     * Leaves out rowID, so two records that differ only by row print the same.
     */
    @Override
    public String toString() {
        return "NotificationHookData{" +
                "id='" + id + '\'' +
                ", gcm_id='" + gcm_id + '\'' +
                ", user_id='" + user_id + '\'' +
                ", type='" + type + '\'' +
                ", action_name='" + action_name + '\'' +
                ", event=" + event +
                '}';
    }
}
