// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database):
// ValueEventListener, called with a snapshot of the node it listens to.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
