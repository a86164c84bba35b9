/*
 * Lets a seller edit their general profile and then moves them on to the professional profile
 * screen. The form is filled from SessionManager, the avatar can be replaced by cropping a
 * picture, and picking a country shows or hides the SSN field. Next validates the inputs and
 * copies them into the string fields. A changed phone number must pass Firebase phone
 * verification, by SMS code or instant verification, before register() runs, while an unchanged
 * one goes straight to register(). register() uploads everything as one multipart request and, on
 * a "200" result, writes the same values into both SessionManager and Commons.thisUser.
 */
package com.bravonor.learnme.seller;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.bravonor.learnme.R;
import com.bravonor.learnme.commons.common.Apis;
import com.bravonor.learnme.commons.common.BaseActivity;
import com.bravonor.learnme.commons.common.Commons;
import com.bravonor.learnme.commons.common.SessionManager;
import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.wang.avi.AVLoadingIndicatorView;
import com.ybs.countrypicker.CountryPicker;
import com.ybs.countrypicker.CountryPickerListener;

import in.aabhasjindal.otptextview.OTPListener;
import in.aabhasjindal.otptextview.OtpTextView;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared state flows one way: next() snapshots the inputs into fields, the verification callbacks
 * use phoneNumber, and register() and its response handler read the snapshots.
 */
public class GeneralProfileActivity extends BaseActivity {


    //ui
    ImageView imgAvatar;
    /**
     * next() reads these inputs, trims them and copies the text into the string fields below, so
     * later code works on those copies.
     */
    EditText editFirstName;
    EditText editLastName;
    EditText editUserName;
    EditText editEmail;
    EditText editPhone;
    EditText editDOB;
    EditText editSSN;
    /**
     * Underline shown and hidden together with editSSN whenever the SSN field's visibility
     * changes.
     */
    private View bottom_bar_ssn;

    TextView tvCountry;
    TextView tvCountryCode;
    AVLoadingIndicatorView progressBar;

    /**
     * Set only in onActivityResult after a successful crop; until then it stays null, and
     * register() sends it as the "photo" part either way.
     */
    File file = null;

    String token;
    SessionManager sessionManager;

    /**
     * Filled by next() on each tap; register() and its response handler read these fields rather
     * than the inputs.
     */
    String firstName = "";
    String lastName = "";
    String userName = "";
    String email = "";
    String phone = "";
    /**
     * Phone stored in the session when the screen opened; next() compares the typed number with it
     * to decide whether verification is needed.
     */
    String oldPhone = "";
    /**
     * Number that is verified, shown in the code dialog, used for resending and uploaded: the
     * prefixed typed number, or oldPhone when unchanged.
     */
    String phoneNumber = "";
    String dob = "";
    String gender = "";
    String ssn = "";
    String country = "";
    String countryCode = "";
    /**
     * Starts as "US" and is replaced by the ISO code of any country picked in the picker.
     */
    String country_iso_code = "US";

