// Stand-in for Firebase's analytics connector internals: which origins, events and parameters
// the connector lets through.
package com.google.firebase.analytics.connector.internal;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class zzc {
    /** Origins that may log through the connector. */
    private static final Set<String> ORIGINS = new HashSet<>(Arrays.asList("fcm", "fiam", "clx", "fdl", "frc"));
    /** Event names reserved to the measurement SDK. */
    public static final Set<String> b = new HashSet<>(Arrays.asList(
            "_in", "_xa", "_xu", "_aq", "_aa", "_ai", "_ac", "campaign_details", "_ug", "_iapx",
            "_exp_set", "_exp_clear", "_exp_activate", "_exp_timeout", "_exp_expire"));
    /** Parameter names reserved to the measurement SDK. */
    public static final List<String> d = Arrays.asList("_e", "_f", "_iap", "_s", "_au", "_ui", "_cd");

    private zzc() {
    }

    /** Whether the origin may log through the connector. */
    public static boolean a(String origin) {
        return origin != null && ORIGINS.contains(origin);
    }
}
