/*
 * One received notification: its text and its send time. Both stay null until set, and the row
 * view formats the timestamp, so it must be set before binding.
 */
package com.welreto.smarthome.notifications;

import java.util.Date;

public class NotificationItem {
    private Date timestamp;
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTimestamp(Date timestamp){
        this.timestamp = timestamp;
    }

    public Date getTimestamp(){
        return timestamp;
    }
}
