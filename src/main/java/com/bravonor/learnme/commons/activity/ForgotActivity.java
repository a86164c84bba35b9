/*
 * Resets a forgotten password in four steps. First the server is asked whether the phone is
 * registered, then Firebase phone auth sends an SMS code. The typed code, or automatic
 * verification, signs the user in to Firebase, and the resulting ID token is sent with the new
 * password to the reset endpoint. The steps share state through fields: phone holds the normalized
 * number, phoneVerificationId is set by onCodeSent and needed by the OTP view, and idToken is set
 * after sign-in and read by changePassword. The submit button starts the sequence again, so
 * tapping it after it reads "Resend" checks the number again and requests a fresh code.
 */
package com.bravonor.learnme.commons.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.bravonor.learnme.R;
import com.bravonor.learnme.commons.common.Apis;
import com.bravonor.learnme.commons.common.BaseActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.wang.avi.AVLoadingIndicatorView;

import in.aabhasjindal.otptextview.OTPListener;
import in.aabhasjindal.otptextview.OtpTextView;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotActivity extends BaseActivity {

    AVLoadingIndicatorView progressBar;
    EditText editPhone;

    /**
     * The normalized number from the last submit, used by the server check, the SMS request and
     * the reset request.
     */
    String phone = "";
    /**
     * Stays null until Firebase reports that the code was sent. OTP completion will not proceed
     * while it is null.
     */
    public String phoneVerificationId;
    /**
     * The Firebase ID token of the user signed in by phone, sent as id_token along with the new
     * password.
     */
    String idToken;
    /**
     * Stored by onCodeSent together with phoneVerificationId.
     */
    public PhoneAuthProvider.ForceResendingToken resendToken;
    /**
     * Rebuilt by setUpVerificatonCallbacks right before each verifyPhoneNumber call, which
     * receives it.
     */
    public PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks;

    private FirebaseAuth fbAuth;

    private OtpTextView otpTextView;
    ImageView otpImageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot);

        setupUI(findViewById(R.id.activity), this);
        progressBar = findViewById(R.id.loading_bar);
        fbAuth = FirebaseAuth.getInstance();
        // Sets the language Firebase uses for the verification SMS it sends.
        fbAuth.setLanguageCode("en");
        editPhone = findViewById(R.id.edit_phone);
        TextView btnSubmit = findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phone = editPhone.getText().toString().trim();
                if (phone.length() == 0) {
                    editPhone.setError("Enter your phone");
                    return;
                }
                // A number without '+' anywhere is treated as national and gets "+1" in front. For
                // example, "5550100" becomes "+15550100", while "+445550100" is kept as typed.
                if (!phone.contains("+")) {
                    phone = "+1" + phone;
                }
                onForgot(phone);



            }
        });
        ImageView imvBack = findViewById(R.id.back);
        imvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        otpImageView = findViewById(R.id.imv_otp);
        otpTextView = findViewById(R.id.otp_view);
        otpTextView.setOtpListener(new OTPListener() {
            @Override
            public void onInteractionListener() {
            }

            @Override
            public void onOTPComplete(String otp) {
                // Guards against a code typed before onCodeSent has stored a verification id.
                if (phoneVerificationId == null) {
                    showToast("Wait for the verification code");
                    return;
                }
                progressBar.setVisibility(View.VISIBLE);
                // Combines the stored verification id with the typed code into a credential.
                // Sign-in then goes through the same path as automatic verification.
                signInWithPhoneAuthCredential(PhoneAuthProvider.getCredential(phoneVerificationId, otp));

            }
        });
    }

    /**
     * Asks the server whether the phone is registered. Only result_code "200" starts the SMS flow,
     * and any other code shows a toast and stops.
     */
    public void onForgot(String phone) {
        progressBar.setVisibility(View.VISIBLE);
        AndroidNetworking.post(Apis.forgot)
                .addBodyParameter("phone", phone)
                .setTag(this)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressBar.setVisibility(View.GONE);
                        try {
                            Log.e("response", response.toString());
                            if (response.getString("result_code").equals("200")) {
                                // On success the OTP area appears and the submit button is
                                // relabelled "Resend".
                                otpImageView.setVisibility(View.VISIBLE);
                                TextView btnSubmit = findViewById(R.id.btn_submit);
                                btnSubmit.setText("Resend");
                                // The callbacks must be built before verifyPhoneNumber because
                                // that call reads the field. The setup also shows the loading bar
                                // again, and whichever callback fires first hides it.
                                setUpVerificatonCallbacks();
                                // Uses a 60-second timeout bound to this activity. Firebase then
                                // calls onCodeSent, onVerificationCompleted or
                                // onVerificationFailed on the callbacks built just above.
                                PhoneAuthProvider.getInstance().verifyPhoneNumber(
                                        phone,
                                        60,
                                        TimeUnit.SECONDS,
                                        ForgotActivity.this,
                                        verificationCallbacks);


                            } else {
                                showToast("Phone number not exist");
                            }
                        } catch (JSONException e) {
                            // A response without result_code is only printed, so the screen stays
                            // as it was with no toast.
                            e.printStackTrace();

                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        progressBar.setVisibility(View.GONE);
                        showToast("Network issue.");
                    }
                });
    }

    /**
     * Creates the callbacks that link Firebase's SMS verification to this screen: they store the
     * id needed for typed codes, sign in directly on automatic verification, and turn failures
     * into toasts.
     */
    public void setUpVerificatonCallbacks() {
        progressBar.setVisibility(View.VISIBLE);
        verificationCallbacks =
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onVerificationCompleted(
                            PhoneAuthCredential credential) {
                        progressBar.setVisibility(View.GONE);
                        // Firebase verified the number without a typed code, so sign-in starts at
                        // once and the OTP view is not needed.
                        signInWithPhoneAuthCredential(credential);
                    }

                    @Override
                    public void onVerificationFailed(FirebaseException e) {
                        progressBar.setVisibility(View.GONE);
                        Log.d("responce", e.toString());
                        Log.d("responce", e.getMessage());
                        if (e instanceof FirebaseAuthInvalidCredentialsException) {
                            // Invalid request
                            showToast("Invalid request");
                        } else if (e instanceof FirebaseTooManyRequestsException) {
                            // The SMS quota for the project has been exceeded
                            showToast("SMS quota exceeded");
                        } else {
                            // Failures other than the two types above show Firebase's own message.
                            showToast(e.getMessage());
                        }
                    }

                    @Override
                    public void onCodeSent(String verificationId,
                                           PhoneAuthProvider.ForceResendingToken token) {
                        progressBar.setVisibility(View.GONE);
                        // The SMS verification code has been sent to the provided phone number, we
                        // now need to ask the user to enter the code and then construct a credential
                        // by combining the code with a verification ID.

                        phoneVerificationId = verificationId;
                        resendToken = token;
                    }
                };

    }

    /**
     * Signs in with a credential from either the OTP view or automatic verification. On success it
     * fetches the user's ID token, where false means a cached token is returned unless it has
     * expired, and then opens the password dialog.
     */
    public void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        fbAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        // The bar is hidden for both outcomes, before any token request starts.
                        progressBar.setVisibility(View.GONE);
                        if (task.isSuccessful()) {
                            // Sign in succeeded: its ID token proves the phone to the server; let the user set a new password
                            task.getResult().getUser().getIdToken(false).addOnSuccessListener(ForgotActivity.this, new OnSuccessListener<GetTokenResult>() {
                                @Override
                                public void onSuccess(GetTokenResult result) {
                                    // Stored before changePassword runs, so the reset request can
                                    // include it.
                                    idToken = result.getToken();
                                    changePassword();
                                }
                            });
                        } else {
                            // Sign in failed
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                // The verification code entered was invalid
                                showToast("Invalid verification code");
                            } else {
                                showToast(task.getException().getMessage());
                            }
                        }
                    }
                });
    }

    /**
     * Opens a password dialog that back or an outside tap cannot close. Both fields are trimmed,
     * must be non-empty and must match. For example, "abc " and "abc" pass, while "abc" and "abd"
     * get the "Confirm your password" toast. The dialog is opened only from a successful token
     * fetch.
     */
    public void changePassword() {
        View passwordView = LayoutInflater.from(this).inflate(R.layout.alert_password_forgot_confirm, null, false);
        final AlertDialog pinDialog = new AlertDialog.Builder(this).create();
        pinDialog.setView(passwordView);
        pinDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pinDialog.setCancelable(false);
        EditText tvNewPasswrod = passwordView.findViewById(R.id.edit_new_password);
        EditText tvConfirmPasswrod = passwordView.findViewById(R.id.edit_confirm_password);
        passwordView.findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = tvNewPasswrod.getText().toString().trim();
                String confirmPassword = tvConfirmPasswrod.getText().toString().trim();
                if (password.equals("") || confirmPassword.equals("")) {
                    showToast("Enter your password");
                } else if (!password.equals(confirmPassword)) {
                    showToast("Confirm your password");
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    // Sends the phone, new password and ID token. Only result_code "200" closes
                    // the dialog and the screen. Any other code, a missing key or a request error
                    // shows a toast and leaves the dialog open, so the user can try again.
                    AndroidNetworking.post(Apis.resetPassword)
                            .addBodyParameter("phone", phone)
                            .addBodyParameter("password", password)
                            .addBodyParameter("id_token", idToken)

                            .setTag(this)
                            .setPriority(Priority.MEDIUM)
                            .build()
                            .getAsJSONObject(new JSONObjectRequestListener() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    progressBar.setVisibility(View.GONE);
                                    try {
                                        if (response.getString("result_code").equals("200")) {
                                            showToast("Updated your password!");
                                            pinDialog.dismiss();
                                            finish();

                                        } else {
                                            showToast("Network issue.");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        showToast("Network issue.");

                                    }

                                }

                                @Override
                                public void onError(ANError anError) {
                                    progressBar.setVisibility(View.GONE);
                                    showToast("Network issue.");
                                }
                            });
                }

            }
        });
        passwordView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog. idToken stays set, but only a new successful
                // sign-in opens the dialog again.
                pinDialog.dismiss();
            }
        });
        pinDialog.show();


    }


}
