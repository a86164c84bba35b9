/*
 * Holds one duration and price pair as text. The appointment adapter prints them as time + " min"
 * and "$" + price.
 */
package com.bravonor.learnme.commons.model;

public class TimePriceModel {
    private String time = "";
    private String price = "";

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
