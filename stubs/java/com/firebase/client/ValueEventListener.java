// Stand-in for the Firebase Realtime Database client (service not reachable here): a listener of a location's value.
package com.firebase.client;

public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(FirebaseError firebaseError);
}
