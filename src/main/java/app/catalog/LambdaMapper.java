package app.catalog;

import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogCategoryChildFragment;
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem;
import com.talrerel.quadenix.android.util.AppOpeningManager;
import com.talrerel.quadenix.core.model.objects.runtime.PartChooserItem;
import com.talrerel.quadenix.core.model.objects.server.Date;

import app.api.calls.ApiCallBuilder;
import base.VoidResult;
import api.cache.ApiManager;
import app.configurator3.PartChooser;
import data.sync.ValueMap;
import entities.Entity;
import entities.Holder;
import functions.Function;
import lambda.Invocable;
import streams.Source;
import app.util.Pair2;
import util.AppUtils;

import java.util.List;
import java.util.concurrent.Future;

/**
 * Wraps a one-argument lambda as a {@link Function}.
 * The kind selects the type the lambda's result is cast to.
 */
public final class LambdaMapper implements Function {
    /**
     * Picks the cast applied to the lambda's result. Kinds 0 to 27 are handled explicitly. Several
     * kinds share one target type: 0 to 3, 10, 13, 17, 23 and 24 all cast to Source.
     */
    public final int kind;
    public final Invocable mapper;

    /**
     * The kind is not checked here. A value outside 0 to 27, including a negative one, is accepted
     * and later falls into the default branch.
     */
    public LambdaMapper(Invocable mapper, int kind) {
        this.kind = kind;
        this.mapper = mapper;
    }

