/*
 * A Flowable source that fails each subscription at once with a DisplayableException showing the
 * wrong-link text. The cause message says which product lookup failed: by id, by reference, or
 * with neither.
 */
package app.deeplink;


import util.AppUtils;

import errors.DisplayableException;
import helpers.FileHelpers;
import io.reactivex.rxjava3.core.FlowableEmitter;
import io.reactivex.rxjava3.core.FlowableOnSubscribe;

public final class NoProductErrorAction<T> implements FlowableOnSubscribe<T> {
    public final Long productId;
    public final String productRef;
    public final String wrongLinkText;

    public NoProductErrorAction(Long productId, String productRef, String wrongLinkText) {
        this.productId = productId;
        this.productRef = productRef;
        this.wrongLinkText = wrongLinkText;
    }

    @Override // io.reactivex.rxjava3.core.FlowableOnSubscribe
    public final void subscribe(FlowableEmitter<T> emitter) {
        String detail;
        Long productId = this.productId;
        String productRef = this.productRef;
        String wrongLinkText = this.wrongLinkText;
        AppUtils.checkNotNullParam(wrongLinkText, "$wrongLinkText");
        String prefix = "No product with ";
        // The id takes precedence over the reference. With productId 7, the cause reads "No
        // product with id 7" whatever productRef is. With only a ref, the text is built from "ref
        // " and the ref. With both null, it reads "No product with no information".
        if (productId != null) {
            detail = "id " + productId;
        } else if (productRef != null) {
            detail = FileHelpers.concat("ref ", productRef);
        } else {
            detail = "no information";
        }
        // No item is emitted before this error.
        emitter.onError(new DisplayableException(wrongLinkText, new IllegalArgumentException(prefix + detail), 4));
    }
}
