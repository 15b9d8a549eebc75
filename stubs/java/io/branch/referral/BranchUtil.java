// Stand-in for the Branch SDK (io.branch.referral): reads the Branch settings of the app's
// manifest (application meta-data).
package io.branch.referral;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class BranchUtil {
    /** Whether Branch runs in test mode. */
    public static boolean testMode;

    private BranchUtil() {
    }

    /** Test mode, from the meta-data "io.branch.sdk.TestMode". */
    public static boolean checkTestMode(Context context) {
        Bundle metaData = metaData(context);
        return metaData != null && metaData.getBoolean("io.branch.sdk.TestMode", false);
    }

    /** The Branch key, from "io.branch.sdk.BranchKey" (".test" in test mode); null if absent. */
    public static String readBranchKey(Context context) {
        Bundle metaData = metaData(context);
        if (metaData == null) {
            return null;
        }
        String key = testMode ? metaData.getString("io.branch.sdk.BranchKey.test") : null;
        return key != null ? key : metaData.getString("io.branch.sdk.BranchKey");
    }

    private static Bundle metaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
