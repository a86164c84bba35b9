/*
 * Holds a string for each of seven day-named fields, all starting empty, with plain getters and
 * setters and no parsing or checks. SellerModel creates one for each seller in its public
 * availableTimeModel field, so a seller starts with every day empty rather than null.
 */
package com.bravonor.learnme.commons.model;

public class AvailableTimeModel {
    private String mon = "";
    private String tue = "";
    private String wed = "";
    private String thr = "";
    private String fri = "";
    private String sat = "";
    private String sun = "";

    public String getMon() {
        return mon;
    }

    public void setMon(String mon) {
        this.mon = mon;
    }

    public String getTue() {
        return tue;
    }

    public void setTue(String tue) {
        this.tue = tue;
    }

    public String getWed() {
        return wed;
    }

    public void setWed(String wed) {
        this.wed = wed;
    }

    public String getThr() {
        return thr;
    }

    public void setThr(String thr) {
        this.thr = thr;
    }

    public String getFri() {
        return fri;
    }

    public void setFri(String fri) {
        this.fri = fri;
    }

    public String getSat() {
        return sat;
    }

    public void setSat(String sat) {
        this.sat = sat;
    }

    public String getSun() {
        return sun;
    }

    public void setSun(String sun) {
        this.sun = sun;
    }
}
