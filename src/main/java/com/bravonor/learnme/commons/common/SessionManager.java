/*
 * Keeps the signed-in user's profile and login flag in one private SharedPreferences file named by
 * PREF_NAME, through a single Editor made in the constructor and shared by every write. Each
 * writer puts one or more keys and then calls commit, which writes to disk on the calling thread
 * before it returns. Readers go through getUserDetails, which copies every known key into a new
 * HashMap, and each single getter picks one entry from that map. checkLogin and logoutUser both
 * send the user to SigninActivity with a clear-top, new-task intent, and logoutUser first empties
 * the whole file.
 */
package com.bravonor.learnme.commons.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.bravonor.learnme.commons.activity.SigninActivity;

import java.util.HashMap;

public class SessionManager {
    // Shared Preferences
    private SharedPreferences pref;

    // Editor for Shared preferences
    private SharedPreferences.Editor editor;

    // Context
    private Context _context;

    // Sharedpref file name
    private static final String PREF_NAME = "learnme";

    /**
     * Private, so callers reach it only through setType and getType. createLoginSession does not
     * write it, so it stays null until setType runs.
     */
    private static final String KEY_TYPE = "type";

    // All Shared Preferences Keys
    public static final String KEY_FIRST_NAME       = "first_name";
    public static final String KEY_SUR_NAME         = "sur_name";
    public static final String KEY_USER_NAME        = "user_name";
    public static final String KEY_EMAIL            = "email";
    public static final String KEY_PHONE            = "phone";
    public static final String KEY_USER_ID          = "user_id";
    public static final String KEY_FB_ID            = "fb_id";
    public static final String KEY_GOOGLE_ID        = "google_id";
    public static final String KEY_IMAGE            = "image";
    public static final String KEY_LOCATION         = "location";
    public static final String KEY_LAT              = "lat";
    public static final String KEY_LNG              = "lng";
    public static final String KEY_BIRTHDAY         = "birthday";
    public static final String KEY_GENDER           = "gender";
    public static final String KEY_SSN              = "ssn";
    public static final String KEY_DESCRIPTION      = "description";
    public static final String KEY_LANGUAGES        = "languages";
    public static final String KEY_TOOLS            = "tools";
    public static final String KEY_PASSWORD         = "password";

    /**
     * Stored as a boolean, while IS_PROFILE and IS_APPROVE are stored as strings. Reading a key
     * with the other type throws ClassCastException, so each key must keep the type it was written
     * with.
     */
    private static final String IS_LOGIN = "IsLoggedIn";

    private static final String IS_PROFILE = "IsCompleted";

    private static final String IS_APPROVE = "IsApprove";

    // Constructor
    public SessionManager(Context context){
        this._context = context;
        // Every SessionManager in the app opens the same file by this name, so one instance sees
        // values another has committed.
        pref = _context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // The same Editor serves every writer. A put that no commit follows stays pending and is
        // written by the next commit from any method of this instance.
        editor = pref.edit();
        // Nothing has been put yet, so this apply has no changes to write.
        editor.apply();
    }

    /**
     * Create login session
     * */
    public void createLoginSession(String first_name, String sur_name, String user_name, String email, String phone, String user_id, String fb_id, String google_id, String image, String birthday, String gender, String ssn, String is_profile, String is_approve){
        // Storing login value as TRUE
        editor.putBoolean(IS_LOGIN, true);

        //is Approve
        editor.putString(IS_APPROVE, is_approve);

        // is Completed
        editor.putString(IS_PROFILE, is_profile);

        // first name
        editor.putString(KEY_FIRST_NAME, first_name);

        //sur name
        editor.putString(KEY_SUR_NAME, sur_name);

        // user name
        editor.putString(KEY_USER_NAME, user_name);

        // email
        editor.putString(KEY_EMAIL, email);

        //phone
        editor.putString(KEY_PHONE, phone);

        //user_id
        editor.putString(KEY_USER_ID, user_id);

        //fb_id
        editor.putString(KEY_FB_ID, fb_id);

        //google_id
        editor.putString(KEY_GOOGLE_ID, google_id);

        //image
        editor.putString(KEY_IMAGE, image);

        //birthday
        editor.putString(KEY_BIRTHDAY, birthday);

        //gender
        editor.putString(KEY_GENDER, gender);

        //ssn
        editor.putString(KEY_SSN, ssn);

        // commit changes
        editor.commit();
    }

    /**
     * createLoginSession does not set these three keys, so they read as null until this runs. The
     * three values go into a single commit, so they are stored together.
     */
    public void updateLocation(String location, String lat, String lng){
        editor.putString(KEY_LOCATION, location);
        editor.putString(KEY_LAT, lat);
        editor.putString(KEY_LNG, lng);

        // commit blocks the calling thread until the values are on disk.
        editor.commit();
    }

