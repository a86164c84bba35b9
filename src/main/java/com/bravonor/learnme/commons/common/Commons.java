/*
 * Holds mutable state that screens share as public static fields: the signed-in user and seller,
 * loaded categories, the booking and message in progress, seven per-weekday string lists, and
 * scratch values for a service being entered. Nothing here is synchronized.
 */
package com.bravonor.learnme.commons.common;

import com.bravonor.learnme.commons.model.BookingModel;
import com.bravonor.learnme.commons.model.CategoryModel;
import com.bravonor.learnme.commons.model.MessageModel;
import com.bravonor.learnme.commons.model.SellerModel;
import com.bravonor.learnme.commons.model.UserModel;

import java.util.ArrayList;

public class Commons {

    /**
     * Starts as an empty model, not null, so getters on the user can be called before a real user
     * is assigned; MessageAdapter compares sender ids against it.
     */
    public static UserModel thisUser = new UserModel();
    public static SellerModel thisSeller = new SellerModel();
    /**
     * Unlike the model fields, this stays null until an array is assigned.
     */
    public static CategoryModel[] categories;
    public static BookingModel bookingModel = new BookingModel();
    public static MessageModel messageModel = new MessageModel();

    public static ArrayList<String> mons = new ArrayList<>();
    public static ArrayList<String> tues = new ArrayList<>();
    public static ArrayList<String> weds = new ArrayList<>();
    public static ArrayList<String> thrs = new ArrayList<>();
    public static ArrayList<String> fris = new ArrayList<>();
    public static ArrayList<String> sats = new ArrayList<>();
    public static ArrayList<String> suns = new ArrayList<>();

    public static int height = 0;

    public static String serviceName = "";
    public static String serviceTime = "";
    public static String servicePrice = "";

    public static String activityName = "";

    public static int totalMessage = 0;

    public static boolean bImageViewState = false;

    public static boolean preview = false;
}
