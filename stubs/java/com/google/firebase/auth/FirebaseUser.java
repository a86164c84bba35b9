// Stand-in for Firebase Auth (sign-in service, not reachable here): the user a phone sign-in signed in. Its ID token
// names the verified phone number to FirebaseAuth.verifiedPhone, which the backend stand-in asks as a backend asks
// Firebase to verify an ID token; the tokens live in this process's memory.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseUser {

    private final String phoneNumber;

    FirebaseUser(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        // forceRefresh is ignored; every call makes a new token.
        String token = UUID.randomUUID().toString();
        FirebaseAuth.tokens.put(token, phoneNumber);
        return Tasks.forResult(new GetTokenResult(token));
    }
}