    /**
     * Check login method wil check user login status
     * If false it will redirect user to login page
     * Else won't do anything
     * */
    public void checkLogin(){
        // Check login status
        if(!this.isLoggedIn()){
            // user is not logged in redirect him to Login Activity
            Intent i = new Intent(_context, SigninActivity.class);
            // Closing all the Activities
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Add new Flag to start new Activity
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Staring Login Activity
            _context.startActivity(i);
        }
    }

    /**
     * Clear session details
     * */
    public void logoutUser(){
        // Clearing all data from Shared Preferences
        editor.clear();
        // A clear with no puts, committed, empties the whole file, including IS_LOGIN and the
        // location keys. Afterwards isLoggedIn returns false and every getter returns null.
        editor.commit();

        // After logout redirect user to Loing Activity
        Intent i = new Intent(_context, SigninActivity.class);
        // Closing all the Activities
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Add new Flag to start new Activity
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Staring Login Activity
        _context.startActivity(i);
    }

    /**
     * Reads the stored flag with false as the default, so an empty file, such as one left by
     * logoutUser, counts as logged out.
     */
    public boolean isLoggedIn(){
        if (pref.getBoolean(IS_LOGIN, false) == true){
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Passing false clears only the flag. Unlike logoutUser, it leaves every profile key in place.
     */
    public void setLoggedIn(boolean login){
        editor.putBoolean(IS_LOGIN, login);
        editor.commit();
    }

    /**
     * Stores the value that getType reads back. It stays until logoutUser clears the file.
     */
    public void setType(String login){
        editor.putString(KEY_TYPE, login);
        editor.commit();
    }

    /**
     * This setter and each one below overwrite a single key and commit at once. Setting five
     * fields in a row therefore means five separate disk writes.
     */
    public void setUserId(String user_id){
        editor.putString(KEY_USER_ID, user_id);
        editor.commit();
    }

    public void setFirstName(String first_name){
        editor.putString(KEY_FIRST_NAME, first_name);
        editor.commit();
    }

    public void setSurName(String sur_name){
        editor.putString(KEY_SUR_NAME, sur_name);
        editor.commit();
    }

    public void setUserName(String user_name){
        editor.putString(KEY_USER_NAME, user_name);
        editor.commit();
    }

    public void setEmail(String email){
        editor.putString(KEY_EMAIL, email);
        editor.commit();
    }

    public void setBirthday(String birthday){
        editor.putString(KEY_BIRTHDAY, birthday);
        editor.commit();
    }

    public void setGender(String gender){
        editor.putString(KEY_GENDER, gender);
        editor.commit();
    }

    public void setSSN(String ssn){
        editor.putString(KEY_SSN, ssn);
        editor.commit();
    }

    public void setDescription(String description){
        editor.putString(KEY_DESCRIPTION, description);
        editor.commit();
    }

    public void setLanguages(String languages){
        editor.putString(KEY_LANGUAGES, languages);
        editor.commit();
    }

    public void setTools(String tools){
        editor.putString(KEY_TOOLS, tools);
        editor.commit();
    }

    public void setPassword(String password){
        editor.putString(KEY_PASSWORD, password);
        editor.commit();
    }

    public void setUserPicture(String image){
        editor.putString(KEY_IMAGE, image);
        editor.commit();
    }

    public void setPhone(String phone){
        editor.putString(KEY_PHONE, phone);
        editor.commit();
    }

    /**
     * Written as a String, the same type createLoginSession uses for this key, so getIsProfile can
     * read it without a type clash.
     */
    public void setIsProfile(String is_profile){
        editor.putString(IS_PROFILE, is_profile);
        editor.commit();
    }

    /**
     * Like setIsProfile, this keeps the String type that createLoginSession uses under the same
     * key.
     */
    public void setIsApprove(String is_approve){
        editor.putString(IS_APPROVE, is_approve);
        editor.commit();
    }

    /**
     * Get stored session data
     * */
    public HashMap<String, String> getUserDetails(){
        // Builds a fresh map on each call from what is stored now. A key that was never written is
        // put with a null value rather than left out, so containsKey is true for every listed key.
        HashMap<String, String> user = new HashMap<String, String>();

        // user type
        user.put(KEY_TYPE, pref.getString(KEY_TYPE, null));

        // first name
        user.put(KEY_FIRST_NAME, pref.getString(KEY_FIRST_NAME, null));

        // sur name
        user.put(KEY_SUR_NAME, pref.getString(KEY_SUR_NAME, null));

        // user name
        user.put(KEY_USER_NAME, pref.getString(KEY_USER_NAME, null));

        // email
        user.put(KEY_EMAIL, pref.getString(KEY_EMAIL, null));

        // phone
        user.put(KEY_PHONE, pref.getString(KEY_PHONE, null));

        // user id
        user.put(KEY_USER_ID, pref.getString(KEY_USER_ID, null));

        // fb id
        user.put(KEY_FB_ID, pref.getString(KEY_FB_ID, null));

        // google id
        user.put(KEY_GOOGLE_ID, pref.getString(KEY_GOOGLE_ID, null));

        // image
        user.put(KEY_IMAGE, pref.getString(KEY_IMAGE, null));

        // birthday
        user.put(KEY_BIRTHDAY, pref.getString(KEY_BIRTHDAY, null));

        // gender
        user.put(KEY_GENDER, pref.getString(KEY_GENDER, null));

        // ssn
        user.put(KEY_SSN, pref.getString(KEY_SSN, null));

        // description
        user.put(KEY_DESCRIPTION, pref.getString(KEY_DESCRIPTION, null));

        // languages
        user.put(KEY_LANGUAGES, pref.getString(KEY_LANGUAGES, null));

        // tools
        user.put(KEY_TOOLS, pref.getString(KEY_TOOLS, null));

        // password
        user.put(KEY_PASSWORD, pref.getString(KEY_PASSWORD, null));

        // IsCompleted
        user.put(IS_PROFILE, pref.getString(IS_PROFILE, null));

        // IsApprove
        user.put(IS_APPROVE, pref.getString(IS_APPROVE, null));

        //location
        user.put(KEY_LOCATION, pref.getString(KEY_LOCATION, null));

        //lat
        user.put(KEY_LAT, pref.getString(KEY_LAT, null));

        //lng
        user.put(KEY_LNG, pref.getString(KEY_LNG, null));

        // The map is not kept or written back, so changing it changes nothing stored.
        return user;
    }

    /**
     * Each single getter calls getUserDetails, which reads every key, and then returns one entry.
     * For example, getEmail builds the full map and returns null when no email was stored.
     */
    public String getType(){
        HashMap<String, String> user = getUserDetails();
        return user.get(KEY_TYPE);
    }

    public String getUserId(){
        HashMap<String, String> user = getUserDetails();
        return user.get(KEY_USER_ID);
    }

    /**
     * The Facebook and Google IDs are written only by createLoginSession, since no setter here
     * changes them.
     */
    public String getFBId(){
        HashMap<String, String> user = getUserDetails();
        return user.get(KEY_FB_ID);
    }

    public String getGoogleId(){
        HashMap<String, String> user = getUserDetails();
        return user.get(KEY_GOOGLE_ID);
    }

    public String getEmail(){
        HashMap<String, String> user = getUserDetails();
        return user.get(KEY_EMAIL);
    }

    public String getPhone(){
        HashMap<String, String> user = getUserDetails();
        return user.get(KEY_PHONE);
    }

    public String getFirstName(){
        HashMap<String, String> user = getUserDetails();
        return user.get(KEY_FIRST_NAME);
    }

    public String getSurName(){
        HashMap<String, String> user = getUserDetails();
        return user.get(KEY_SUR_NAME);
    }

    public String getUserName(){
        HashMap<String, String> user = getUserDetails();
        return user.get(KEY_USER_NAME);
    }

    public String getUserImage(){
        HashMap<String, String> user = getUserDetails();
        return user.get(KEY_IMAGE);
    }

    public String getBirthday(){
        HashMap<String, String> user = getUserDetails();
        return user.get(KEY_BIRTHDAY);
    }

    public String getGender(){
        HashMap<String, String> user = getUserDetails();
        return user.get(KEY_GENDER);
    }

    public String getSSN(){
        HashMap<String, String> user = getUserDetails();
        return user.get(KEY_SSN);
    }

    public String getDescription(){
        HashMap<String, String> user = getUserDetails();
        return user.get(KEY_DESCRIPTION);
    }

    public String getLanguages(){
        HashMap<String, String> user = getUserDetails();
        return user.get(KEY_LANGUAGES);
    }

    public String getTools(){
        HashMap<String, String> user = getUserDetails();
        return user.get(KEY_TOOLS);
    }

    /**
     * Returns whatever setPassword stored, or null, because createLoginSession does not write this
     * key.
     */
    public String getPassword(){
        HashMap<String, String> user = getUserDetails();
        return user.get(KEY_PASSWORD);
    }

    /**
     * Returns the string that createLoginSession or setIsProfile stored, or null after logoutUser.
     */
    public String getIsProfile(){
        HashMap<String, String> user = getUserDetails();
        return user.get(IS_PROFILE);
    }

    public String getIsApprove(){
        HashMap<String, String> user = getUserDetails();
        return user.get(IS_APPROVE);
    }

    /**
     * Null until updateLocation has run since the last logoutUser. getLat and getLng follow the
     * same rule.
     */
    public String getLocation(){
        HashMap<String, String> user = getUserDetails();
        return user.get(KEY_LOCATION);
    }

    public String getLat(){
        HashMap<String, String> user = getUserDetails();
        return user.get(KEY_LAT);
    }

    public String getLng(){
        HashMap<String, String> user = getUserDetails();
        return user.get(KEY_LNG);
    }
}
