/*
 * Signs a user in with email and password and sends them to the right first screen. The click
 * handler checks the fields locally before onSignin posts them, together with any user type
 * already stored in the session. On result_code "200" the returned profile is saved both in
 * SessionManager, which keeps it across launches, and in the in-memory Commons.thisUser that other
 * screens read. Sellers whose is_profile is "0" go to WelcomeProfile, other sellers go to
 * HomeSellerActivity, and every other type goes to HomeActivity.
 */
package com.bravonor.learnme.commons.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.bravonor.learnme.R;
import com.bravonor.learnme.buyer.HomeActivity;
import com.bravonor.learnme.commons.common.Apis;
import com.bravonor.learnme.commons.common.BaseActivity;
import com.bravonor.learnme.commons.common.Commons;
import com.bravonor.learnme.commons.common.SessionManager;
import com.bravonor.learnme.seller.HomeSellerActivity;
import com.bravonor.learnme.seller.WelcomeProfile;
import com.wang.avi.AVLoadingIndicatorView;

import org.json.JSONException;
import org.json.JSONObject;

public class SigninActivity extends BaseActivity {

    AVLoadingIndicatorView progressBar;
    EditText editEmail, editPassword;
    /**
     * Created in onCreate before any click, so onSignin can read the stored type and save the new
     * session.
     */
    SessionManager sessionManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin);
        setupUI(findViewById(R.id.activity), this);

        sessionManager = new SessionManager(this);
        progressBar = findViewById(R.id.loading_bar);
        editEmail = findViewById(R.id.edit_email);
        editPassword = findViewById(R.id.edit_password);

        findViewById(R.id.btn_signin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = editEmail.getText().toString().trim();
                String password = editPassword.getText().toString().trim();
                // The email is checked before the password, so only one field error shows at a
                // time.
                if (email.length() == 0 || !validateEmail(email)) {
                    editEmail.setError("Enter a valid email");
                    return;
                }
                if (password.length() == 0) {
                    editPassword.setError("Enter your password");
                    return;
                }
                onSignin(email, password);
            }
        });
        findViewById(R.id.tv_forgot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SigninActivity.this, ForgotActivity.class);
                startActivity(intent);
            }
        });
    }

    public void onSignin(String email, String password) {
        progressBar.setVisibility(View.VISIBLE);
        // Sends the stored type, or an empty string when none is stored.
        AndroidNetworking.post(Apis.signin)
                .addBodyParameter("email", email)
                .addBodyParameter("password", password)
                .addBodyParameter("type", sessionManager.getType() == null ? "" : sessionManager.getType())
                .setTag(this)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressBar.setVisibility(View.GONE);
                        try {
                            if (response.getString("result_code").equals("200")) {
                                // Read once and used for the session, for Commons.thisUser and for
                                // routing.
                                String type = response.getString("type");
                                // Every argument is read before the call, so a missing key throws
                                // before anything is saved and the catch shows "Network issue!".
                                sessionManager.createLoginSession(response.getString("first_name"), response.getString("last_name"),
                                        response.getString("user_name"), response.getString("email"), response.getString("phone"),
                                        response.getString("id"), "", "", response.getString("picture"), response.getString("dob"),
                                        response.getString("gender"), response.getString("ssn"), response.getString("is_profile"),
                                        response.getString("is_approve"));
                                // The type is saved separately, after the rest of the session.
                                sessionManager.setType(type);

                                // Other screens read these values from Commons, such as the id and
                                // user name used by the chat and the type used by the refund
                                // screen.
                                Commons.thisUser.setId(response.getString("id"));
                                Commons.thisUser.setFirst_name(response.getString("first_name"));
                                Commons.thisUser.setLast_name(response.getString("last_name"));
                                Commons.thisUser.setUser_name(response.getString("user_name"));
                                Commons.thisUser.setEmail(response.getString("email"));
                                Commons.thisUser.setPhone(response.getString("phone"));
                                Commons.thisUser.setPicture(response.getString("picture"));
                                Commons.thisUser.setDob(response.getString("dob"));
                                Commons.thisUser.setSsn(response.getString("ssn"));
                                Commons.thisUser.setType(type);

                                Intent intent;
                                if (type.equals("seller")) {
                                    // Only the string "0" sends a seller to WelcomeProfile; any
                                    // other value counts as a finished profile.
                                    if (response.getString("is_profile").equals("0")) {
                                        intent = new Intent(SigninActivity.this, WelcomeProfile.class);
                                    } else {
                                        intent = new Intent(SigninActivity.this, HomeSellerActivity.class);
                                    }
                                } else {
                                    intent = new Intent(SigninActivity.this, HomeActivity.class);
                                }
                                startActivity(intent);
                                // Finished, so back does not return to the sign-in form.
                                finish();
                            } else {
                                // On any other result code the server's message is shown and the
                                // form stays open.
                                showToast(response.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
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
}
