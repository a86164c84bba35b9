/*
 * Holds a user's account fields as plain strings, each starting empty, with getters and setters
 * that do no checks or conversion. An empty field therefore reads back as an empty string, not
 * null, unless a setter was given null.
 */
package com.bravonor.learnme.commons.model;

public class UserModel {
    private String id = "";
    private String first_name = "";
    private String last_name = "";
    private String user_name = "";
    private String email = "";
    /**
     * Not checked here. BaseActivity.isValidMobile offers a check that also limits the length to
     * 6..13 characters.
     */
    private String phone = "";
    private String picture = "";
    private String dob = "";
    private String gender = "";
    private String ssn = "";
    /**
     * Kept as free text. BookingAdapter tests Commons.thisUser.getType() for exact, case-sensitive
     * equality with "buyer", and treats any other value, including empty, as the other role.
     */
    private String type = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getSsn() {
        return ssn;
    }

    public void setSsn(String ssn) {
        this.ssn = ssn;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
