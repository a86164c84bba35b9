// Stand-in for Firebase Auth (sign-in service, not reachable here): phone sign-in succeeds only with the code that
// PhoneAuthProvider made for that verification id.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();
    static final Map<String, String> tokens = new ConcurrentHashMap<>();

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public void setLanguageCode(String languageCode) {
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        String code = PhoneAuthProvider.codes.get(credential.verificationId);
        // The task completes at once here; the real one completes later, after the server answers.
        if (code != null && code.equals(credential.smsCode)) {
            FirebaseUser user = new FirebaseUser(PhoneAuthProvider.phones.get(credential.verificationId));
            source.setResult(() -> user);
        } else source.setException(new FirebaseAuthInvalidCredentialsException("The verification code is invalid."));
        return source.getTask();
    }

    // The phone number an ID token was issued for, or null: what a backend learns from Firebase's token check.
    public static String verifiedPhone(String idToken) {
        return idToken == null ? null : tokens.get(idToken);
    }
}
