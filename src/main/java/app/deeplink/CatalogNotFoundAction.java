package app.deeplink;

import com.talrerel.quadenix.android.util.AppOpeningManager;

import util.AppUtils;

import errors.DisplayableException;
import helpers.FileHelpers;
import source.Emitter;
import source.SubscribeAction;

/**
 * Emits only an error, carrying the wrong-link text and a message naming the catalog id.
 */
public final class CatalogNotFoundAction implements SubscribeAction {
    public final long catalogId;
    public final String wrongLinkText;

    public CatalogNotFoundAction(String wrongLinkText, long catalogId) {
        this.wrongLinkText = wrongLinkText;
        this.catalogId = catalogId;
    }

    @Override // source.SubscribeAction
    public final void subscribe(Emitter emitter) {
        String wrongLinkText = this.wrongLinkText;
        long catalogId = this.catalogId;
        AppOpeningManager.DeepLinkParser deepLinkParser = AppOpeningManager.deepLinkParser;
        AppUtils.checkNotNullParam(wrongLinkText, "$wrongLinkText");
        emitter.onError(new DisplayableException(wrongLinkText, new IllegalArgumentException(FileHelpers.concatWithLong("Catalog id not found ", catalogId)), 0));
    }
}
