// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database): DatabaseError,
// the reason a listener is cancelled. The in-memory database has no access rules and no network,
// so it never cancels a listener; the class is here for ValueEventListener.onCancelled.
package com.google.firebase.database;

public class DatabaseError {
    private final int code;
    private final String message;

    DatabaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Only toException is offered; the database's class also exposes getCode, getMessage and
     * getDetails.
     */
    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error (" + code + "): " + message);
    }
}
