/*
 * Subclass of GlideOptions whose overrides run the superclass step and cast the result back to
 * GlideRequestOptions, so a chain of calls keeps the subclass type and its extra method
 * applyOptions. Each cast holds only when the superclass returns this object or a copy of the same
 * class; otherwise a ClassCastException is thrown. Two overrides do their own work: lock sets the
 * locked flag and returns this without calling the superclass, and withTransition calls
 * applyTransition with true rather than super.withTransition. GlideRequestManager uses
 * applyOptions to turn options of another class into this type.
 */
package app.deeplink;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import app.cache.key.Option2;
import app.cache.key.Transformation2;
import app.request.BaseOptions;
import app.request.GlideOptions;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Transformation;

public final class GlideRequestOptions extends GlideOptions {
    @Override
    @CheckResult
    @NonNull
    public BaseOptions withStrategy(@NonNull k.f key) {
        return (GlideRequestOptions) super.withStrategy(key);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseOptions withSizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        // The annotation documents the accepted range 0.0 to 1.0, but the value is passed on
        // without being checked here.
        return (GlideRequestOptions) super.withSizeMultiplier(sizeMultiplier);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseOptions withSkipMemoryCache(boolean skipMemoryCache) {
        return (GlideRequestOptions) super.withSkipMemoryCache(skipMemoryCache);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseOptions withOnlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        return (GlideRequestOptions) super.withOnlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    /**
     * Applies the given options through super.apply and returns the result typed as
     * GlideRequestOptions. GlideRequestManager calls it on a fresh instance to convert options of
     * another class.
     */
    @NonNull
    @CheckResult
    public final GlideRequestOptions applyOptions(
            @NonNull BaseOptions<?> options) {
        return (GlideRequestOptions) super.apply(options);
    }

    @Override
    @NonNull
    @CheckResult
    public BaseOptions apply(
            @NonNull BaseOptions options) {
        // Does the same work as applyOptions, but is declared with the raw BaseOptions return type
        // that the override requires.
        return (GlideRequestOptions) super.apply(options);
    }

    @Override
    @NonNull
    public BaseOptions autoClone() {
        return (GlideRequestOptions) super.autoClone();
    }

    @Override
    @CheckResult
    @NonNull
    public BaseOptions centerCrop() {
        return (GlideRequestOptions) super.centerCrop();
    }

    /**
     * Object's clone signature forces the Object return type. The copy is made by
     * super.cloneOptions, which bypasses the cloneOptions override below, though both reach the
     * same superclass code.
     */
    @Override
    @CheckResult
    public Object clone() {
        return (GlideRequestOptions) super.cloneOptions();
    }

    @Override
    @NonNull
    @CheckResult
    public BaseOptions fitCenter() {
        return (GlideRequestOptions) super.fitCenter();
    }

    @Override
    @CheckResult
    public BaseOptions cloneOptions() {
        return (GlideRequestOptions) super.cloneOptions();
    }

    @Override
    @CheckResult
    @NonNull
    public BaseOptions decodeAs(
            @NonNull Class clazz) {
        return (GlideRequestOptions) super.decodeAs(clazz);
    }

    @Override
    @NonNull
    @CheckResult
    public BaseOptions withTransition(@NonNull Transformation2 transitionFactory) {
        // Calls applyTransition directly with true as its second argument instead of going through
        // super.withTransition.
        return (GlideRequestOptions) applyTransition(transitionFactory, true);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseOptions withTransformation(
            @NonNull m.l_2 transformation) {
        return (GlideRequestOptions) super.withTransformation(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseOptions centerInside() {
        return (GlideRequestOptions) super.centerInside();
    }

    @Override
    @CheckResult
    @NonNull
    public BaseOptions transformWith(@NonNull Transformation transformation) {
        return (GlideRequestOptions) super.transformWith(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseOptions placeholder(@DrawableRes int resourceId) {
        return (GlideRequestOptions) super.placeholder(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseOptions dontTransform() {
        return (GlideRequestOptions) super.dontTransform();
    }

    @Override
    @CheckResult
    @NonNull
    public BaseOptions format(@NonNull DecodeFormat format) {
        return (GlideRequestOptions) super.format(format);
    }

    /**
     * Does not call the superclass lock. It only sets the locked flag and returns this, so any
     * other step the superclass lock performs is skipped.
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
        return (GlideRequestOptions) super.dontAnimate();
    }

    @Override
    @CheckResult
    @NonNull
    public BaseOptions optionalCenterCrop() {
        return (GlideRequestOptions) super.optionalCenterCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public BaseOptions optionalFitCenter() {
        return (GlideRequestOptions) super.optionalFitCenter();
    }

    @Override
    @CheckResult
    @NonNull
    public BaseOptions override(int width, int height) {
        // Width and height go to the superclass unchanged; no range check is made here.
        return (GlideRequestOptions) super.override(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseOptions error(@DrawableRes int resourceId) {
        return (GlideRequestOptions) super.error(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseOptions signature(@NonNull Priority priority) {
        return (GlideRequestOptions) super.signature(priority);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseOptions setOption(@NonNull Option2 option,
                                 @NonNull Object value) {
        return (GlideRequestOptions) super.setOption(option, value);
    }
}
