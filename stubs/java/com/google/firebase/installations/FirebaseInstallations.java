// Stand-in for Firebase Installations (com.google.firebase.installations): an id made on this
// device, never registered anywhere.
package com.google.firebase.installations;

import java.util.UUID;

public final class FirebaseInstallations {
    private static final FirebaseInstallations INSTANCE = new FirebaseInstallations();

    private final String id = UUID.randomUUID().toString();

    public static FirebaseInstallations getInstance() {
        return INSTANCE;
    }

    public String getId() {
        return id;
    }
}
