// Stand-in for the Firebase Realtime Database client (service not reachable here): the in-memory tree never fails,
// so no error is ever given.
package com.firebase.client;

public class FirebaseError {
}