    /**
     * The cast is checked only at runtime. A result of another type throws ClassCastException at
     * the call site. A null result passes any cast and is returned unchanged.
     */
    @Override
    public final Object apply(final Object o) {
        // Each branch checks the mapper before invoking it, on every call. A mapper that was built
        // as null therefore fails inside apply, not in the constructor.
        switch (kind) {
            case 0: {
                Invocable tmp0 = mapper;
                CatalogCategoryChildFragment.Companion companion = CatalogCategoryChildFragment.Companion;
                AppUtils.checkNotNullParam(tmp0, "$tmp0");
                return (Source) tmp0.invoke(o);
            }

            case 1: {
                Invocable tmp0 = mapper;
                CatalogCategoryChildFragment.Companion companion = CatalogCategoryChildFragment.Companion;
                AppUtils.checkNotNullParam(tmp0, "$tmp0");
                return (Source) tmp0.invoke(o);
            }

            case 2: {
                Invocable tmp0 = mapper;
                CatalogCategoryChildFragment.Companion companion = CatalogCategoryChildFragment.Companion;
                AppUtils.checkNotNullParam(tmp0, "$tmp0");
                return (Source) tmp0.invoke(o);
            }

            case 3: {
                Invocable tmp0 = mapper;
                AppUtils.checkNotNullParam(tmp0, "$tmp0");
                return (Source) tmp0.invoke(o);
            }

            case 4: {
                Invocable tmp0 = mapper;
                ApiCallBuilder apiCallBuilder = ApiCallBuilder.INSTANCE;
                AppUtils.checkNotNullParam(tmp0, "$tmp0");
                return (Source) tmp0.invoke(o);
            }

            case 5: {
                Invocable tmp0 = mapper;
                ApiCallBuilder apiCallBuilder = ApiCallBuilder.INSTANCE;
                AppUtils.checkNotNullParam(tmp0, "$tmp0");
                return (Source) tmp0.invoke(o);
            }

            case 6: {
                Invocable tmp0 = mapper;
                ApiCallBuilder apiCallBuilder = ApiCallBuilder.INSTANCE;
                AppUtils.checkNotNullParam(tmp0, "$tmp0");
                return (ValueMap) tmp0.invoke(o);
            }

            case 7: {
                Invocable tmp0 = mapper;
                ApiCallBuilder apiCallBuilder = ApiCallBuilder.INSTANCE;
                AppUtils.checkNotNullParam(tmp0, "$tmp0");
                return (ValueMap) tmp0.invoke(o);
            }

            case 8: {
                Invocable tmp0 = mapper;
                ApiCallBuilder apiCallBuilder = ApiCallBuilder.INSTANCE;
                AppUtils.checkNotNullParam(tmp0, "$tmp0");
                return (Date) tmp0.invoke(o);
            }

            case 9: {
                Invocable tmp0 = mapper;
                ApiCallBuilder apiCallBuilder = ApiCallBuilder.INSTANCE;
                AppUtils.checkNotNullParam(tmp0, "$tmp0");
                return (Entity) tmp0.invoke(o);
            }

            case 10: {
                Invocable tmp0 = mapper;
                AppUtils.checkNotNullParam(tmp0, "$tmp0");
                return (Source) tmp0.invoke(o);
            }

            case 11: {
                Invocable tmp0 = mapper;
                AppUtils.checkNotNullParam(tmp0, "$tmp0");
                return (CatalogItem) tmp0.invoke(o);
            }

            case 12: {
                Invocable tmp0 = mapper;
                AppUtils.checkNotNullParam(tmp0, "$tmp0");
                return (Entity) tmp0.invoke(o);
            }

            case 13: {
                Invocable tmp0 = mapper;
                AppOpeningManager.DeepLinkParser deepLinkParser = AppOpeningManager.deepLinkParser;
                AppUtils.checkNotNullParam(tmp0, "$tmp0");
                return (Source) tmp0.invoke(o);
            }

            case 14: {
                Invocable tmp0 = mapper;
                ApiManager.Companion companion = ApiManager.Companion;
                AppUtils.checkNotNullParam(tmp0, "$tmp0");
                return (VoidResult) tmp0.invoke(o);
            }

            case 15: {
                Invocable tmp0 = mapper;
                AppUtils.checkNotNullParam(tmp0, "$tmp0");
                return (List) tmp0.invoke(o);
            }

            case 16: {
                Invocable tmp0 = mapper;
                AppUtils.checkNotNullParam(tmp0, "$tmp0");
                return (VoidResult) tmp0.invoke(o);
            }

            case 17: {
                Invocable tmp0 = mapper;
                AppUtils.checkNotNullParam(tmp0, "$tmp0");
                return (Source) tmp0.invoke(o);
            }

            case 18: {
                Invocable tmp0 = mapper;
                AppUtils.checkNotNullParam(tmp0, "$tmp0");
                return (PartChooser.ChooserConfiguration) tmp0.invoke(o);
            }

            case 19: {
                Invocable tmp0 = mapper;
                AppUtils.checkNotNullParam(tmp0, "$tmp0");
                return (PartChooser.ChooserConfiguration) tmp0.invoke(o);
            }

            case 20: {
                Invocable tmp0 = mapper;
                AppUtils.checkNotNullParam(tmp0, "$tmp0");
                return (Entity) tmp0.invoke(o);
            }

            case 21: {
                Invocable tmp0 = mapper;
                AppUtils.checkNotNullParam(tmp0, "$tmp0");
                return (Pair2) tmp0.invoke(o);
            }

            case 22: {
                Invocable tmp0 = mapper;
                AppUtils.checkNotNullParam(tmp0, "$tmp0");
                return (PartChooser.ChooserSearchResult) tmp0.invoke(o);
            }

            case 23: {
                Invocable tmp0 = mapper;
                AppUtils.checkNotNullParam(tmp0, "$tmp0");
                return (Source) tmp0.invoke(o);
            }

            case 24: {
                Invocable tmp0 = mapper;
                AppUtils.checkNotNullParam(tmp0, "$tmp0");
                return (Source) tmp0.invoke(o);
            }

            case 25: {
                Invocable tmp0 = mapper;
                AppUtils.checkNotNullParam(tmp0, "$tmp0");
                return (PartChooserItem) tmp0.invoke(o);
            }

            case 26: {
                Invocable tmp0 = mapper;
                AppUtils.checkNotNullParam(tmp0, "$tmp0");
                return (PartChooser.ChooserSearchResult) tmp0.invoke(o);
            }

            case 27: {
                Invocable tmp0 = mapper;
                AppUtils.checkNotNullParam(tmp0, "$tmp0");
                return (Holder) tmp0.invoke(o);
            }

            // Covers every kind not listed above, so the result must be a Future whenever the kind
            // is unknown.
            default: {
                Invocable tmp0 = mapper;
                AppUtils.checkNotNullParam(tmp0, "$tmp0");
                return (Future) tmp0.invoke(o);
            }
        }
    }
}
