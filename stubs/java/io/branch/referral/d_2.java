// Stand-in for the Branch SDK (io.branch.referral): where the Branch instance is made and kept.
package io.branch.referral;

import android.content.Context;

public final class d_2 {
    /** The Branch instance; null until made. */
    public static Branch x;

    private d_2() {
    }

    /** Makes a Branch instance for the app's Branch key. */
    public static Branch s(Context context, String branchKey) {
        return new Branch(context.getApplicationContext(), branchKey);
    }
}
