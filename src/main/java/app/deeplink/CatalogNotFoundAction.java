/*
 * A Flowable source that fails each subscription at once with a DisplayableException. The
 * exception carries the given wrong-link text, and its cause names the catalog id that was not
 * found.
 */
package app.deeplink;


import util.AppUtils;

import errors.DisplayableException;
import helpers.FileHelpers;
import io.reactivex.rxjava3.core.FlowableEmitter;
import io.reactivex.rxjava3.core.FlowableOnSubscribe;

public final class CatalogNotFoundAction<T> implements FlowableOnSubscribe<T> {
    public final long catalogId;
    public final String wrongLinkText;

    public CatalogNotFoundAction(String wrongLinkText, long catalogId) {
        this.wrongLinkText = wrongLinkText;
        this.catalogId = catalogId;
    }

    @Override // io.reactivex.rxjava3.core.FlowableOnSubscribe
    public final void subscribe(FlowableEmitter<T> emitter) {
        String wrongLinkText = this.wrongLinkText;
        long catalogId = this.catalogId;
        AppUtils.checkNotNullParam(wrongLinkText, "$wrongLinkText");
        // The id is appended to the cause text through FileHelpers.concatWithLong. No item is
        // emitted before this error, so subscribers only ever see onError.
        emitter.onError(new DisplayableException(wrongLinkText, new IllegalArgumentException(FileHelpers.concatWithLong("Catalog id not found ", catalogId)), 0));
    }
}
