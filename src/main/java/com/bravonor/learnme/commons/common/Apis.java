/*
 * Builds every server endpoint as a string constant under one base address. The base comes from
 * the learnme.server system property, falling back to a built-in address, and SERVER_URL appends
 * "api/", so each endpoint is base + "api/" + path. All fields are static finals set when the
 * class is first loaded, so the property must be set before any of them is read, and later changes
 * to it have no effect.
 */
package com.bravonor.learnme.commons.common;

public class Apis {

    /**
     * The base must end in a slash: a base B ending in "/" gives signin as B + "api/signin", while
     * without the slash "api" would fuse onto the base's last path segment.
     */
    public static final String BASE_URL = System.getProperty("learnme.server", "https://tutorapp.example/");
    public static final String SERVER_URL = BASE_URL + "api/";

    public static final String signup = SERVER_URL + "signup";
    public static final String signin = SERVER_URL + "signin";
    public static final String socialsignup = SERVER_URL + "socialsignup";
    /**
     * Field names do not always match the path: resetPassword and changePaasword map to the
     * snake_case paths reset_password and change_password.
     */
    public static final String resetPassword = SERVER_URL + "reset_password";
    public static final String forgot = SERVER_URL + "forgot";
    public static final String stripe_payment = SERVER_URL + "stripe_payment";
    public static final String stripe_payment_test = SERVER_URL + "stripe_payment_test";
    public static final String editProfile = SERVER_URL + "editProfile";
    public static final String getProfessionalProfile = SERVER_URL + "getProfessionalProfile";
    public static final String uploadProfessionalProfile = SERVER_URL + "uploadProfessionalProfile";
    public static final String getCategories = SERVER_URL + "getCategories";
    public static final String getSellers = SERVER_URL + "getSellers";
    public static final String getSellersCategory = SERVER_URL + "getSellersCategory";
    public static final String cancelBooking = SERVER_URL + "cancelBooking";
    public static final String uploadService = SERVER_URL + "uploadService";
    public static final String removeService = SERVER_URL + "removeService";
    public static final String acceptBooking = SERVER_URL + "acceptBooking";
    public static final String completeBooking = SERVER_URL + "completeBooking";
    public static final String uploadPayment = SERVER_URL + "uploadPayment";
    public static final String getReview = SERVER_URL + "getReview";
    public static final String booking = SERVER_URL + "booking";
    public static final String getBooking = SERVER_URL + "getBooking";
    public static final String removeBooking = SERVER_URL + "removeBooking";
    public static final String setNotificationState = SERVER_URL + "setNotificationState";
    public static final String getNotificationState = SERVER_URL + "getNotificationState";
    public static final String setOnlineState = SERVER_URL + "setOnlineState";
    public static final String getOnlineState = SERVER_URL + "getOnlineState";
    public static final String getPortofolio = SERVER_URL + "getPortofolio";
    public static final String uploadPortofolio = SERVER_URL + "uploadPortofolio";
    public static final String removePortofolio = SERVER_URL + "removePortofolio";
    public static final String closeAccount = SERVER_URL + "closeAccount";
    public static final String changePaasword = SERVER_URL + "change_password";
}
