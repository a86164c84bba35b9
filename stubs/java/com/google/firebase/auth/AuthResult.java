// Stand-in for Firebase Auth (sign-in service, not reachable here): the result of a successful phone sign-in.
package com.google.firebase.auth;

public interface AuthResult {

    FirebaseUser getUser();
}
