// Stand-in for the Branch SDK (io.branch.referral.Branch), the deep-link service. Nothing goes to
// the network: a session hands the app, as its referring parameters, the deep link of the link it
// was opened with (the start command's data URI, its "$deeplink_path" parameter), or the one a
// test gave with handDeepLink.
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Branch {
    /** State of the session. */
    public enum SESSION_STATE {
        INITIALISED,
        INITIALISING,
        UNINITIALISED
    }

    /** Session flags. */
    public static final class Flags {
        /** Set once a session was initialised. */
        public boolean a;
    }

    /** The Branch instance; null until made. */
    public static Branch branchReferral_;

    private static String pendingDeepLink;

    public final Context context;
    public final String branchKey;
    public final Flags v = new Flags();
    /** The session state. */
    public SESSION_STATE initState_ = SESSION_STATE.UNINITIALISED;
    /** Flag the app sets (false while it waits for the session's deep link, true once handled). */
    public boolean n;
    private JSONObject latestParams = new JSONObject();

    Branch(Context context, String branchKey) {
        this.context = context;
        this.branchKey = branchKey;
    }

    /** The instance made at the app's start (branchReferral_), or null before it. */
    public static Branch getInstance() {
        return branchReferral_;
    }

    /** Makes a Branch instance for the app's Branch key. */
    public static Branch initBranchSDK(Context context, String branchKey) {
        return new Branch(context.getApplicationContext(), branchKey);
    }

    /** Test entry: the next session opens this deep link path (null: none). */
    public static synchronized void handDeepLink(String deepLinkPath) {
        pendingDeepLink = deepLinkPath;
    }

    private static synchronized String takePendingDeepLink() {
        String path = pendingDeepLink;
        pendingDeepLink = null;
        return path;
    }

    public void n(boolean value) {
        n = value;
    }

    public JSONObject getLatestReferringParams() {
        return latestParams;
    }

    public static InitSessionBuilder sessionBuilder(Activity activity) {
        return new InitSessionBuilder(activity);
    }

    /** Starts a session for the link data; an initialised session answers its latest parameters. */
    void initSession(Uri data, BranchReferralInitListener callback) {
        if (initState_ != SESSION_STATE.INITIALISED) {
            initState_ = SESSION_STATE.INITIALISING;
            latestParams = referringParams(data, takePendingDeepLink());
            initState_ = SESSION_STATE.INITIALISED;
            v.a = true;
        }
        JSONObject params = latestParams;
        if (callback != null) {
            // Like the service, the answer comes later on the main thread.
            new Handler(Looper.getMainLooper()).post(() -> callback.onInitFinished(params, null));
        }
    }

    private static JSONObject referringParams(Uri data, String deepLinkPath) {
        String path = deepLinkPath;
        if (path == null && data != null && data.isHierarchical()) {
            path = data.getQueryParameter("$deeplink_path");
        }
        JSONObject params = new JSONObject();
        try {
            params.put("+clicked_branch_link", path != null);
            params.put("+is_first_session", false);
            if (data != null) {
                params.put("~referring_link", data.toString());
            }
            if (path != null) {
                params.put("$deeplink_path", path);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return params;
    }

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    public static final class InitSessionBuilder {
        private final Activity activity;
        private Uri data;
        private BranchReferralInitListener callback;

        InitSessionBuilder(Activity activity) {
            this.activity = activity;
        }

        public InitSessionBuilder withData(Uri data) {
            this.data = data;
            return this;
        }

        public InitSessionBuilder withCallback(BranchReferralInitListener callback) {
            this.callback = callback;
            return this;
        }

        /** Starts the session; without a Branch instance the callback gets an error. */
        public void init() {
            Branch branch = getInstance();
            if (branch == null) {
                if (callback != null) {
                    BranchReferralInitListener listener = callback;
                    new Handler(Looper.getMainLooper()).post(() -> listener.onInitFinished(null, new BranchError("Branch is not initialised", -104)));
                }
                return;
            }
            branch.initSession(data, callback);
        }
    }
}
