/*
 * Stand-in for Firebase's FirebaseInstanceId (com.google.firebase.iid). Firebase's client is not
 * served by Maven Central (only by Google's own repository) and the push service is not rebuilt
 * here, so this small class is compiled with the app instead. It gives a token for this install:
 * a random UUID made once and kept in a static field for the life of the process.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    /**
     * Never null and new at each process start, unlike Firebase, whose token may be null until it
     * is issued.
     */
    private static final String TOKEN = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The push token of this install. */
    public String getToken() {
        return TOKEN;
    }
}
