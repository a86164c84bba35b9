/*
 * Holds the Firebase Realtime Database root address as one constant.
 */
package com.bravonor.learnme.commons.common;

public class Constants {

    public static final String FIREBASE_URL = "https://YOUR_PROJECT_ID.firebaseio.com/";

}
