// Stand-in for the Branch SDK's setup step (the referral service is not part of this build).
package referral;

import android.content.Context;
import io.branch.referral.Branch;

public final class ReferralSetup {
    private ReferralSetup() {
    }

    /** The stand-in client needs no further setup once made. */
    public static void configure(final Branch client, final Context context) {
    }
}
