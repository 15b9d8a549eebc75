/*
 * Specialises Glide's RequestManager so that the builders it creates are GlideTypedRequestBuilder
 * and its stored default options are GlideRequestOptions. The as method creates each builder.
 * asBitmap, m and the load overloads return the superclass result cast to that type, so callers
 * can chain the subclass methods.
 */
package app.deeplink;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import app.request.GlideOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.io.File;

public final class GlideRequestManager extends RequestManager {
    @Override
    public final void setRequestOptions(@NonNull GlideOptions requestOptions) {
        // Options already of this subclass are stored as given. Any other GlideOptions is first
        // copied onto a new GlideRequestOptions through applyOptions, so the stored options are
        // always of the subclass type.
        if (requestOptions instanceof GlideRequestOptions) {
            super.setRequestOptions(requestOptions);
        }
        else {
            // a BaseOptions<?>
            super.setRequestOptions(new GlideRequestOptions().applyOptions(requestOptions));
        }
    }

    public GlideRequestManager(@NonNull Glide glide,
                               @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode requestManagerTreeNode,
                               @NonNull Context context) {
        super(glide, lifecycle, requestManagerTreeNode, context);
    }

    /**
     * as returns a GlideTypedRequestBuilder whose apply casts back to that type, so the outer cast
     * holds.
     */
    @Override
    @CheckResult
    @NonNull
    public RequestBuilder asBitmap() {
        return (GlideTypedRequestBuilder) as(Bitmap.class).apply(A);
    }

    @CheckResult
    @NonNull
    @Override
    public RequestBuilder as(@NonNull Class resourceTypeClass) {
        // Builds the typed builder from this manager's q and r fields and the requested resource
        // class. The cast-returning methods below depend on builders coming from here.
        return new GlideTypedRequestBuilder<>(this.q, this, resourceTypeClass, this.r);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder m() {
        return (GlideTypedRequestBuilder) super.m();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder load(@Nullable Uri uri) {
        // The cast only succeeds when the superclass returns a builder made by as; a builder of
        // any other class would throw ClassCastException.
        return (GlideTypedRequestBuilder) super.load(uri);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder load(@Nullable File file) {
        return (GlideTypedRequestBuilder) super.load(file);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder load(@DrawableRes @Nullable @RawRes Integer resId) {
        return (GlideTypedRequestBuilder) super.load(resId);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder load(@Nullable String str) {
        return (GlideTypedRequestBuilder) super.load(str);
    }
}
