// Stand-in for Firebase Auth (sign-in service, not reachable here): phone sign-in succeeds only with the code that
// PhoneAuthProvider made for that verification id.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public void setLanguageCode(String languageCode) {
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        String code = PhoneAuthProvider.codes.get(credential.verificationId);
        if (code != null && code.equals(credential.smsCode)) source.setResult(new AuthResult() {
        });
        else source.setException(new FirebaseAuthInvalidCredentialsException("The verification code is invalid."));
        return source.getTask();
    }
}
