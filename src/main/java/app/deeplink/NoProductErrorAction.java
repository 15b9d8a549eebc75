package app.deeplink;

import com.talrerel.quadenix.android.util.AppOpeningManager;

import util.AppUtils;

import errors.DisplayableException;
import helpers.FileHelpers;
import source.Emitter;
import source.SubscribeAction;

/**
 * Emits only an error and never a value. It carries the wrong-link text plus a detail naming the
 * product.
 */
public final class NoProductErrorAction implements SubscribeAction {
    public final Long productId;
    public final String productRef;
    public final String wrongLinkText;

    public NoProductErrorAction(Long productId, String productRef, String wrongLinkText) {
        this.productId = productId;
        this.productRef = productRef;
        this.wrongLinkText = wrongLinkText;
    }

    @Override // source.SubscribeAction
    public final void subscribe(Emitter emitter) {
        String detail;
        Long productId = this.productId;
        String productRef = this.productRef;
        String wrongLinkText = this.wrongLinkText;
        AppOpeningManager.DeepLinkParser deepLinkParser = AppOpeningManager.deepLinkParser;
        AppUtils.checkNotNullParam(wrongLinkText, "$wrongLinkText");
        String prefix = "No product with ";
        // The id takes precedence over the reference. Id 42 gives "No product with id 42", and
        // neither gives "No product with no information".
        if (productId != null) {
            detail = "id " + productId;
        } else if (productRef != null) {
            detail = FileHelpers.concat("ref ", productRef);
        } else {
            detail = "no information";
        }
        emitter.onError(new DisplayableException(wrongLinkText, new IllegalArgumentException(prefix + detail), 4));
    }
}
