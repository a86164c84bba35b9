/*
 * Shows the buyer's home screen: a list of sellers loaded from the server, plus links to bookings,
 * messages and settings. onCreate binds the ListView to SellerAdapter, which reads the shared
 * sellerModels list, then calls getSellers. When the server answers with result_code "200",
 * getSellers refills that list through parseSeller and tells the adapter to redraw. Tapping a row
 * stores the chosen seller in Commons.thisSeller before opening SellerDetailActivity, so that
 * screen reads it from there. Book and Message pass through openSignedIn and open only for a
 * logged-in session, while Settings opens without a check.
 */
package com.bravonor.learnme.buyer;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.bravonor.learnme.R;
import com.bravonor.learnme.commons.activity.BookActivity;
import com.bravonor.learnme.commons.activity.MessageActivity;
import com.bravonor.learnme.commons.activity.SettingsActivity;
import com.bravonor.learnme.commons.common.Apis;
import com.bravonor.learnme.commons.common.BaseActivity;
import com.bravonor.learnme.commons.common.Commons;
import com.bravonor.learnme.commons.common.SessionManager;
import com.bravonor.learnme.commons.model.PortopolioModel;
import com.bravonor.learnme.commons.model.SellerModel;
import com.bravonor.learnme.commons.model.ServiceModel;
import com.bravonor.learnme.commons.model.TimePriceModel;
import com.bumptech.glide.Glide;
import com.wang.avi.AVLoadingIndicatorView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class HomeActivity extends BaseActivity {
    /**
     * Hidden on both the response and the error path of getSellers, so it disappears whatever the
     * outcome.
     */
    AVLoadingIndicatorView progressBar;
    /**
     * One list shared by the row click, the adapter and getSellers; it is cleared and refilled in
     * place, so the adapter keeps reading the same object.
     */
    ArrayList<SellerModel> sellerModels = new ArrayList<>();
    SellerAdapter sellerAdapter = new SellerAdapter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        progressBar = findViewById(R.id.loading_bar);

        ListView listView = findViewById(R.id.lst_seller);
        listView.setAdapter(sellerAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Must be set before startActivity so the detail screen finds the tapped seller in
                // Commons.
                Commons.thisSeller = sellerModels.get(position);
                startActivity(new Intent(HomeActivity.this, SellerDetailActivity.class));
            }
        });
        findViewById(R.id.tv_book).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSignedIn(BookActivity.class);
            }
        });
        findViewById(R.id.tv_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSignedIn(MessageActivity.class);
            }
        });
        findViewById(R.id.tv_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, SettingsActivity.class));
            }
        });
        getSellers();
    }

    /**
     * Opens the given screen only when the session reports a login after checkLogin has run;
     * otherwise nothing is started here.
     */
    public void openSignedIn(Class<?> activity) {
        SessionManager sessionManager = new SessionManager(this);
        sessionManager.checkLogin();
        if (sessionManager.isLoggedIn())
            startActivity(new Intent(this, activity));
    }

    public void getSellers() {
        AndroidNetworking.post(Apis.getSellers)
                .setTag(this)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Hidden before parsing, so the spinner goes away even when the body turns
                        // out to be malformed.
                        progressBar.setVisibility(View.GONE);
                        try {
                            // Any other result_code leaves the current list as it was and shows no
                            // message.
                            if (response.getString("result_code").equals("200")) {
                                // Cleared only after a "200" is confirmed, so a failed request
                                // never empties a list already shown.
                                sellerModels.clear();
                                JSONArray sellers = response.getJSONArray("sellers");
                                // If one seller fails to parse, the JSONException leaves the loop
                                // with only the sellers before it added, and the adapter is not
                                // notified.
                                for (int i = 0; i < sellers.length(); i++)
                                    sellerModels.add(parseSeller(sellers.getJSONObject(i)));
                                sellerAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Reached on a missing or mistyped key anywhere in the body, including
                            // inside parseSeller.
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
     * Builds one SellerModel from a server object. Every key is read with getString, so any
     * missing key throws JSONException to getSellers. The rating arrives as text and is parsed,
     * e.g. "4.5" becomes 4.5f.
     */
    public SellerModel parseSeller(JSONObject data) throws JSONException {
        SellerModel sellerModel = new SellerModel();
        sellerModel.setId(data.getString("id"));
        sellerModel.setUser_name(data.getString("user_name"));
        sellerModel.setPicture(data.getString("picture"));
        sellerModel.setDescription(data.getString("description"));
        sellerModel.setLanguages(data.getString("languages"));
        sellerModel.setTools(data.getString("tools"));
        sellerModel.setRating(Float.parseFloat(data.getString("rating")));
        sellerModel.setCount(data.getString("count"));
        sellerModel.setState(data.getString("state"));
        sellerModel.setTimezone(data.getString("timezone"));
        sellerModel.availableTimeModel.setMon(data.getString("mon"));
        sellerModel.availableTimeModel.setTue(data.getString("tue"));
        sellerModel.availableTimeModel.setWed(data.getString("wed"));
        sellerModel.availableTimeModel.setThr(data.getString("thr"));
        sellerModel.availableTimeModel.setFri(data.getString("fri"));
        sellerModel.availableTimeModel.setSat(data.getString("sat"));
        sellerModel.availableTimeModel.setSun(data.getString("sun"));

        // Each service keeps its four raw duration prices and also gets a list of only the
        // durations that have a price.
        JSONArray services = data.getJSONArray("service_info");
        for (int i = 0; i < services.length(); i++) {
            JSONObject item = services.getJSONObject(i);
            ServiceModel serviceModel = new ServiceModel();
            serviceModel.setId(item.getString("id"));
            serviceModel.setName(item.getString("name"));
            serviceModel.setT_15(item.getString("t_15"));
            serviceModel.setT_30(item.getString("t_30"));
            serviceModel.setT_45(item.getString("t_45"));
            serviceModel.setT_60(item.getString("t_60"));
            // a price row for each duration that has a price, in duration order
            String[] times = {"15", "30", "45", "60"};
            for (String time : times) {
                // An empty string means no price for that length. For example, t_15="10", t_30="",
                // t_45="" and t_60="25" give two rows, (15, "10") and (60, "25").
                if (!item.getString("t_" + time).equals("")) {
                    TimePriceModel timePriceModel = new TimePriceModel();
                    timePriceModel.setTime(time);
                    timePriceModel.setPrice(item.getString("t_" + time));
                    serviceModel.timePriceModels.add(timePriceModel);
                }
            }
            sellerModel.serviceModels.add(serviceModel);
        }

        // The key is spelled exactly as the server sends it.
        JSONArray portofolios = data.getJSONArray("portofolios");
        for (int i = 0; i < portofolios.length(); i++) {
            PortopolioModel portopolioModel = new PortopolioModel();
            portopolioModel.setId(portofolios.getJSONObject(i).getString("id"));
            portopolioModel.setImage(portofolios.getJSONObject(i).getString("image"));
            sellerModel.portopolioModels.add(portopolioModel);
        }
        return sellerModel;
    }

    /**
     * Reads sellerModels directly, so getCount follows the list; the list shows new data only
     * after notifyDataSetChanged.
     */
    class SellerAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return sellerModels.size();
        }

        @Override
        public SellerModel getItem(int position) {
            return sellerModels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused and every field is rewritten below, so no value from an
            // earlier seller is left behind.
            if (convertView == null)
                convertView = LayoutInflater.from(HomeActivity.this).inflate(R.layout.layout_seller, parent, false);
            SellerModel seller = getItem(position);
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(seller.getUser_name());
            // Joins the service names with commas, e.g. "Math" and "Physics" give "Math, Physics".
            // A seller with no services shows an empty line.
            String services = "";
            for (int i = 0; i < seller.serviceModels.size(); i++) {
                services += seller.serviceModels.get(i).getName();
                if (i < seller.serviceModels.size() - 1)
                    services += ", ";
            }
            ((TextView) convertView.findViewById(R.id.tv_categorie)).setText(services);
            ((TextView) convertView.findViewById(R.id.tv_rating)).setText(String.valueOf(seller.getRating()));
            // The avatar drawable shows while the picture loads.
            Glide.with(HomeActivity.this).load(seller.getPicture()).placeholder(R.drawable.avatar)
                    .into((ImageView) convertView.findViewById(R.id.imv_user));
            return convertView;
        }
    }
}
