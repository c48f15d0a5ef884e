package com.beltetec.record.entity;

/**
 * One saved call record; time is "yyyy-MM-dd HH:mm:ss" and also names the recording file, duration
 * is in whole seconds and typeCall is 1 incoming, 2 outgoing, anything else missed.
 */
public class RecordEntity {
    private int id;
    private String phoneNumber;
    private String time;
    private String duration;
    private int typeCall;
    private String contactName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public int getTypeCall() {
        return typeCall;
    }

    public void setTypeCall(int typeCall) {
        this.typeCall = typeCall;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }
}
