/*
 * Holds one review that a buyer left for a seller: both ids, the buyer's name and picture for
 * display, the service date in milliseconds, the review text and a rating. Strings start empty and
 * numbers at zero, so getters return no null unless a setter was given one. Nothing here checks
 * the rating's range.
 */
package com.bravonor.learnme.commons.model;

public class ReviewModel {
    private String id = "";
    private String seller_id = "";
    private String buyer_id = "";
    private String buyer_name = "";
    private String buyer_picture = "";
    /**
     * Milliseconds since the epoch, the form BaseActivity.getDateString formats.
     */
    private long service_date = 0;
    private String review = "";
    private float rating = 0;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSeller_id() {
        return seller_id;
    }

    public void setSeller_id(String seller_id) {
        this.seller_id = seller_id;
    }

    public String getBuyer_id() {
        return buyer_id;
    }

    public void setBuyer_id(String buyer_id) {
        this.buyer_id = buyer_id;
    }

    public String getBuyer_name() {
        return buyer_name;
    }

    public void setBuyer_name(String buyer_name) {
        this.buyer_name = buyer_name;
    }

    public String getBuyer_picture() {
        return buyer_picture;
    }

    public void setBuyer_picture(String buyer_picture) {
        this.buyer_picture = buyer_picture;
    }

    public long getService_date() {
        return service_date;
    }

    public void setService_date(long service_date) {
        this.service_date = service_date;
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
}
