/*
 * Glide RequestBuilder subclass created by GlideRequestManager.as for each requested resource
 * class. Its overrides run the superclass step and cast the result back to
 * GlideTypedRequestBuilder, so chained calls keep this type. The Integer load goes through
 * super.load, while the File, Object, Uri and String loads call Y directly. cloneOptions returns
 * clone, which copies through super.clone. lock only sets the locked flag and returns this.
 */
package app.deeplink;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import app.cache.key.Option2;
import app.cache.key.Transformation2;
import app.request.BaseOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Transformation;

import java.io.File;

/**
 * TranscodeType only types the casts and clone below. The superclass is extended as a raw
 * RequestBuilder, so the type argument is not checked at runtime.
 */
public final class GlideTypedRequestBuilder<TranscodeType> extends RequestBuilder {

    /**
     * Passes all four arguments to the superclass. GlideRequestManager supplies its q field,
     * itself, the resource class and its r field.
     */
    public GlideTypedRequestBuilder(@NonNull Glide glide,
                                    @NonNull RequestManager requestManager,
                                    @NonNull Class transcodeClass,
                                    @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    @CheckResult
    public final GlideTypedRequestBuilder<TranscodeType> clone() {
        // The generic cast is unchecked, so only the class is verified when the copy is returned,
        // not TranscodeType.
        return (GlideTypedRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder J(
            @Nullable b0.f requestListener) {
        // J, S and a0 keep their superclass behaviour; these overrides only narrow the returned
        // type by casting.
        return (GlideTypedRequestBuilder<TranscodeType>) super.J(requestListener);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder S(
            @Nullable b0.f requestListener) {
        return (GlideTypedRequestBuilder<TranscodeType>) super.S(requestListener);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder load(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return (GlideTypedRequestBuilder<TranscodeType>) super.load(resourceId);
    }

    @NonNull
    @CheckResult
    @Override
    public RequestBuilder a0(@Nullable RequestBuilder requestBuilder) {
        return (GlideTypedRequestBuilder<TranscodeType>) super.a0(requestBuilder);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder apply(
            @NonNull BaseOptions options) {
        // Applies the options through the superclass and keeps the builder type, so option calls
        // can follow load calls in one chain.
        return (GlideTypedRequestBuilder<TranscodeType>) super.apply(options);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseOptions withStrategy(@NonNull k.f key) {
        return (GlideTypedRequestBuilder<TranscodeType>) super.withStrategy(key);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseOptions withSizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        return (GlideTypedRequestBuilder<TranscodeType>) super.withSizeMultiplier(sizeMultiplier);
    }

    @Override
    @NonNull
    @CheckResult
    public BaseOptions withTransition(@NonNull Transformation2 transitionFactory) {
        // Calls applyTransition directly with true, not super.withTransition, matching
        // GlideRequestOptions.withTransition.
        return (GlideTypedRequestBuilder<TranscodeType>) applyTransition(transitionFactory, true);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder load(@Nullable File file) {
        // Passes the file to Y directly rather than to super.load. The same holds for the Object,
        // Uri and String overloads below, while the Integer overload goes through super.load.
        return (GlideTypedRequestBuilder<TranscodeType>) Y(file);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseOptions withSkipMemoryCache(boolean skipMemoryCache) {
        return (GlideTypedRequestBuilder<TranscodeType>) super.withSkipMemoryCache(skipMemoryCache);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseOptions withOnlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        return (GlideTypedRequestBuilder<TranscodeType>) super.withOnlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder load(@Nullable Object obj) {
        // Accepts any model object, including null as the annotation allows, and hands it to Y
        // unchanged.
        return (GlideTypedRequestBuilder<TranscodeType>) Y(obj);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder load(@Nullable Uri uri) {
        return (GlideTypedRequestBuilder<TranscodeType>) Y(uri);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder load(@Nullable String str) {
        return (GlideTypedRequestBuilder<TranscodeType>) Y(str);
    }

    @CheckResult
    @Override
    public BaseOptions cloneOptions() {
        // Delegates to the clone override above, so a copy made through this method comes back as
        // a GlideTypedRequestBuilder.
        return clone();
    }

    @Override
    @CheckResult
    @NonNull
    public BaseOptions centerCrop() {
        return (GlideTypedRequestBuilder<TranscodeType>) super.centerCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public BaseOptions decodeAs(
            @NonNull Class clazz) {
        return (GlideTypedRequestBuilder<TranscodeType>) super.decodeAs(clazz);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseOptions withTransformation(@NonNull m.l_2 transformation) {
        return (GlideTypedRequestBuilder<TranscodeType>) super.withTransformation(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseOptions centerInside() {
        return (GlideTypedRequestBuilder<TranscodeType>) super.centerInside();
    }

    @Override
    @CheckResult
    @NonNull
    public BaseOptions transformWith(@NonNull Transformation transformation) {
        return (GlideTypedRequestBuilder<TranscodeType>) super.transformWith(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseOptions placeholder(@DrawableRes int resourceId) {
        return (GlideTypedRequestBuilder<TranscodeType>) super.placeholder(resourceId);
    }

    /**
     * Skips the superclass lock entirely: it sets locked and returns this, the same as in
     * GlideRequestOptions.
     */
    @Override
    @NonNull
    public BaseOptions lock() {
        locked = true;
        return this;
    }

    @Override
    @CheckResult
    @NonNull
    public BaseOptions dontAnimate() {
        return (GlideTypedRequestBuilder<TranscodeType>) super.dontAnimate();
    }

    @Override
    @CheckResult
    @NonNull
    public BaseOptions optionalCenterCrop() {
        return (GlideTypedRequestBuilder<TranscodeType>) super.optionalCenterCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public BaseOptions optionalFitCenter() {
        return (GlideTypedRequestBuilder<TranscodeType>) super.optionalFitCenter();
    }

    @Override
    @CheckResult
    @NonNull
    public BaseOptions override(int width, int height) {
        // Width and height pass to the superclass unchanged; no range check is made here.
        return (GlideTypedRequestBuilder<TranscodeType>) super.override(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseOptions error(@DrawableRes int resourceId) {
        return (GlideTypedRequestBuilder<TranscodeType>) super.error(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseOptions signature(@NonNull Priority priority) {
        return (GlideTypedRequestBuilder<TranscodeType>) super.signature(priority);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseOptions setOption(@NonNull Option2 option,
                                 @NonNull Object value) {
        // Each cast in these methods throws ClassCastException if the superclass returns an object
        // of another class rather than this builder or its copy.
        return (GlideTypedRequestBuilder<TranscodeType>) super.setOption(option, value);
    }
}
