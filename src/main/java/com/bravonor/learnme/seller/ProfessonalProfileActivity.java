/*
 * Lets a seller edit a professional profile: description, languages, tools, hours for each
 * weekday, priced services by category and banking details. onCreate wires the views, loads the
 * category tree for the drop-down and fetches the stored profile. The profile reply fills the text
 * fields, the seven day strings and the shared Commons.thisSeller.serviceModels list behind the
 * expandable list. Adding or removing a service edits that list at once and sends a request
 * without waiting for its reply. Submit validates the inputs, turns each open day's label into two
 * timestamps on this week's date, and posts them with the device time zone id.
 */
package com.bravonor.learnme.seller;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.asksira.dropdownview.DropDownView;
import com.asksira.dropdownview.OnDropDownSelectionListener;
import com.bravonor.learnme.R;
import com.bravonor.learnme.commons.activity.SettingsActivity;
import com.bravonor.learnme.commons.activity.SigninActivity;
import com.bravonor.learnme.commons.adapter.CustomExpandableListAdapterRemove;
import com.bravonor.learnme.commons.common.Apis;
import com.bravonor.learnme.commons.common.BaseActivity;
import com.bravonor.learnme.commons.common.Commons;
import com.bravonor.learnme.commons.common.SessionManager;
import com.bravonor.learnme.commons.model.CategoryModel;
import com.bravonor.learnme.commons.model.ServiceModel;
import com.bravonor.learnme.commons.model.TimePriceModel;
import com.bravonor.learnme.commons.utils.CustomDatepickerNew;
import com.google.gson.Gson;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most screen state lives in plain fields shared by the listeners below. Commons.thisSeller is
 * shared with other screens: its service list is rebuilt from the server here, edited by the add
 * and remove handlers, and read by the list adapter and the preview screen.
 */
public class ProfessonalProfileActivity extends BaseActivity {

    ExpandableListView expandableListView;
    DropDownView dropDownView;

    /**
     * Mirror des, languages and tools. They are filled from the profile reply and read back by
     * submit and by the preview button.
     */
    EditText edtDes, edtLanguages, edtTools;
    AVLoadingIndicatorView progressBar;

    /**
     * The banking section and its title are hidden in onCreate when the session holds no SSN.
     */
    private LinearLayout banking_information;
    private TextView banking_information_title;

    ExpandableListAdapter expandableListAdapter;

    /**
     * Banking details. They are filled by the last entry of the profile's payment_info and by the
     * banking dialog, which writes them before validating. uploadPayment sends them as they stand.
     */
    String firstName, lastName, accountNumber, routingNumber, accountType;

    SessionManager sessionManager;

    /**
     * Gate checked by submit. It becomes true when the profile reply has at least one payment_info
     * entry, when the session SSN is empty, or when uploadPayment gets result 200. Nothing in this
     * class sets it back to false.
     */
    boolean paymentInputState = false;

    /**
     * Set only by getCategoryList. It tells the drop-down listener whether the list shows
     * top-level categories or one category's subcategories, with a Back entry at position 0.
     */
    private boolean in_subcategories = false;

    /**
     * Text last loaded from the server or read by submit. The edit fields themselves hold the live
     * values.
     */
    String des = "", languages="", tools="";
    /**
     * Each day holds either "Closed" or a display label "start ~ end" in hour form, such as "9 AM
     * ~ 7 PM". These defaults stand until the profile reply arrives. The picker, the open/closed
     * icons and the profile reply write them; submit and the preview button read them.
     */
    String mon="9 AM ~ 7 PM", tue="9 AM ~ 7 PM", wed="9 AM ~ 7 PM", thr="9 AM ~ 7 PM", fri="9 AM ~ 7 PM", sat="9 AM ~ 7 PM", sun="9 AM ~ 7 PM";

    /**
     * Empty until a subcategory title is chosen in the drop-down. The add-service button refuses
     * to work while it is empty.
     */
    String selectedCategory = "";

    /**
     * Height of one collapsed group in pixels, used by setHeight. It is copied from
     * Commons.height, or measured once and cached there.
     */
    int height;

    /**
     * Device time zone id captured in onCreate and posted with the profile on submit.
     */
    String timeZoneID = "";

    /**
     * Layout params of the expandable list. They are assigned only inside setHeight's layout
     * callback; the expand and collapse listeners then add to or subtract from their height.
     */
    ViewGroup.LayoutParams params;