    //firebase phone auth
    public PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks;
    /**
     * Saved in onCodeSent and passed back to Firebase when the user asks to resend the code.
     */
    public PhoneAuthProvider.ForceResendingToken resendToken;
    /**
     * Saved in onCodeSent; combined with the typed code to build the credential in onOTPComplete.
     */
    public String phoneVerificationId;
    private FirebaseAuth fbAuth;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_profile);
        setupUI(findViewById(R.id.activity), GeneralProfileActivity.this);

        sessionManager = new SessionManager(GeneralProfileActivity.this);
        progressBar = findViewById(R.id.loading_bar);

        //phone auth
        fbAuth = FirebaseAuth.getInstance();
        // Sets the language Firebase uses for the verification SMS it sends.
        fbAuth.setLanguageCode("en");

        imgAvatar = findViewById(R.id.img_avatar);
        editFirstName = findViewById(R.id.edit_firstname);
        editLastName = findViewById(R.id.edit_lastname);
        editUserName = findViewById(R.id.edit_username);
        editEmail = findViewById(R.id.edit_email);
        editPhone = findViewById(R.id.edit_phone);
        // Tapping the date field hands it to Opendate_picker together with this activity.
        editDOB = findViewById(R.id.eidt_dob);
        editDOB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Opendate_picker(GeneralProfileActivity.this, editDOB);
            }
        });

        editSSN = findViewById(R.id.eidt_ssn);
        bottom_bar_ssn = findViewById(R.id.bottom_bar_ssn);
        tvCountry = findViewById(R.id.tv_country);
        tvCountryCode = findViewById(R.id.tv_country_code);
        LinearLayout linCountry = findViewById(R.id.lin_country);

        linCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CountryPicker picker = CountryPicker.newInstance("Select Country");
                picker.setListener(new CountryPickerListener() {
                    @Override
                    public void onSelectCountry(String name, String iso, String code, int flag) {
                        tvCountry.setText(name);
                        tvCountryCode.setText(code);
                        picker.dismiss();
                        // The picker's flag argument is ignored; only name, dial code and ISO code
                        // are kept.
                        country_iso_code = iso;

                        // SSN is offered only for US; any other country hides it and clears its
                        // text, so next() skips the SSN check and register() sends an empty ssn.
                        if (iso.equals("US")){
                            editSSN.setVisibility(View.VISIBLE);
                            bottom_bar_ssn.setVisibility(View.VISIBLE);

                        }else {
                            editSSN.setVisibility(View.GONE);
                            bottom_bar_ssn.setVisibility(View.GONE);
                            editSSN.setText("");
                        }
                    }
                });
                picker.setStyle(R.style.countrypicker_style, R.style.countrypicker_style);
                picker.show(getSupportFragmentManager(), "Select Country");
            }
        });


        TextView btnNext = findViewById(R.id.btn_next);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });




        //update profile picture
        ImageView btnPicture = findViewById(R.id.img_avatar);
        // Same view as imgAvatar, since both come from R.id.img_avatar; the cropper's result comes
        // back through onActivityResult.
        btnPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CropImage.activity()
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .start(GeneralProfileActivity.this);
            }
        });


        ImageView imgBack = findViewById(R.id.back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // Runs after every view lookup because it writes into those views.
        initSet();
    }

    private void initSet() {
        // The placeholder avatar shows while the stored image loads.
        Glide.with(GeneralProfileActivity.this).load(sessionManager.getUserImage())
                .placeholder(R.drawable.avatar).into(imgAvatar);
        editFirstName.setText(sessionManager.getFirstName());
        editLastName.setText(sessionManager.getSurName());
        editUserName.setText(sessionManager.getUserName());
        editEmail.setText(sessionManager.getEmail());

        editDOB.setText(sessionManager.getBirthday());


        // With no stored SSN the field starts hidden, so it is not required unless the user later
        // picks the US.
        if(sessionManager.getSSN().equals("")){
            editSSN.setVisibility(View.GONE);
            bottom_bar_ssn.setVisibility(View.GONE);
        }else {
            editSSN.setText(sessionManager.getSSN());
        }
        editPhone.setText(sessionManager.getPhone());
        // Remembered so next() can tell whether the user changed the number.
        oldPhone =  sessionManager.getPhone();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only crop results are handled here; every result still reaches super afterwards.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            if (resultCode == RESULT_OK) {

                Uri resultUri = result.getUri();
                // The crop's URI path becomes the file uploaded as the photo; the preview updates
                // at once, before any upload.
                file = new File(resultUri.getPath());
                imgAvatar.setImageURI(resultUri);

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                // A cancelled crop is neither of these codes, so it leaves file and the preview
                // unchanged.
                showToast("Cropping failed: " + error.getMessage());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Checks run in a fixed order and only the first failure gets an error, so the user sees one
     * message per tap.
     */
    public void next(){
        firstName = editFirstName.getText().toString().trim();
        lastName= editLastName.getText().toString().trim();
        userName= editUserName.getText().toString().trim();
        email = editEmail.getText().toString().trim();
        phone = editPhone.getText().toString().trim();
        dob = editDOB.getText().toString().trim();
        ssn = editSSN.getText().toString().trim();

        if(firstName.length() == 0){
            editFirstName.setError("Enter your First name.");
        }else if(lastName.length() == 0){
            editLastName.setError("Enter your Family name.");
        }else if(userName.length() == 0){
            editUserName.setError("Enter your User name.");
        }else if(email.length() == 0){
            editEmail.setError("Enter your email");
        }else if(phone.length() == 0){
            editPhone.setError("Enter your phone number");
        }else if(dob.length() == 0 ){
            editDOB.setError("Enter your DOB");
        }else if(editSSN.getVisibility() == View.VISIBLE && ssn.length() == 0){
            editSSN.setError("Enter your SSN");
        }
        else if(!validateEmail(email)){
            editEmail.setError("Invalid email");
        }else{
            // Example: with tvCountryCode showing "+1" and "2025550123" typed, phoneNumber becomes
            // "+12025550123" and Firebase verification starts.
            if(!phone.equals(oldPhone)) {
                // a number typed with its country code, as the stored one is shown, keeps it
                phoneNumber = phone.startsWith("+") ? phone : tvCountryCode.getText().toString() + phone;
                // The format check runs on the typed text, before any country code is added.
                if (!isValidMobile(phone)) {
                    editPhone.setError("Invalid phone number");
                    return;
                }
                Send_Number_tofirebase(phoneNumber);
            }else {

                // An unchanged number is uploaded as stored, with no verification step.
                phoneNumber = oldPhone;
                register();
            }
        }

    }

    /**
     * Builds fresh callbacks, then asks Firebase to verify the number with a 60-second timeout
     * tied to this activity.
     */
    public void Send_Number_tofirebase(String phonenumber){

        // Must run first, because verifyPhoneNumber receives the verificationCallbacks field that
        // this call replaces.
        setUpVerificatonCallbacks();
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phonenumber, 60, TimeUnit.SECONDS, GeneralProfileActivity.this, verificationCallbacks);

    }

    public void setUpVerificatonCallbacks(){

        // Shown here and hidden in each callback, so it covers the wait for Firebase.
        progressBar.setVisibility(View.VISIBLE);

        verificationCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                progressBar.setVisibility(View.GONE);
                signInWithPhoneAuthCredential(credential);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                progressBar.setVisibility(View.GONE);
                Log.d("responce", e.toString());
                Log.d("responce", e.getMessage());

                // Invalid requests, an exceeded SMS quota and all other failures each get their
                // own message.
                if (e instanceof FirebaseAuthInvalidCredentialsException) {

                    showToast("Invalid request");
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    // The SMS quota for the project has been exceeded
                    showToast("SMS quota exceeded");
                } else {
                    showToast(e.getMessage());
                }
            }

            @Override
            public void onCodeSent(String phoneverificationId,
                                   PhoneAuthProvider.ForceResendingToken token) {
                // The request is over once a code is sent; the dialog below then waits for the
                // user.
                progressBar.setVisibility(View.GONE);

                phoneVerificationId = phoneverificationId;
                resendToken = token;

                View dialogContentview =  LayoutInflater.from(GeneralProfileActivity.this).inflate(R.layout.alert_phone_code,null,false);
                final AlertDialog  pinDialog = new AlertDialog.Builder(GeneralProfileActivity.this).create();


                pinDialog.setView(dialogContentview);
                // Not cancellable, so it closes only through the close button or a completed code.
                pinDialog.setCancelable(false);
                pinDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                //send to txt
                TextView sendtotxt = dialogContentview.findViewById(R.id.sendtotxt);
                sendtotxt.setText("Send to ( "+phoneNumber+" )");

                OtpTextView otpTextView = dialogContentview.findViewById(R.id.otp_view);
                otpTextView.setOtpListener(new OTPListener() {
                    @Override
                    public void onInteractionListener() {
                    }
                    @Override
                    public void onOTPComplete(String otp) {
                        // The spinner shows again for the sign-in that the full code triggers.
                        progressBar.setVisibility(View.VISIBLE);
                        pinDialog.dismiss();
                        signInWithPhoneAuthCredential(PhoneAuthProvider.getCredential(phoneVerificationId, otp));
                    }
                });

                //resend code
                View btnResend = dialogContentview.findViewById(R.id.btn_resend);
                btnResend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rebuilds the callbacks and passes the saved resendToken so Firebase
                        // sends a new SMS; its onCodeSent opens a new dialog.
                        setUpVerificatonCallbacks();
                        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                                phoneNumber, 60, TimeUnit.SECONDS, GeneralProfileActivity.this, verificationCallbacks, resendToken);

                    }
                });

                View imvClose = dialogContentview.findViewById(R.id.imv_close);
                imvClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closing drops the verification; nothing is saved until the user taps
                        // Next again.
                        pinDialog.dismiss();
                    }
                });

                pinDialog.show();

            }
        };

    }

    public void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        // The listener is bound to this activity; a successful sign-in is the only route from a
        // changed phone number to register().
        fbAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {

                        progressBar.setVisibility(View.GONE);

                        if (task.isSuccessful()) {
                            register();

                        } else {
                            // A wrong SMS code gets its own message; other sign-in failures show
                            // Firebase's text.
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                showToast("Invalid verification code");
                            } else {
                                showToast(task.getException().getMessage());
                            }
                        }
                    }
                });
    }



    /**
     * Sends the snapshot taken by next() together with the session's user id; gender is uploaded
     * as held in its field.
     */
    public void register() {
        progressBar.setVisibility(View.VISIBLE);
        AndroidNetworking.upload(Apis.editProfile).addMultipartFile("photo",file)
                .addMultipartParameter("id", sessionManager.getUserId())
                .addMultipartParameter("first_name", firstName)
                .addMultipartParameter("last_name", lastName)
                .addMultipartParameter("user_name", userName)
                .addMultipartParameter("email", email)
                .addMultipartParameter("phone", phoneNumber)
                .addMultipartParameter("dob", dob)
                .addMultipartParameter("gender", gender)
                .addMultipartParameter("ssn", ssn)
                .setTag(this)
                .setPriority(Priority.MEDIUM)
                .build()
                .setUploadProgressListener(new UploadProgressListener() {
                    // Upload progress is received but not shown.
                    @Override
                    public void onProgress(long bytesUploaded, long totalBytes) {
                    }
                }).getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject result) {

                progressBar.setVisibility(View.GONE);

                try {
                    // Only a "200" result_code counts as success; any other code shows the network
                    // toast and changes nothing locally.
                    if(result.getString("result_code").equals("200")){

                        // Read before any value is saved, so a response without "picture" throws
                        // into the catch below and nothing is stored.
                        String picture = result.getString("picture");
                        // Each value goes to both SessionManager, which keeps it for later
                        // sessions, and Commons.thisUser, the in-memory user.
                        sessionManager.setFirstName(firstName);
                        Commons.thisUser.setFirst_name(firstName);

                        sessionManager.setSurName(lastName);
                        Commons.thisUser.setLast_name(lastName);

                        sessionManager.setUserName(userName);
                        Commons.thisUser.setUser_name(userName);

                        sessionManager.setEmail(email);
                        Commons.thisUser.setEmail(email);

                        sessionManager.setBirthday(dob);
                        Commons.thisUser.setDob(dob);

                        sessionManager.setSSN(ssn);
                        Commons.thisUser.setSsn(ssn);

                        sessionManager.setPhone(phoneNumber);
                        Commons.thisUser.setPhone(phoneNumber);


                        // An empty picture in the response keeps the stored image unchanged.
                        if(!picture.equals("")){

                            sessionManager.setUserPicture(picture);
                            Commons.thisUser.setPicture(picture);
                        }
                        // This activity is not finished, so going back from the next screen
                        // returns here.
                        startActivity(new Intent(GeneralProfileActivity.this, ProfessonalProfileActivity.class));
                    }else{
                        showToast("Network issue!");
                    }

                } catch (JSONException e) {
                    // A malformed response is treated like a network error: it is logged, then the
                    // same toast is shown.
                    e.printStackTrace();
                    showToast("Network issue!");
                }
            }
            @Override
            public void onError(ANError error) {
                // A request failure hides the spinner and shows the same toast, leaving stored
                // values untouched.
                progressBar.setVisibility(View.GONE);
                showToast("Network issue!");
            }
        });
    }



}
