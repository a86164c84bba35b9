/*
 * Holds one message entry with its sender, text, time and the count in bage. It orders entries by
 * time, so sorting a list puts the oldest first.
 */
package com.bravonor.learnme.commons.model;

public class MessageModel implements Comparable<MessageModel> {
    private String id = "";
    private String name = "";
    private String photo = "";
    private String senderId = "";
    private String message = "";
    /**
     * Must hold milliseconds as a number string. compareTo parses it, so the empty default or any
     * other text throws NumberFormatException when the list is sorted.
     */
    private String time = "";
    private int bage = 0;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getBage() {
        return bage;
    }

    public void setBage(int bage) {
        this.bage = bage;
    }

    /** Oldest first: time holds the milliseconds as a number string. */
    @Override
    public int compareTo(MessageModel other) {
        // Long.compare gives the sign without the overflow that subtracting and casting to int
        // could cause.
        return Long.compare(Long.parseLong(time), Long.parseLong(other.time));
    }
}
