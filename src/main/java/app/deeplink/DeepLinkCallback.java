/*
 * Serves two unrelated callbacks, each reading the five captured objects differently. As a Branch
 * init listener, it resolves a deep-link path and passes either that path or an error to
 * AppOpeningManager.finishDeepLink. As a Flowable source, it forwards a shade listing request to
 * ShadeLoader together with the subscriber's emitter. Each callback casts the fields to its own
 * types, so one instance suits only the callback that matches how it was constructed.
 */
package app.deeplink;

import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.talrerel.quadenix.android.acova.R;
import com.talrerel.quadenix.android.util.AppOpeningManager;
import com.talrerel.quadenix.core.model.enums.FillMode;
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance;
import com.talrerel.quadenix.core.model.objects.runtime.Configuration;
import com.talrerel.quadenix.core.model.objects.runtime.search.shades.ShadeSearch;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.math.BigDecimal;

import org.json.JSONObject;

import util.AppUtils;

import errors.DisplayableException;
import app.model.loader.ModelHelpers;
import app.deeplink.FlavorStringsKt;
import io.reactivex.rxjava3.core.FlowableEmitter;
import io.reactivex.rxjava3.core.FlowableOnSubscribe;
import app.accessories.ShadeLoader;

public final class DeepLinkCallback implements Branch.BranchReferralInitListener, FlowableOnSubscribe {
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;

    public DeepLinkCallback(Object first, Object second, Object third, Object fourth, Object fifth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }

    @Override // io.branch.referral.Branch.BranchReferralInitListener
    public final void onInitFinished(JSONObject referringParams, BranchError branchError) {
        IllegalArgumentException illegalArgumentException;
        String message;
        AppOpeningManager.BranchCallbacks branchCallbacks = (AppOpeningManager.BranchCallbacks) this.first;
        String linkPath = (String) this.second;
        Uri uri = (Uri) this.third;
        AppOpeningManager appOpeningManager = (AppOpeningManager) this.fourth;
        FragmentActivity fragmentActivity = (FragmentActivity) this.fifth;
        AppUtils.checkNotNullParam(branchCallbacks, "this$0");
        AppUtils.checkNotNullParam(appOpeningManager, "this$1");
        String deepLinkPath = AppOpeningManager.DeepLinkParser.getDeepLinkPath(referringParams);
        // A path parsed from Branch's parameters is used only when Branch reported no error.
        if (branchError == null && deepLinkPath != null) {
            appOpeningManager.finishDeepLink(deepLinkPath, null);
            return;
        }
        if (linkPath != null) {
            appOpeningManager.finishDeepLink(linkPath, null);
            return;
        }
        // This is reached with no error at all, or with an error but no Uri. A null error, or a
        // null branchError.a, gives a null exception, so finishDeepLink then receives neither a
        // path nor an exception.
        if (branchError == null || uri == null) {
            if (branchError == null || (message = branchError.a) == null) {
                illegalArgumentException = null;
            } else {
                illegalArgumentException = new IllegalArgumentException(message);
            }
            appOpeningManager.finishDeepLink(null, illegalArgumentException);
            return;
        }
        // Only an error with a Uri present gets here. The shown message is the flavor-specific
        // wrong-link string, while the cause message is built from branchError.b and branchError.a
        // separated by spaces.
        appOpeningManager.finishDeepLink(null, new DisplayableException(FlavorStringsKt.getFlavorString(fragmentActivity, R.string.error_wrong_link), new IllegalArgumentException(ModelHelpers.newBuilderFromChar(' ').append(branchError.b).append(' ').append(branchError.a).toString()), 0));
    }

    @Override // FlowableOnSubscribe
    public final void subscribe(FlowableEmitter emitter) throws Exception {
        // value is the only captured object that is not null-checked. The listing runs with
        // FillMode.NOTHING, and ShadeLoader.listShades receives the emitter to deliver its
        // results.
        ShadeLoader shadeLoader = (ShadeLoader) this.first;
        Configuration target = (Configuration) this.second;
        ShadeSearch.ShadeSearchOutput shadeSearch = (ShadeSearch.ShadeSearchOutput) this.third;
        PartInstance instance = (PartInstance) this.fourth;
        BigDecimal value = (BigDecimal) this.fifth;
        AppUtils.checkNotNullParam(shadeLoader, "this$0");
        AppUtils.checkNotNullParam(target, "$target");
        AppUtils.checkNotNullParam(shadeSearch, "$shadeSearch");
        AppUtils.checkNotNullParam(instance, "$instance");
        shadeLoader.listShades(target, shadeSearch, instance, value, FillMode.NOTHING, emitter);
    }
}
