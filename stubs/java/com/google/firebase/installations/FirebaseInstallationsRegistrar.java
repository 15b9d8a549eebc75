// Stand-in for Firebase Installations (com.google.firebase.installations): registers the
// installations component.
package com.google.firebase.installations;

import com.google.firebase.components.ComponentContainer;

public class FirebaseInstallationsRegistrar {
    /** Factory of the installations component. */
    public static Object a(ComponentContainer container) {
        return FirebaseInstallations.getInstance();
    }
}
