/*
 * Holds a seller's profile fields along with its services, PortopolioModel entries and per-day
 * availability. The three collection fields are public and created when the model is made, so
 * callers add to them directly, and CustomExpandableListAdapterAppointment reads serviceModels
 * without a null check. The other fields go through getters and setters and start empty or zero.
 */
package com.bravonor.learnme.commons.model;

import java.util.ArrayList;

public class SellerModel {
    /**
     * Each service carries its own timePriceModels list. The appointment adapter shows one group
     * for each entry here, in list order.
     */
    public ArrayList<ServiceModel> serviceModels = new ArrayList<>();
    public ArrayList<PortopolioModel> portopolioModels = new ArrayList<>();
    /**
     * A new seller starts with every day empty. It can be replaced only by assigning to this
     * public field.
     */
    public AvailableTimeModel availableTimeModel = new AvailableTimeModel();

    private String id = "";
    private String user_name = "";
    private String picture = "";
    private String description = "";
    private String languages = "";
    private String tools = "";
    private float rating = 0;
    private String count = "";
    private String state = "";
    private String timezone = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLanguages() {
        return languages;
    }

    public void setLanguages(String languages) {
        this.languages = languages;
    }

    public String getTools() {
        return tools;
    }

    public void setTools(String tools) {
        this.tools = tools;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }
}
