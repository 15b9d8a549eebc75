// Stand-in for Google Analytics for Firebase's internal measurement code: argument checks of its
// script runtime.
package com.google.android.gms.internal.measurement;

import java.util.List;

public final class zzh {
    private zzh() {
    }

    /** Checks that the operation got exactly the expected number of arguments. */
    public static void h(String operation, int expected, List<?> arguments) {
        if (arguments.size() != expected) {
            throw new IllegalArgumentException(String.format("%s operation requires %s parameters found %s", operation, expected, arguments.size()));
        }
    }
}
