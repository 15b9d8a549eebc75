/*
 * Adapts a Kotlin one-argument function to the RxJava Function interface so it can be passed to
 * RxJava operators. apply invokes the wrapped function once with the incoming value and returns
 * its result, cast to the type that kind selects. The cast converts nothing: a result of another
 * type fails with ClassCastException, while a null result passes the cast as null. Every case
 * passes mapper to AppUtils.checkNotNullParam before invoking it.
 */
package app.catalog;

import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogCategoryChildFragment;
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem;
import com.talrerel.quadenix.android.util.AppOpeningManager;
import com.talrerel.quadenix.core.model.objects.runtime.PartChooserItem;
import com.talrerel.quadenix.core.model.objects.server.Date;

import app.api.calls.ApiCallBuilder;
import kotlin.Unit;
import api.cache.ApiManager;
import app.configurator3.PartChooser;
import data.sync.ValueMap;
import ecs.Entity;
import app.data.row.Holder;
import io.reactivex.rxjava3.functions.Function;
import kotlin.jvm.functions.Function1;
import org.reactivestreams.Publisher;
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
     * kinds share one target type: 0 to 3, 10, 13, 17, 23 and 24 all cast to Publisher.
     */
    public final int kind;
    /**
     * The wrapped function. It receives the value given to apply unchanged, and its result becomes
     * the result of apply.
     */
    public final Function1 mapper;

    /**
     * kind is stored as given with no range check, so any value outside 0 to 27 falls through to
     * the Future cast.
     */
    public LambdaMapper(Function1 mapper, int kind) {
        this.kind = kind;
        this.mapper = mapper;
    }

    @Override
    public final Object apply(final Object o) {
        // Targets by kind: Publisher for 0 to 5, 10, 13, 17, 23 and 24; ValueMap for 6 and 7; Date
        // for 8; Entity for 9, 12 and 20; CatalogItem for 11; Unit for 14 and 16; List for 15;
        // ChooserConfiguration for 18 and 19; Pair2 for 21; ChooserSearchResult for 22 and 26;
        // PartChooserItem for 25; Holder for 27.
        switch (kind) {
            case 0: {
                CatalogCategoryChildFragment.Companion companion = CatalogCategoryChildFragment.Companion;
                AppUtils.checkNotNullParam(mapper, "$tmp0");
                // Example: with kind 0 and a function returning a Flowable, apply returns that
                // Flowable as a Publisher. If the function returned a String instead, the cast
                // would throw ClassCastException.
                return (Publisher) mapper.invoke(o);
            }

            case 1: {
                CatalogCategoryChildFragment.Companion companion = CatalogCategoryChildFragment.Companion;
                AppUtils.checkNotNullParam(mapper, "$tmp0");
                return (Publisher) mapper.invoke(o);
            }

            case 2: {
                CatalogCategoryChildFragment.Companion companion = CatalogCategoryChildFragment.Companion;
                AppUtils.checkNotNullParam(mapper, "$tmp0");
                return (Publisher) mapper.invoke(o);
            }

            case 3: {
                AppUtils.checkNotNullParam(mapper, "$tmp0");
                return (Publisher) mapper.invoke(o);
            }

            case 4: {
                // Kinds 4 to 9 share the ApiCallBuilder.INSTANCE read and differ only in their
                // cast: Publisher, Publisher, ValueMap, ValueMap, Date and Entity.
                ApiCallBuilder apiCallBuilder = ApiCallBuilder.INSTANCE;
                AppUtils.checkNotNullParam(mapper, "$tmp0");
                return (Publisher) mapper.invoke(o);
            }

            case 5: {
                ApiCallBuilder apiCallBuilder = ApiCallBuilder.INSTANCE;
                AppUtils.checkNotNullParam(mapper, "$tmp0");
                return (Publisher) mapper.invoke(o);
            }

            case 6: {
                ApiCallBuilder apiCallBuilder = ApiCallBuilder.INSTANCE;
                AppUtils.checkNotNullParam(mapper, "$tmp0");
                return (ValueMap) mapper.invoke(o);
            }

            case 7: {
                ApiCallBuilder apiCallBuilder = ApiCallBuilder.INSTANCE;
                AppUtils.checkNotNullParam(mapper, "$tmp0");
                return (ValueMap) mapper.invoke(o);
            }

            case 8: {
                ApiCallBuilder apiCallBuilder = ApiCallBuilder.INSTANCE;
                AppUtils.checkNotNullParam(mapper, "$tmp0");
                return (Date) mapper.invoke(o);
            }

            case 9: {
                ApiCallBuilder apiCallBuilder = ApiCallBuilder.INSTANCE;
                AppUtils.checkNotNullParam(mapper, "$tmp0");
                return (Entity) mapper.invoke(o);
            }

            case 10: {
                AppUtils.checkNotNullParam(mapper, "$tmp0");
                return (Publisher) mapper.invoke(o);
            }

            case 11: {
                AppUtils.checkNotNullParam(mapper, "$tmp0");
                return (CatalogItem) mapper.invoke(o);
            }

            case 12: {
                AppUtils.checkNotNullParam(mapper, "$tmp0");
                return (Entity) mapper.invoke(o);
            }

            case 13: {
                AppOpeningManager.DeepLinkParser deepLinkParser = AppOpeningManager.DeepLinkParser;
                AppUtils.checkNotNullParam(mapper, "$tmp0");
                return (Publisher) mapper.invoke(o);
            }

            case 14: {
                ApiManager.Companion companion = ApiManager.Companion;
                AppUtils.checkNotNullParam(mapper, "$tmp0");
                // Kinds 14 and 16 cast to Unit, so the value passed downstream carries no data
                // beyond the Unit object.
                return (Unit) mapper.invoke(o);
            }

            case 15: {
                AppUtils.checkNotNullParam(mapper, "$tmp0");
                // The List is cast raw, so element types are not checked here. A wrong element
                // type shows up only when an element is used.
                return (List) mapper.invoke(o);
            }

            case 16: {
                AppUtils.checkNotNullParam(mapper, "$tmp0");
                return (Unit) mapper.invoke(o);
            }

            case 17: {
                AppUtils.checkNotNullParam(mapper, "$tmp0");
                return (Publisher) mapper.invoke(o);
            }

            case 18: {
                AppUtils.checkNotNullParam(mapper, "$tmp0");
                return (PartChooser.ChooserConfiguration) mapper.invoke(o);
            }

            case 19: {
                AppUtils.checkNotNullParam(mapper, "$tmp0");
                return (PartChooser.ChooserConfiguration) mapper.invoke(o);
            }

            case 20: {
                AppUtils.checkNotNullParam(mapper, "$tmp0");
                return (Entity) mapper.invoke(o);
            }

            case 21: {
                AppUtils.checkNotNullParam(mapper, "$tmp0");
                return (Pair2) mapper.invoke(o);
            }

            case 22: {
                AppUtils.checkNotNullParam(mapper, "$tmp0");
                return (PartChooser.ChooserSearchResult) mapper.invoke(o);
            }

            case 23: {
                AppUtils.checkNotNullParam(mapper, "$tmp0");
                return (Publisher) mapper.invoke(o);
            }

            case 24: {
                AppUtils.checkNotNullParam(mapper, "$tmp0");
                return (Publisher) mapper.invoke(o);
            }

            case 25: {
                AppUtils.checkNotNullParam(mapper, "$tmp0");
                return (PartChooserItem) mapper.invoke(o);
            }

            case 26: {
                AppUtils.checkNotNullParam(mapper, "$tmp0");
                return (PartChooser.ChooserSearchResult) mapper.invoke(o);
            }

            case 27: {
                AppUtils.checkNotNullParam(mapper, "$tmp0");
                return (Holder) mapper.invoke(o);
            }

            default: {
                AppUtils.checkNotNullParam(mapper, "$tmp0");
                // Any kind not matched above, including negative values, casts to Future.
                return (Future) mapper.invoke(o);
            }
        }
    }
}
