/*
 * Carries one booking between a buyer and a seller: both parties' ids, names and pictures, the
 * service's name, time and cost as text, the date in milliseconds, and then a reason, a review and
 * a rating. Every string starts empty and every number at zero, so getters return no null unless a
 * setter was given one. state must be set to a digit before BookingAdapter shows the booking,
 * because it parses that value.
 */
package com.bravonor.learnme.commons.model;

public class BookingModel {
    private String id = "";
    private String buyer_id = "";
    private String seller_id = "";
    private String buyer_name = "";
    private String seller_name = "";
    private String buyer_picture = "";
    private String seller_picture = "";
    /**
     * SupportActivity and BookingAdapter both display this text as it is.
     */
    private String service_name = "";
    /**
     * service_time and service_cost are kept as text with no number checks here.
     */
    private String service_time = "";
    private String service_cost = "";
    private String description = "";
    /**
     * Milliseconds since the epoch, the form BaseActivity.getDateString formats. The default 0
     * shows as the epoch day.
     */
    private long service_date = 0;
    private String reason = "";
    private String review = "";
    private float rating = 0;
    /**
     * An index, "0".."5", into BookingAdapter.STATES. "0" and "1" also choose the row's view type
     * there, depending on the user type.
     */
    private String state = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBuyer_id() {
        return buyer_id;
    }

    public void setBuyer_id(String buyer_id) {
        this.buyer_id = buyer_id;
    }

    public String getSeller_id() {
        return seller_id;
    }

    public void setSeller_id(String seller_id) {
        this.seller_id = seller_id;
    }

    public String getBuyer_name() {
        return buyer_name;
    }

    public void setBuyer_name(String buyer_name) {
        this.buyer_name = buyer_name;
    }

    public String getSeller_name() {
        return seller_name;
    }

    public void setSeller_name(String seller_name) {
        this.seller_name = seller_name;
    }

    public String getBuyer_picture() {
        return buyer_picture;
    }

    public void setBuyer_picture(String buyer_picture) {
        this.buyer_picture = buyer_picture;
    }

    public String getSeller_picture() {
        return seller_picture;
    }

    public void setSeller_picture(String seller_picture) {
        this.seller_picture = seller_picture;
    }

    public String getService_name() {
        return service_name;
    }

    public void setService_name(String service_name) {
        this.service_name = service_name;
    }

    public String getService_time() {
        return service_time;
    }

    public void setService_time(String service_time) {
        this.service_time = service_time;
    }

    public String getService_cost() {
        return service_cost;
    }

    public void setService_cost(String service_cost) {
        this.service_cost = service_cost;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getService_date() {
        return service_date;
    }

    public void setService_date(long service_date) {
        this.service_date = service_date;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getReview() {
        return review;
    }

    public void setReview(String review) {
        this.review = review;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