    /**
     * Builds the screen. Views and listeners are wired first, then the category load and the
     * profile fetch start; their replies fill the drop-down, the fields and the service list.
     * Last, the banking section is hidden when the session has no SSN.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_professonal_profile);

        // The device's default zone id is stored for the submit request. The two log calls that
        // follow only print values and change no state.
        TimeZone tz = TimeZone.getDefault();
        Log.d("TimeZone========>", "TimeZone   "+tz.getDisplayName(false, TimeZone.SHORT)+" Timezon id :: " +tz.getID());

        Log.d("TimezoneTime====>",getTimebyTimeZone("Pacific/Tongatapu"));

        timeZoneID = tz.getID();

        setupUI(findViewById(R.id.activity), this);

        sessionManager = new SessionManager(this);

        progressBar = findViewById(R.id.loading_bar);
        edtDes = findViewById(R.id.edit_des);
        edtLanguages = findViewById(R.id.edit_language);
        edtTools = findViewById(R.id.edit_tools);
        dropDownView = findViewById(R.id.dropdownview);
        banking_information = findViewById(R.id.banking_information);
        banking_information_title = findViewById(R.id.banking_information_title);

        expandableListView = findViewById(R.id.expandableListView);

        // The list gets an explicit height from setHeight, so it does not grow by itself when a
        // group opens. Opening a group adds one row height per price of that service. For example,
        // Commons.height 120 and a service with 3 prices adds 360 px.
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                params.height += Commons.height * Commons.thisSeller.serviceModels.get(groupPosition).timePriceModels.size();
                expandableListView.setLayoutParams(params);
            }
        });
        // Subtracts exactly what expanding the same group added, so an expand followed by a
        // collapse returns the list to its collapsed height.
        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {
                params.height -= Commons.height * Commons.thisSeller.serviceModels.get(groupPosition).timePriceModels.size();
                expandableListView.setLayoutParams(params);
            }
        });
        // The packed id tells whether the press hit a price row or a service header. A price row
        // goes to childRemove and a header to groupRemove. Returning true marks the long press as
        // handled.
        expandableListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                    childRemove(ExpandableListView.getPackedPositionGroup(id), ExpandableListView.getPackedPositionChild(id));
                }

                if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                    groupRemove(ExpandableListView.getPackedPositionGroup(id));
                }

                return true;
            }
        });


        // Order matters. initDropDownList starts the category request, and initServiceView wires
        // the add button. initAvailableTime attaches the day toggles before the profile reply can
        // switch any day to its closed state.
        initDropDownList();
        initServiceView();

        initAvailableTime();

        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Opens a confirmation dialog first. Only its OK button opens the banking form through
        // inputCardInfo.
        findViewById(R.id.tv_add_payment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View confirmDialogView = LayoutInflater.from(ProfessonalProfileActivity.this).inflate(R.layout.alert_confirm_payment, null, false);
                final AlertDialog pinDialog = new AlertDialog.Builder(ProfessonalProfileActivity.this).create();
                pinDialog.setView(confirmDialogView);
                // A transparent window background leaves only the inflated layout's own
                // background showing.
                pinDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                confirmDialogView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        inputCardInfo();
                        pinDialog.dismiss();
                    }
                });
                pinDialog.show();
            }
        });

        findViewById(R.id.tv_preview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Preview reads the shared seller model, so the current fields are copied into it
                // first, the text as it is being edited.
                Commons.thisSeller.setDescription(edtDes.getText().toString().trim());
                Commons.thisSeller.setLanguages(edtLanguages.getText().toString().trim());
                Commons.thisSeller.setTools(edtTools.getText().toString().trim());

                // Copies the display labels, such as "9 AM ~ 7 PM" or "Closed", not the timestamps
                // that submit sends.
                Commons.thisSeller.availableTimeModel.setMon(mon);
                Commons.thisSeller.availableTimeModel.setTue(tue);
                Commons.thisSeller.availableTimeModel.setWed(wed);
                Commons.thisSeller.availableTimeModel.setThr(thr);
                Commons.thisSeller.availableTimeModel.setFri(fri);
                Commons.thisSeller.availableTimeModel.setSat(sat);
                Commons.thisSeller.availableTimeModel.setSun(sun);

                startActivity(new Intent(ProfessonalProfileActivity.this, PreviewActivity.class));
            }
        });

        // Opens the portfolio screen. Nothing from this screen is saved first.
        findViewById(R.id.tv_add_portofolio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ProfessonalProfileActivity.this, PortofolioActivity.class));
            }
        });

        // The reply replaces the default day strings and the service list, and may open the
        // payment gate.
        getProfessionalProfile();

        // With no SSN in the session the banking section is hidden and the payment gate is opened
        // right away, so submit will not ask for banking information.
        if (sessionManager.getSSN().equals("")) {
            banking_information.setVisibility(View.GONE);
            banking_information_title.setVisibility(View.GONE);
            paymentInputState = true;
        }
    }

    /**
     * Confirms, then deletes a whole service. The dialog cannot be cancelled by the back key or an
     * outside tap, so only its two buttons close it.
     */
    public void groupRemove(final int groupPosition){
        View confirmDialogView = LayoutInflater.from(this).inflate(R.layout.alert_confirm_delete_category, null, false);
        final AlertDialog pinDialog = new AlertDialog.Builder(this).create();
        pinDialog.setView(confirmDialogView);
        pinDialog.setCancelable(false);
        confirmDialogView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The id is read before the local entry is removed, because the same index points
                // to a different service after the removal. An empty item asks for the whole
                // service, while childRemove sends a single price key instead.
                removeService(Commons.thisSeller.serviceModels.get(groupPosition).getId(), "");

                Commons.thisSeller.serviceModels.remove(groupPosition);
                // A fresh adapter is built over the changed shared list instead of updating the
                // old one. setHeight then resizes the list to the new number of services.
                expandableListAdapter = new CustomExpandableListAdapterRemove(ProfessonalProfileActivity.this, Commons.thisSeller);
                expandableListView.setAdapter(expandableListAdapter);

                setHeight();

                pinDialog.dismiss();
            }
        });
        confirmDialogView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pinDialog.dismiss();
            }
        });
        pinDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pinDialog.show();
    }

    /**
     * Confirms, then deletes one price row. When that row is the service's only price, the whole
     * service is removed locally and on the server, so no header is left without children.
     */
    public void childRemove(final int groupPosition, final int childPosition){
        View confirmDialogView = LayoutInflater.from(this).inflate(R.layout.alert_confirm_delete_item, null, false);
        final AlertDialog pinDialog = new AlertDialog.Builder(this).create();
        pinDialog.setView(confirmDialogView);
        pinDialog.setCancelable(false);
        confirmDialogView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if (Commons.thisSeller.serviceModels.get(groupPosition).timePriceModels.size() == 1) {
                    removeService(Commons.thisSeller.serviceModels.get(groupPosition).getId(), "");
                    Commons.thisSeller.serviceModels.remove(groupPosition);
                }
                else {
                    // The item names the price by its duration: removing the 45-minute price sends
                    // "t_45". The same id is used for both kinds of removal.
                    removeService(Commons.thisSeller.serviceModels.get(groupPosition).getId(), "t_" + Commons.thisSeller.serviceModels.get(groupPosition).timePriceModels.get(childPosition).getTime());
                    Commons.thisSeller.serviceModels.get(groupPosition).timePriceModels.remove(childPosition);
                }

                // The list is rebuilt and resized the same way in both branches. Groups that were
                // open are shown closed again by the new adapter, and setHeight sizes for closed
                // groups.
                expandableListAdapter = new CustomExpandableListAdapterRemove(ProfessonalProfileActivity.this, Commons.thisSeller);
                expandableListView.setAdapter(expandableListAdapter);

                setHeight();

                pinDialog.dismiss();
            }
        });
        confirmDialogView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pinDialog.dismiss();
            }
        });
        pinDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pinDialog.show();
    }

    /**
     * Fetches the stored profile for the session user. Any result_code other than "200" only hides
     * the progress bar, so the screen keeps its defaults.
     */
    public void getProfessionalProfile() {
        progressBar.setVisibility(View.VISIBLE);
        AndroidNetworking.post(Apis.getProfessionalProfile)
                .addBodyParameter("user_id", sessionManager.getUserId())
                .setTag(this)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressBar.setVisibility(View.GONE);
                        try {
                            String result = response.getString("result_code");
                            if (result.equals("200")) {
                                // Both the fields and the edit boxes are updated, so preview and
                                // submit agree with what is shown.
                                des = response.getString("description");
                                languages = response.getString("languages");


                                tools = response.getString("tools");

                                edtDes.setText(des);
                                edtLanguages.setText(languages);
                                edtTools.setText(tools);

                                // Rating arrives as a string and is parsed to float. The count is
                                // stored as received.
                                Commons.thisSeller.setRating(Float.parseFloat(response.getString("rating")));
                                Commons.thisSeller.setCount(response.getString("count"));


                                // Each entry overwrites the five banking fields, so the last entry
                                // wins. Any entry at all opens the payment gate; an empty array
                                // leaves the fields as they were.
                                JSONArray jarray = response.getJSONArray("payment_info");
                                for(int j=0; j< jarray.length();j++){
                                    JSONObject jitem = jarray.getJSONObject(j);
                                    firstName = jitem.getString("first_name");
                                    lastName = jitem.getString("last_name");
                                    accountNumber = jitem.getString("account_number");
                                    routingNumber = jitem.getString("routing_number");
                                    accountType = jitem.getString("account_type");
                                    paymentInputState = true;
                                }

                                // Each day arrives as "Closed" or as two numbers joined by " ~ ",
                                // which are parsed as longs and formatted into hour labels. An end
                                // time that formats with minutes as "11:59 PM" is shown as "12
                                // AM". This is the reverse of submit, which sends a "12 AM" end as
                                // that date's 11:59 PM. With several entries the last one wins.
                                jarray = response.getJSONArray("availabletime_info");
                                for (int j = 0; j < jarray.length(); j++) {
                                    JSONObject jsonObject = jarray.getJSONObject(j);
                                    mon = jsonObject.getString("mon");
                                    tue = jsonObject.getString("tue");
                                    wed = jsonObject.getString("wed");
                                    thr = jsonObject.getString("thr");
                                    fri = jsonObject.getString("fri");
                                    sat = jsonObject.getString("sat");
                                    sun = jsonObject.getString("sun");


                                    // An open day only gets its label text. Its views keep their
                                    // current visibility, so a day already toggled to closed on
                                    // screen keeps showing the closed state.
                                    if (!mon.equals("Closed")) {
                                        String[] time = mon.split(" ~ ");
                                        if (getTimeMinString(Long.parseLong(time[1])).equals("11:59 PM")) {
                                            mon = getTimeString(Long.parseLong(time[0])) + " ~ " + "12 AM";
                                        }
                                        else {
                                            mon = getTimeString(Long.parseLong(time[0])) + " ~ " + getTimeString(Long.parseLong(time[1]));
                                        }

                                        ((TextView) findViewById(R.id.tv_monday_open)).setText(mon);
                                    }
                                    else {
                                        // Shows the same state the close icon produces. The day
                                        // string already holds "Closed" from the reply.
                                        findViewById(R.id.tv_monday_close).setVisibility(View.VISIBLE);
                                        findViewById(R.id.tv_monday_open).setVisibility(View.GONE);
                                        findViewById(R.id.imv_check_mon).setVisibility(View.VISIBLE);
                                        findViewById(R.id.imv_close_mon).setVisibility(View.GONE);
                                    }

                                    // Same conversion for Tuesday. This day's icon ids use the
                                    // spelling "thues".
                                    if (!tue.equals("Closed")) {
                                        String[] time = tue.split(" ~ ");
                                        if (getTimeMinString(Long.parseLong(time[1])).equals("11:59 PM")) {
                                            tue = getTimeString(Long.parseLong(time[0])) + " ~ " + "12 AM";
                                        }
                                        else {
                                            tue = getTimeString(Long.parseLong(time[0])) + " ~ " + getTimeString(Long.parseLong(time[1]));
                                        }

                                        ((TextView) findViewById(R.id.tv_tuesday_open)).setText(tue);
                                    }
                                    else {
                                        findViewById(R.id.tv_tuesday_close).setVisibility(View.VISIBLE);
                                        findViewById(R.id.tv_tuesday_open).setVisibility(View.GONE);
                                        findViewById(R.id.imv_check_thues).setVisibility(View.VISIBLE);
                                        findViewById(R.id.imv_close_thues).setVisibility(View.GONE);
                                    }

                                    if (!wed.equals("Closed")) {
                                        String[] time = wed.split(" ~ ");
                                        if (getTimeMinString(Long.parseLong(time[1])).equals("11:59 PM")) {
                                            wed = getTimeString(Long.parseLong(time[0])) + " ~ " + "12 AM";
                                        }
                                        else {
                                            wed = getTimeString(Long.parseLong(time[0])) + " ~ " + getTimeString(Long.parseLong(time[1]));
                                        }

                                        ((TextView) findViewById(R.id.tv_wednesday_open)).setText(wed);
                                    }
                                    else {
                                        findViewById(R.id.tv_wednesday_close).setVisibility(View.VISIBLE);
                                        findViewById(R.id.tv_wednesday_open).setVisibility(View.GONE);
                                        findViewById(R.id.imv_check_wed).setVisibility(View.VISIBLE);
                                        findViewById(R.id.imv_close_wed).setVisibility(View.GONE);
                                    }

                                    if (!thr.equals("Closed")) {
                                        String[] time = thr.split(" ~ ");
                                        if (getTimeMinString(Long.parseLong(time[1])).equals("11:59 PM")) {
                                            thr = getTimeString(Long.parseLong(time[0])) + " ~ " + "12 AM";
                                        }
                                        else {
                                            thr = getTimeString(Long.parseLong(time[0])) + " ~ " + getTimeString(Long.parseLong(time[1]));
                                        }

                                        ((TextView) findViewById(R.id.tv_thursday_open)).setText(thr);
                                    }
                                    else {
                                        findViewById(R.id.tv_thursday_close).setVisibility(View.VISIBLE);
                                        findViewById(R.id.tv_thursday_open).setVisibility(View.GONE);
                                        findViewById(R.id.imv_check_thurs).setVisibility(View.VISIBLE);
                                        findViewById(R.id.imv_close_thurs).setVisibility(View.GONE);
                                    }

                                    if (!fri.equals("Closed")) {
                                        String[] time = fri.split(" ~ ");
                                        if (getTimeMinString(Long.parseLong(time[1])).equals("11:59 PM")) {
                                            fri = getTimeString(Long.parseLong(time[0])) + " ~ " + "12 AM";
                                        }
                                        else {
                                            fri = getTimeString(Long.parseLong(time[0])) + " ~ " + getTimeString(Long.parseLong(time[1]));
                                        }

                                        ((TextView) findViewById(R.id.tv_friday_open)).setText(fri);
                                    }
                                    else {
                                        findViewById(R.id.tv_friday_close).setVisibility(View.VISIBLE);
                                        findViewById(R.id.tv_friday_open).setVisibility(View.GONE);
                                        findViewById(R.id.imv_check_fri).setVisibility(View.VISIBLE);
                                        findViewById(R.id.imv_close_fri).setVisibility(View.GONE);
                                    }

                                    if (!sat.equals("Closed")) {
                                        String[] time = sat.split(" ~ ");
                                        if (getTimeMinString(Long.parseLong(time[1])).equals("11:59 PM")) {
                                            sat = getTimeString(Long.parseLong(time[0])) + " ~ " + "12 AM";
                                        }
                                        else {
                                            sat = getTimeString(Long.parseLong(time[0])) + " ~ " + getTimeString(Long.parseLong(time[1]));
                                        }

                                        ((TextView) findViewById(R.id.tv_saturday_open)).setText(sat);
                                    }
                                    else {
                                        findViewById(R.id.tv_saturday_close).setVisibility(View.VISIBLE);
                                        findViewById(R.id.tv_saturday_open).setVisibility(View.GONE);
                                        findViewById(R.id.imv_check_sat).setVisibility(View.VISIBLE);
                                        findViewById(R.id.imv_close_sat).setVisibility(View.GONE);
                                    }

                                    if (!sun.equals("Closed")) {
                                        String[] time = sun.split(" ~ ");
                                        if (getTimeMinString(Long.parseLong(time[1])).equals("11:59 PM")) {
                                            sun = getTimeString(Long.parseLong(time[0])) + " ~ " + "12 AM";
                                        }
                                        else {
                                            sun = getTimeString(Long.parseLong(time[0])) + " ~ " + getTimeString(Long.parseLong(time[1]));
                                        }

                                        ((TextView) findViewById(R.id.tv_sunday_open)).setText(sun);
                                    }
                                    else {
                                        findViewById(R.id.tv_sunday_close).setVisibility(View.VISIBLE);
                                        findViewById(R.id.tv_sunday_open).setVisibility(View.GONE);
                                        findViewById(R.id.imv_check_sun).setVisibility(View.VISIBLE);
                                        findViewById(R.id.imv_close_sun).setVisibility(View.GONE);
                                    }


                                }



                                // The shared list is cleared first so a reload does not duplicate
                                // services. Each non-empty price key becomes a row, in the order
                                // 15, 30, 45, 60, and is also kept in the matching field for a
                                // later re-upload. Example: t_15 "" and t_30 "20" give one row
                                // with time "30" and price "20".
                                Commons.thisSeller.serviceModels.clear();
                                jarray = response.getJSONArray("service_info");
                                for (int i = 0; i < jarray.length(); i++) {
                                    JSONObject item = jarray.getJSONObject(i);

                                    ServiceModel serviceModel = new ServiceModel();
                                    serviceModel.setId(item.getString("id"));
                                    serviceModel.setName(item.getString("name"));

                                    if (!item.getString("t_15").equals("")) {
                                        TimePriceModel timePriceModel = new TimePriceModel();
                                        timePriceModel.setTime("15");
                                        timePriceModel.setPrice(item.getString("t_15"));
                                        serviceModel.timePriceModels.add(timePriceModel);
                                        serviceModel.setT_15(item.getString("t_15"));
                                    }
                                    
                                    if (!item.getString("t_30").equals("")) {
                                        TimePriceModel timePriceModel = new TimePriceModel();
                                        timePriceModel.setTime("30");
                                        timePriceModel.setPrice(item.getString("t_30"));
                                        serviceModel.timePriceModels.add(timePriceModel);
                                        serviceModel.setT_30(item.getString("t_30"));
                                    }
                                    
                                    if (!item.getString("t_45").equals("")) {
                                        TimePriceModel timePriceModel = new TimePriceModel();
                                        timePriceModel.setTime("45");
                                        timePriceModel.setPrice(item.getString("t_45"));
                                        serviceModel.timePriceModels.add(timePriceModel);
                                        serviceModel.setT_45(item.getString("t_45"));
                                    }
                                    
                                    if (!item.getString("t_60").equals("")) {
                                        TimePriceModel timePriceModel = new TimePriceModel();
                                        timePriceModel.setTime("60");
                                        timePriceModel.setPrice(item.getString("t_60"));
                                        serviceModel.timePriceModels.add(timePriceModel);
                                        serviceModel.setT_60(item.getString("t_60"));
                                    }

                                    Commons.thisSeller.serviceModels.add(serviceModel);
                                }
                                // With no services, no adapter is set and setHeight is not called,
                                // so the list keeps whatever it showed before.
                                if (Commons.thisSeller.serviceModels.size() != 0) {
                                    expandableListAdapter = new CustomExpandableListAdapterRemove(ProfessonalProfileActivity.this, Commons.thisSeller);
                                    expandableListView.setAdapter(expandableListAdapter);

                                    setHeight();
                                }
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            showToast("Network issue!");
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        progressBar.setVisibility(View.GONE);
                        showToast("Network issue!");
                    }
                });
    }

    /**
     * Each day has an open label, a closed label, a close icon and a check icon, and shows one
     * label and one icon at a time. The close icon switches the day to closed and sets its string
     * to "Closed". The check icon reopens it, and the open label starts the time picker.
     */
    public void initAvailableTime(){
        final ImageView imvMondayCheck = findViewById(R.id.imv_check_mon);
        final ImageView imvMondayClose = findViewById(R.id.imv_close_mon);
        final ImageView imvTuesdayCheck = findViewById(R.id.imv_check_thues);
        final ImageView imvTuesdayClose = findViewById(R.id.imv_close_thues);
        final ImageView imvWednesdayCheck = findViewById(R.id.imv_check_wed);
        final ImageView imvWednesdayClose = findViewById(R.id.imv_close_wed);
        final ImageView imvThursdayCheck = findViewById(R.id.imv_check_thurs);
        final ImageView imvThursdayClose = findViewById(R.id.imv_close_thurs);
        final ImageView imvFridayCheck = findViewById(R.id.imv_check_fri);

        final TextView tvMondayClose = findViewById(R.id.tv_monday_close);
        final TextView tvTuesdayOpen = findViewById(R.id.tv_tuesday_open);
        final TextView tvTuesdayClose = findViewById(R.id.tv_tuesday_close);
        final TextView tvWednesdayOpen = findViewById(R.id.tv_wednesday_open);
        final TextView tvWednesdayClose = findViewById(R.id.tv_wednesday_close);
        final TextView tvThursdayOpen = findViewById(R.id.tv_thursday_open);
        final TextView tvThursdayClose = findViewById(R.id.tv_thursday_close);
        final TextView tvFridayOpen = findViewById(R.id.tv_friday_open);
        final TextView tvFridayClose = findViewById(R.id.tv_friday_close);
        final TextView tvSaturdayOpen = findViewById(R.id.tv_saturday_open);
        final TextView tvSaturdayClose = findViewById(R.id.tv_saturday_close);
        final TextView tvSundayOpen = findViewById(R.id.tv_sunday_open);
        final TextView tvSundayClose = findViewById(R.id.tv_sunday_close);
        final TextView tvMondayOpen = findViewById(R.id.tv_monday_open);

        final ImageView imvSundayClose = findViewById(R.id.imv_close_sun);
        final ImageView imvSundayCheck = findViewById(R.id.imv_check_sun);
        final ImageView imvSaturdayClose = findViewById(R.id.imv_close_sat);
        final ImageView imvSaturdayCheck = findViewById(R.id.imv_check_sat);
        final ImageView imvFridayClose = findViewById(R.id.imv_close_fri);
        // Hides itself and shows the check icon, so the same tap cannot close the day twice.
        View.OnClickListener mondayClose = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvMondayClose.setVisibility(View.VISIBLE);
                tvMondayOpen.setVisibility(View.GONE);
                imvMondayCheck.setVisibility(View.VISIBLE);
                imvMondayClose.setVisibility(View.GONE);
                mon = "Closed";
            }
        };
        imvMondayClose.setOnClickListener(mondayClose);
        View.OnClickListener tuesdayClose = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvTuesdayClose.setVisibility(View.VISIBLE);
                tvTuesdayOpen.setVisibility(View.GONE);
                imvTuesdayCheck.setVisibility(View.VISIBLE);
                imvTuesdayClose.setVisibility(View.GONE);
                tue = "Closed";
            }
        };
        imvTuesdayClose.setOnClickListener(tuesdayClose);
        imvWednesdayClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvWednesdayClose.setVisibility(View.VISIBLE);
                tvWednesdayOpen.setVisibility(View.GONE);
                imvWednesdayCheck.setVisibility(View.VISIBLE);
                imvWednesdayClose.setVisibility(View.GONE);
                wed = "Closed";
            }
        });
        imvThursdayClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvThursdayClose.setVisibility(View.VISIBLE);
                tvThursdayOpen.setVisibility(View.GONE);
                imvThursdayCheck.setVisibility(View.VISIBLE);
                imvThursdayClose.setVisibility(View.GONE);
                thr = "Closed";
            }
        });
        imvFridayClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvFridayClose.setVisibility(View.VISIBLE);
                tvFridayOpen.setVisibility(View.GONE);
                imvFridayCheck.setVisibility(View.VISIBLE);
                imvFridayClose.setVisibility(View.GONE);
                fri = "Closed";
            }
        });
        imvSaturdayClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvSaturdayClose.setVisibility(View.VISIBLE);
                tvSaturdayOpen.setVisibility(View.GONE);
                imvSaturdayCheck.setVisibility(View.VISIBLE);
                imvSaturdayClose.setVisibility(View.GONE);
                sat = "Closed";
            }
        });
        imvSundayClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvSundayClose.setVisibility(View.VISIBLE);
                tvSundayOpen.setVisibility(View.GONE);
                imvSundayCheck.setVisibility(View.VISIBLE);
                imvSundayClose.setVisibility(View.GONE);
                sun = "Closed";
            }
        });

        // Reopening takes the day string from the open label's current text, so hours picked
        // before a close come back unchanged.
        imvMondayCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvMondayClose.setVisibility(View.GONE);
                tvMondayOpen.setVisibility(View.VISIBLE);
                imvMondayClose.setVisibility(View.VISIBLE);
                imvMondayCheck.setVisibility(View.GONE);
                mon = tvMondayOpen.getText().toString();
            }
        });
        imvTuesdayCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvTuesdayClose.setVisibility(View.GONE);
                tvTuesdayOpen.setVisibility(View.VISIBLE);
                imvTuesdayClose.setVisibility(View.VISIBLE);
                imvTuesdayCheck.setVisibility(View.GONE);
                tue = tvTuesdayOpen.getText().toString();
            }
        });
        imvWednesdayCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvWednesdayClose.setVisibility(View.GONE);
                tvWednesdayOpen.setVisibility(View.VISIBLE);
                imvWednesdayClose.setVisibility(View.VISIBLE);
                imvWednesdayCheck.setVisibility(View.GONE);
                wed = tvWednesdayOpen.getText().toString();
            }
        });
        imvThursdayCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvThursdayClose.setVisibility(View.GONE);
                tvThursdayOpen.setVisibility(View.VISIBLE);
                imvThursdayClose.setVisibility(View.VISIBLE);
                imvThursdayCheck.setVisibility(View.GONE);
                thr = tvThursdayOpen.getText().toString();
            }
        });
        imvFridayCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvFridayClose.setVisibility(View.GONE);
                tvFridayOpen.setVisibility(View.VISIBLE);
                imvFridayClose.setVisibility(View.VISIBLE);
                imvFridayCheck.setVisibility(View.GONE);
                fri = tvFridayOpen.getText().toString();
            }
        });
        imvSaturdayCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvSaturdayClose.setVisibility(View.GONE);
                tvSaturdayOpen.setVisibility(View.VISIBLE);
                imvSaturdayClose.setVisibility(View.VISIBLE);
                imvSaturdayCheck.setVisibility(View.GONE);
                sat = tvSaturdayOpen.getText().toString();
            }
        });
        imvSundayCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvSundayClose.setVisibility(View.GONE);
                tvSundayOpen.setVisibility(View.VISIBLE);
                imvSundayClose.setVisibility(View.VISIBLE);
                imvSundayCheck.setVisibility(View.GONE);
                sun = tvSundayOpen.getText().toString();
            }
        });


        // Every open label passes itself to showDatePicker, which uses the label's id to decide
        // which day string to update.
        tvMondayOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker((TextView) view);
            }
        });

        tvTuesdayOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker((TextView) view);
            }
        });

        tvWednesdayOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker((TextView) view);
            }
        });

        tvThursdayOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker((TextView) view);
            }
        });

        tvFridayOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker((TextView) view);
            }
        });

        tvSaturdayOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker((TextView) view);
            }
        });

        tvSundayOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker((TextView) view);
            }
        });

    }

    /**
     * Shows an hour-range picker. The picked range arrives as "start-end" and is split on "-". An
     * end that is not after the start is rejected, except an end of "12 AM", which stands for
     * midnight. For example, "10 PM-12 AM" is accepted and "7 PM-9 AM" is refused. A refusal shows
     * a toast and opens the picker again for the same label.
     */
    public void showDatePicker(final TextView textView) {
        Log.d("Picker", textView.getText().toString());
        // Built with the application context and shown on this activity. The builder preselects
        // the current hour, formatted with "h aa" in US locale, for example "3 PM".
        CustomDatepickerNew datePickerNew = new CustomDatepickerNew.Builder(getApplicationContext(), new CustomDatepickerNew.OnDatePickedListener() {
            @Override
            public void onDatePickCompleted(int startHourIndex, int startAmPmIndex, String dateDesc) {
                String[] date =dateDesc.split("-");


                String time = date[0] + " ~ " + date[1];

                if (getTimeTimestamp(date[0]) >= getTimeTimestamp(date[1]) && !date[1].equals("12 AM")) {
                    showToast("Invalid time");
                    showDatePicker(textView);
                }
                else {
                    // The label shows "start ~ end" with spaces, the same form the profile reply
                    // produces and submit splits on.
                    textView.setText(time);

                    // Maps the label's view id to its day field. An id not listed changes only the
                    // label text.
                    switch (textView.getId()) {
                        case R.id.tv_friday_open:
                            fri = time;
                            break;
                        case R.id.tv_monday_open:
                            mon = time;
                            break;
                        case R.id.tv_saturday_open:
                            sat = time;
                            break;
                        case R.id.tv_sunday_open:
                            sun = time;
                            break;
                        case R.id.tv_thursday_open:
                            thr = time;
                            break;
                        case R.id.tv_tuesday_open:
                            tue = time;
                            break;
                        case R.id.tv_wednesday_open:
                            wed = time;
                            break;
                    }
                }
            }
        }).textConfirm("CONFIRM")
                .textCancel("CANCEL")
                .btnTextSize(16) // 按钮文字大小
                .viewTextSize(25) // 选择器 item文字大小
                .colorCancel(Color.parseColor("#999999"))// 取消按钮颜色
                .colorConfirm(Color.parseColor("#333333"))// 确定按钮颜色
                .minYear(Integer.parseInt(getYearString(getCurrentTimeStamp()))) // 最小时间
                .maxYear(Integer.parseInt(getNextYearString())) // 最大时间
                .showDayMonthYear(false) // 是否显示月日
                .dateChose(new SimpleDateFormat("h aa", Locale.US).format(new Date())) // 日期选择
                .build();
        datePickerNew.showPopWin(ProfessonalProfileActivity.this);
    }

    /**
     * Fills a two-level drop-down once categories are loaded. Picking a top-level category swaps
     * in its subcategories and re-expands. In the subcategory list, Back at position 0 returns to
     * the top level; any other entry becomes selectedCategory and the view collapses. Only
     * subcategory titles can be selected.
     */
    public void initDropDownList() {
        loadCategories(new Runnable() {
            // Always holds the list currently shown, so a position from the listener indexes the
            // entry the user saw.
            private List<String> list;
            @Override
            public void run() {
                list = getCategoryList(-1);
                dropDownView.setDropDownListItem(list);
                dropDownView.setOnSelectionListener(new OnDropDownSelectionListener() {
                    @Override
                    public void onItemSelected(final DropDownView view, int position) {
                        // Expands the view again, delayed by its animation duration, so the new
                        // items open after the selection's animation.
                        Runnable scrollToFirst = new Runnable() {
                            @Override
                            public void run() {
                                view.expand(true);
                            }
                        };
                        if (in_subcategories) {
                            if(position == 0) {
                                new Handler().postDelayed(scrollToFirst, view.getAnimationDuration());
                                list = getCategoryList(-1);
                                dropDownView.setDropDownListItem(list);
                                // Going back also resets the filter text to "Filter".
                                dropDownView.getFilterTextView().setText("Filter");
                            } else {
                                dropDownView.collapse(true);
                                selectedCategory = list.get(position);
                            }
                        } else {
                            new Handler().postDelayed(scrollToFirst, view.getAnimationDuration());
                            list = getCategoryList(position);
                            dropDownView.setDropDownListItem(list);
                        }
                    }
                });
            }
        });

    }

    /**
     * Builds the entries for the drop-down and records which level they belong to. Index -1 gives
     * the top-level titles. Any other index gives "← Back" followed by that category's subcategory
     * titles. For example, index 2 gives Back plus the subcategories of Commons.categories[2], so
     * position 1 is the first subcategory.
     */
    private List<String> getCategoryList(int index) {
        List<String> list = new ArrayList<>();
        if (index == -1) {
            in_subcategories = false;
            for (CategoryModel categoryModel : Commons.categories) {
                list.add(categoryModel.getTitle());
            }
        } else {
            // Set before the list is built, so the next selection takes the subcategory branch of
            // the listener.
            in_subcategories = true;
            list.add("\u2190 Back");
            for (CategoryModel categoryModel : Commons.categories[index].getSubcategories()) {
                list.add(categoryModel.getTitle());
            }
        }
        return list;
    }

    /**
     * Replaces Commons.categories with the server's tree through Gson, then runs the callback on
     * the UI thread. On an error or a non-200 result only the progress bar is hidden, and the
     * callback never runs, so the drop-down stays unfilled.
     */
    private void loadCategories(final Runnable runnable) {

        progressBar.setVisibility(View.VISIBLE);
        AndroidNetworking.get(Apis.getCategories)
                .setTag(this)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressBar.setVisibility(View.GONE);
                        try {
                            String result = response.getString("result_code");
                            if (result.equals("200")) {
                                Commons.categories = new Gson().fromJson(response.getJSONArray("categories").toString(), CategoryModel[].class);
                                runOnUiThread(runnable);
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            Log.d("BookingActivity-Catch=>", "Network issue Catch!");
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        progressBar.setVisibility(View.GONE);
                    }
                });

    }

    /**
     * Fills the drop-down from a fixed list of 33 titles without any server call. Selecting an
     * entry collapses the view and takes the title at that position as the category.
     */
    public void initDropDownList_() {
        final String[] items = {
                "Barber Specialist",
                "Beautician Specialist",
                "Nails Specialist",
                "Eyebrow Specialist",
                "Makeup Specialist",
                "Tutoring Services",
                "ASMR",
                "Mukbang",
                "Personal Assistant",
                "Legal Services",
                "Public Figure",
                "Yoga Instructor",
                "Medical Services",
                "Dental Services",
                "Personal Trainer",
                "Veternarian",
                "Pet Groomer",
                "Pet Trainer",
                "Nutritionist",
                "Culinary Assistance",
                "Tour Guide",
                "Accounting",
                "Auto Services",
                "Event Planning",
                "Dance Instructor",
                "Video Game Instructor",
                "Comedy Services",
                "Interior Design",
                "Security Virtual Patrol",
                "Shoe Repair Assistance",
                "DIY Expert",
                "Music Lessons",
                "Fashion Designer"
        };

        List<String> list = new ArrayList<>();
        // The bound 33 equals the number of titles in items, so every title is copied.
        for (int i = 0; i < 33; i++) {
            list.add(items[i]);
        }

        dropDownView.setDropDownListItem(list);

        dropDownView.setOnSelectionListener(new OnDropDownSelectionListener() {
            @Override
            public void onItemSelected(final DropDownView view, int position) {
                dropDownView.collapse(true);

                selectedCategory = items[position];
            }
        });


    }

    /**
     * Wires the add button. It reads four optional prices for 15, 30, 45 and 60 minutes, checks
     * them, replaces any service with the same category name, refreshes the list and uploads the
     * service.
     */
    public void initServiceView() {
        TextView btnAdd = findViewById(R.id.btn_add);
        EditText tv15 = findViewById(R.id.tv_15);
        EditText tv30 = findViewById(R.id.tv_30);
        EditText tv45 = findViewById(R.id.tv_45);
        EditText tv60 = findViewById(R.id.tv_60);

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String min15 = tv15.getText().toString().trim();
                String min30 = tv30.getText().toString().trim();
                String min45 = tv45.getText().toString().trim();
                String min60 = tv60.getText().toString().trim();

                // A category is required before any price is checked.
                if (selectedCategory.equals("")) {
                    showToast("Please input your category");
                    return;
                }

                // A blank price is allowed; an entered one must parse to at least 10. Example: 15
                // blank and 30 "8" stops here with the minimum-amount message.
                if (!min15.equals("") && Float.parseFloat(min15) < 10) {
                    showToast("Minimum amount must be at least $10");
                    return;
                }
                if (!min30.equals("") && Float.parseFloat(min30) < 10) {
                    showToast("Minimum amount must be at least $10");
                    return;
                }
                if (!min45.equals("") && Float.parseFloat(min45) < 10) {
                    showToast("Minimum amount must be at least $10");
                    return;
                }
                // The negated form also refuses a NaN entry, which a plain less-than check would
                // let pass.
                if (!min60.equals("") && !(Float.parseFloat(min60) >= 10)) {
                    showToast("Minimum amount must be at least $10");
                    return;
                }

                // At least one of the four prices must be entered. This runs after the minimum
                // checks, so a low price is reported first.
                if (min15.equals("") && min30.equals("") && min45.equals("") && min60.equals("")) {
                    showToast("Please input your category prices.");
                    return;
                }

                // Removes the first service with the same name and stops. The new one is appended
                // at the end, so re-adding a category moves it to the bottom of the list.
                for (int i= 0; i< Commons.thisSeller.serviceModels.size(); i++) {
                    if (Commons.thisSeller.serviceModels.get(i).getName().equals(selectedCategory)) {
                        Commons.thisSeller.serviceModels.remove(i);
                        break;
                    }
                }
                // The new model gets no id here. uploadService writes the server id into it when
                // the upload succeeds.
                ServiceModel serviceModel = new ServiceModel();
                serviceModel.setName(selectedCategory);

                if (!min15.equals("")) {
                    TimePriceModel timePriceModel = new TimePriceModel();
                    timePriceModel.setTime("15");
                    timePriceModel.setPrice(min15);
                    serviceModel.timePriceModels.add(timePriceModel);
                    serviceModel.setT_15(min15);
                }

                if (!min30.equals("")) {
                    TimePriceModel timePriceModel = new TimePriceModel();
                    timePriceModel.setTime("30");
                    timePriceModel.setPrice(min30);
                    serviceModel.timePriceModels.add(timePriceModel);
                    serviceModel.setT_30(min30);
                }

                if (!min45.equals("")) {
                    TimePriceModel timePriceModel = new TimePriceModel();
                    timePriceModel.setTime("45");
                    timePriceModel.setPrice(min45);
                    serviceModel.timePriceModels.add(timePriceModel);
                    serviceModel.setT_45(min45);
                }

                if (!min60.equals("")) {
                    TimePriceModel timePriceModel = new TimePriceModel();
                    timePriceModel.setTime("60");
                    timePriceModel.setPrice(min60);
                    serviceModel.timePriceModels.add(timePriceModel);
                    serviceModel.setT_60(min60);
                }

                // The local list changes before the server replies. A failed upload leaves the
                // service shown on screen.
                Commons.thisSeller.serviceModels.add(serviceModel);


                expandableListAdapter = new CustomExpandableListAdapterRemove(ProfessonalProfileActivity.this, Commons.thisSeller);
                expandableListView.setAdapter(expandableListAdapter);

                setHeight();

                // Sends the prices the model holds for all four durations.
                uploadService(sessionManager.getUserId(), serviceModel.getName(), serviceModel.getT_15(), serviceModel.getT_30(), serviceModel.getT_45(), serviceModel.getT_60());
            }
        });
    }

    /**
     * Resizes the list on the next layout pass. It uses the cached Commons.height or measures the
     * list once and caches the value, then sets the list height to that value times the number of
     * services. Example: 150 px and 2 services give 300 px, enough for every header with no inner
     * scrolling.
     */
    public void setHeight(){
        ViewTreeObserver vto = expandableListView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    // The listener is removed before doing any work, so each setHeight call
                    // resizes the list only once. Versions below Jelly Bean use the older method
                    // name.
                    expandableListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    expandableListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                expandableListView.getMeasuredWidth();

                // Once cached, the row height is reused for every later resize, on this screen and
                // any other that reads Commons.height.
                if (Commons.height != 0) {
                    height = Commons.height;
                }
                else {
                    // The first measurement is taken only when there is at least one service.
                    // Otherwise height keeps its previous value, which is 0 when nothing has been
                    // measured yet.
                    if (Commons.thisSeller.serviceModels.size() != 0) {
                        height = expandableListView.getMeasuredHeight();
                        Commons.height = height;
                    }
                }

                Log.d("ExpandableView======>", Commons.height + " : " + expandableListView.getMeasuredHeight());

                // The params are fetched anew each time and kept in the field, so the expand and
                // collapse listeners adjust the same object that was last applied.
                params = expandableListView.getLayoutParams();
                params.height = height*Commons.thisSeller.serviceModels.size();
                expandableListView.setLayoutParams(params);

            }
        });
    }

    /**
     * Posts one service's name and four prices for the user. On result 200 it writes the returned
     * id into every local service with that name; the add handler's replacement step keeps names
     * unique.
     */
    public void uploadService(String user_id, String c_name, String t_15, String t_30, String t_45, String t_60) {

        Log.d("parmas===0=>", c_name);

        Log.d("parmas===1=>", user_id);

        AndroidNetworking.post(Apis.uploadService)
                .addBodyParameter("user_id", user_id)
                .addBodyParameter("name", c_name)
                .addBodyParameter("t_15", t_15)
                .addBodyParameter("t_30", t_30)
                .addBodyParameter("t_45", t_45)
                .addBodyParameter("t_60", t_60)
                .setTag(this)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressBar.setVisibility(View.GONE);
                        try {
                            String result = response.getString("result_code");
                            if (result.equals("200")) {
                                showToast("Uploaded");
                                // the new service's id, so that it can be removed before the profile is reloaded
                                for (ServiceModel serviceModel : Commons.thisSeller.serviceModels) {
                                    if (serviceModel.getName().equals(c_name)) serviceModel.setId(response.getString("id"));
                                }
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            showToast("Network issue!");
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        progressBar.setVisibility(View.GONE);
                        showToast("Network issue!");
                    }
                });
    }

    /**
     * Asks the server to remove a service, or one price of it when item is set. The caller has
     * already changed the local list, so a failed request only shows a toast.
     */
    public void removeService(String id, String item) {
        progressBar.setVisibility(View.VISIBLE);
        AndroidNetworking.post(Apis.removeService)
                .addBodyParameter("id", id)
                .addBodyParameter("item", item)
                .setTag(this)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressBar.setVisibility(View.GONE);
                        try {
                            String result = response.getString("result_code");
                            if (result.equals("200")) {
                                showToast("removed");
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            showToast("Network issue!");
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        progressBar.setVisibility(View.GONE);
                        showToast("Network issue!");
                    }
                });
    }

    /**
     * Reassigned each time the banking dialog opens. btnSave is a field so its own click listener
     * can shake it.
     */
    EditText editFirstName, editLastName, editAccountNumber, editRoutingNumber, editAccountType;
    Button btnSave;
    /**
     * Shows the banking form, filled with the held values. The dialog cannot be cancelled from
     * outside, so it closes only through the close icon or a valid save.
     */
    public void inputCardInfo() {
        View confirmDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_input_card_info1, null, false);
        final AlertDialog pinDialog = new AlertDialog.Builder(this).create();
        pinDialog.setView(confirmDialogView);
        pinDialog.setCancelable(false);
        pinDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        editFirstName = confirmDialogView.findViewById(R.id.edit_firstname);
        editLastName = confirmDialogView.findViewById(R.id.edit_lastname);
        editAccountNumber = confirmDialogView.findViewById(R.id.edtAccountNumber);
        editRoutingNumber = confirmDialogView.findViewById(R.id.edtRoutingNumber);
        editAccountType = confirmDialogView.findViewById(R.id.edtAccountType);

        editFirstName.setText(firstName);
        editLastName.setText(lastName);
        editAccountNumber.setText(accountNumber);
        editRoutingNumber.setText(routingNumber);
        editAccountType.setText(accountType);

        confirmDialogView.findViewById(R.id.imv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pinDialog.dismiss();
            }
        });

        btnSave = confirmDialogView.findViewById(R.id.btnSave);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The held fields are overwritten before validation, so a refused save still
                // changes what the form shows next time.
                firstName = editFirstName.getText().toString().trim();
                lastName = editLastName.getText().toString().trim();
                accountNumber = editAccountNumber.getText().toString().trim();
                routingNumber = editRoutingNumber.getText().toString().trim();
                accountType = editAccountType.getText().toString().trim();

                // First name, last name, account number and routing number are required; account
                // type may be blank. The form closes before the upload, and the payment gate opens
                // only when the upload returns 200.
                if (!firstName.equals("") && !lastName.equals("") && !accountNumber.equals("") && !routingNumber.equals("")) {
                    pinDialog.dismiss();
                    uploadPayment();
                }
                else {
                    btnSave.startAnimation(AnimationUtils.loadAnimation(ProfessonalProfileActivity.this, R.anim.shake_error));
                }
            }
        });

        pinDialog.show();
    }

    /**
     * Posts the held banking fields for the session user. Only a 200 result opens the submit gate.
     */
    public void uploadPayment() {
        progressBar.setVisibility(View.VISIBLE);

        AndroidNetworking.post(Apis.uploadPayment)
                .addBodyParameter("user_id", sessionManager.getUserId())
                .addBodyParameter("first_name", firstName)
                .addBodyParameter("last_name", lastName)
                .addBodyParameter("account_number", accountNumber)
                .addBodyParameter("routing_number", routingNumber)
                .addBodyParameter("account_type", accountType)
                .setTag(this)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressBar.setVisibility(View.GONE);
                        try {
                            String result = response.getString("result_code");
                            if (result.equals("200")) {
                                paymentInputState = true;
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            showToast("Network issue!");
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        progressBar.setVisibility(View.GONE);
                        showToast("Network issue!");
                    }
                });
    }

    /**
     * Checks, in order, description, languages, at least one service and the payment gate, and
     * stops with a toast at the first failure. It then converts each open day and posts the whole
     * profile.
     */
    public void submit() {
            des = edtDes.getText().toString().trim();
            languages = edtLanguages.getText().toString().trim();
            tools = edtTools.getText().toString().trim();

            if (des.equals("")) {
                showToast("Please input your service description");
                return;
            }

            if (languages.equals("")) {
                showToast("Please input your languages");
                return;
            }

            if (Commons.thisSeller.serviceModels.size() == 0) {
                showToast("Add a Service to Profile Before Submitting");
                return;
            }

            if (!paymentInputState) {
                showToast("Please Confirm Your Banking Information");
                return;
            }

            // Every day is sent as "Closed" unless its day string is open.
            String timeMon="Closed";
            String timeTue="Closed";
            String timeWed="Closed";
            String timeThr="Closed";
            String timeFri="Closed";
            String timeSat="Closed";
            String timeSun="Closed";

            // The offsets that follow take Sunday as 1 and Monday as 2 through Saturday as 7, so
            // each day lands in the Sunday-started week that holds today. Example: on a Wednesday,
            // weekDay 4, Monday is 2 days back, Sunday 3 days back and Saturday 3 days ahead. The
            // largest int product, 6 days in milliseconds (518,400,000), fits in an int.
            int weekDay = getDayOfWeek(getCurrentTimeStamp());

            if (!mon.equals("Closed")) {

                String[] time = mon.split(" ~ ");

                String date = getDateString(getCurrentTimeStamp() - (weekDay - 2) * 24 * 60 * 60 * 1000);

                // An end of "12 AM" means the end of the day. It is sent as 11:59 PM on the same
                // date, with minutes, because midnight on that date would come before the start.
                if (time[1].equals("12 AM")) {
                    timeMon = getTimestamp(date + " " + time[0]) + " ~ " + getTimestampMin(date + " 11:59 PM");
                }
                else {
                    timeMon = getTimestamp(date + " " + time[0]) + " ~ " + getTimestamp(date + " " + time[1]);
                }
            }

            if (!tue.equals("Closed")) {
                String[] time = tue.split(" ~ ");

                String date = getDateString(getCurrentTimeStamp() - (weekDay - 3) * 24 * 60 * 60 * 1000);

                if (time[1].equals("12 AM")) {
                    time[1] = "11:59 PM";
                    timeTue = getTimestamp(date + " " + time[0]) + " ~ " + getTimestampMin(date + " 11:59 PM");
                }
                else {
                    timeTue = getTimestamp(date + " " + time[0]) + " ~ " + getTimestamp(date + " " + time[1]);
                }
            }

            if (!wed.equals("Closed")) {
                String[] time = wed.split(" ~ ");

                String date = getDateString(getCurrentTimeStamp() - (weekDay - 4) * 24 * 60 * 60 * 1000);

                if (time[1].equals("12 AM")) {
                    time[1] = "11:59 PM";
                    timeWed = getTimestamp(date + " " + time[0]) + " ~ " + getTimestampMin(date + " 11:59 PM");
                }
                else {
                    timeWed = getTimestamp(date + " " + time[0]) + " ~ " + getTimestamp(date + " " + time[1]);
                }
            }

            if (!thr.equals("Closed")) {
                String[] time = thr.split(" ~ ");

                String date = getDateString(getCurrentTimeStamp() - (weekDay - 5) * 24 * 60 * 60 * 1000);

                if (time[1].equals("12 AM")) {
                    time[1] = "11:59 PM";
                    timeThr = getTimestamp(date + " " + time[0]) + " ~ " + getTimestampMin(date + " 11:59 PM");
                }
                else {
                    timeThr = getTimestamp(date + " " + time[0]) + " ~ " + getTimestamp(date + " " + time[1]);
                }
            }

            if (!fri.equals("Closed")) {
                String[] time = fri.split(" ~ ");

                String date = getDateString(getCurrentTimeStamp() - (weekDay - 6) * 24 * 60 * 60 * 1000);

                if (time[1].equals("12 AM")) {
                    time[1] = "11:59 PM";
                    timeFri = getTimestamp(date + " " + time[0]) + " ~ " + getTimestampMin(date + " 11:59 PM");
                }
                else {
                    timeFri = getTimestamp(date + " " + time[0]) + " ~ " + getTimestamp(date + " " + time[1]);
                }
            }

            if (!sat.equals("Closed")) {
                String[] time = sat.split(" ~ ");

                String date = getDateString(getCurrentTimeStamp() - (weekDay - 7) * 24 * 60 * 60 * 1000);

                if (time[1].equals("12 AM")) {
                    time[1] = "11:59 PM";
                    timeSat = getTimestamp(date + " " + time[0]) + " ~ " + getTimestampMin(date + " 11:59 PM");
                }
                else {
                    timeSat = getTimestamp(date + " " + time[0]) + " ~ " + getTimestamp(date + " " + time[1]);
                }
            }

            if (!sun.equals("Closed")) {
                String[] time = sun.split(" ~ ");

                String date = getDateString(getCurrentTimeStamp() - (weekDay - 1) * 24 * 60 * 60 * 1000);

                if (time[1].equals("12 AM")) {
                    time[1] = "11:59 PM";
                    timeSun = getTimestamp(date + " " + time[0]) + " ~ " + getTimestampMin(date + " 11:59 PM");
                }
                else {
                    timeSun = getTimestamp(date + " " + time[0]) + " ~ " + getTimestamp(date + " " + time[1]);
                }
            }

            // Each day is sent as "Closed" or as two timestamps joined by " ~ ", the form the
            // profile reply is parsed from, together with the time zone id read in onCreate.
            AndroidNetworking.post(Apis.uploadProfessionalProfile)
                    .addBodyParameter("user_id", sessionManager.getUserId())
                    .addBodyParameter("description", des)
                    .addBodyParameter("languages", languages)
                    .addBodyParameter("tools", tools)
                    .addBodyParameter("mon", timeMon)
                    .addBodyParameter("tue", timeTue)
                    .addBodyParameter("wed", timeWed)
                    .addBodyParameter("thr", timeThr)
                    .addBodyParameter("fri", timeFri)
                    .addBodyParameter("sat", timeSat)
                    .addBodyParameter("sun", timeSun)
                    .addBodyParameter("timezone", timeZoneID)
                    .setTag(this)
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            progressBar.setVisibility(View.GONE);
                            try {
                                String result = response.getString("result_code");
                                if (result.equals("200")) {
                                    // "0" marks the profile as filled in the session and leads to
                                    // the sign-in prompt. Any other value shows a success toast
                                    // and returns to the screen named in Commons.activityName,
                                    // clearing the name so it is used once. Any other name leaves
                                    // this screen open.
                                    String approve = response.getString("approve");
                                    if (approve.equals("0")) {
                                        sessionManager.setIsProfile("1");
                                        confrimApprove();
                                    }
                                    else {
                                        showToast("Your Profile has been successfully updated.");
                                        if (Commons.activityName.equals("SettingActivity")) {
                                            Commons.activityName = "";
                                            Intent intent = new Intent(ProfessonalProfileActivity.this, SettingsActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                            finish();
                                        }
                                        if (Commons.activityName.equals("HomeSellerActivity")) {
                                            Commons.activityName = "";
                                            Intent intent = new Intent(ProfessonalProfileActivity.this, HomeSellerActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                            finish();
                                        }
                                    }
                                }
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                                showToast("Network issue!");
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            progressBar.setVisibility(View.GONE);
                            showToast("Network issue!");
                        }
                    });
    }

    /**
     * Non-cancellable notice. Its OK button starts sign-in as a new task that clears the existing
     * one, then closes this screen.
     */
    public void confrimApprove() {
        View confirmDialogView = LayoutInflater.from(this).inflate(R.layout.alert_confirm_approve, null, false);
        final AlertDialog pinDialog = new AlertDialog.Builder(this).create();
        pinDialog.setView(confirmDialogView);
        pinDialog.setCancelable(false);
        pinDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        confirmDialogView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ProfessonalProfileActivity.this, SigninActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                pinDialog.dismiss();
            }
        });
        pinDialog.show();
    }
}
