/*
 * Adapts a single Kotlin one-argument function to RxJava's Consumer and Function interfaces, with
 * an int kind picking the branch each method takes. Both accept and apply check that the function
 * is non-null and then call it with the incoming value. accept discards the result, except under
 * kind 18 or any kind without a case, where the value must be a Throwable. apply casts the result
 * to a type fixed per kind and returns it. The same kind can mean different things in the two
 * methods, so a bridge is normally used through only one of them.
 */
package app.bridge;

import kotlin.Unit;

import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;

import com.talrerel.quadenix.android.TalrerelApplication;
import com.talrerel.quadenix.android.activities.fragments.BookmarksFragment;
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogCategoryChildFragment;
import com.talrerel.quadenix.android.api.ApiService;
import com.talrerel.quadenix.core.model.objects.server.Category;
import com.talrerel.quadenix.core.model.objects.server.Date;

import app.api.calls.ApiCallBuilder;
import app.api.calls.ApiServiceProvider;

import app.configurator.ConfiguratorOpener;
import app.configurator.Downloader2;
import app.configurator.ScreenshotNamer;

import app.configurator3.PartChooser;
import app.configurator3.PartChooserController;

import java.io.File;
import java.util.Map;

import kotlin.jvm.functions.Function1;

import app.deeplink.Transition2;
import configurator.scripts.ScriptStep;

import data.sync.ValueMap;
import kotlin.jvm.internal.Intrinsics;

/**
 * Wraps a function as both a consumer and a mapper; kind selects the call site it serves.
 */
public final class FunctionBridge implements Consumer, Function {
    /**
     * Set once in the constructor and read on every accept and apply call. No range is enforced,
     * so any int is accepted. For example, kind 18 is an error handler in accept but a mapper to
     * ChooserSearchResult in apply.
     */
    public final int kind;
    /**
     * Called with exactly the value handed to accept or apply, null included. Every branch checks
     * it for null first, so a bridge built with a null action only fails on its first call, not
     * when it is constructed.
     */
    public final Function1 action;

    /**
     * Runs the action for its side effect. No kind here returns a value, and every case except the
     * default ends the same way.
     */
    @Override
    public void accept(Object o) {
        // Kind 18 has no case label in this switch, so it falls to default together with every
        // value below 0 or above 28.
        switch (this.kind) {
            case 0: {
                TalrerelApplication.Companion companion = TalrerelApplication.Companion;
                // Kotlin's check throws a NullPointerException naming $tmp0 if action is null,
                // before the argument is looked at.
                Intrinsics.checkNotNullParameter(this.action, "$tmp0");
                // The argument is forwarded unchanged without any type check, and whatever the
                // function returns is dropped.
                this.action.invoke(o);
                break;
            }

            // This case and each numbered case after it, up to 28, run the same check-then-invoke
            // steps as kind 0. Within this method they differ only in their number.
            case 1: {
                Intrinsics.checkNotNullParameter(this.action, "$tmp0");
                this.action.invoke(o);
                break;
            }

            case 2: {
                Intrinsics.checkNotNullParameter(this.action, "$tmp0");
                this.action.invoke(o);
                break;
            }

            case 3: {
                Intrinsics.checkNotNullParameter(this.action, "$tmp0");
                this.action.invoke(o);
                break;
            }

            case 4: {
                Intrinsics.checkNotNullParameter(this.action, "$tmp0");
                this.action.invoke(o);
                break;
            }

            case 5: {
                Intrinsics.checkNotNullParameter(this.action, "$tmp0");
                this.action.invoke(o);
                break;
            }

            case 6: {
                Intrinsics.checkNotNullParameter(this.action, "$tmp0");
                this.action.invoke(o);
                break;
            }

            case 7: {
                Intrinsics.checkNotNullParameter(this.action, "$tmp0");
                this.action.invoke(o);
                break;
            }

            case 8: {
                Intrinsics.checkNotNullParameter(this.action, "$tmp0");
                this.action.invoke(o);
                break;
            }

            case 9: {
                Intrinsics.checkNotNullParameter(this.action, "$tmp0");
                this.action.invoke(o);
                break;
            }

            case 10: {
                Intrinsics.checkNotNullParameter(this.action, "$tmp0");
                this.action.invoke(o);
                break;
            }

            case 11: {
                Intrinsics.checkNotNullParameter(this.action, "$tmp0");
                this.action.invoke(o);
                break;
            }

            case 12: {
                Intrinsics.checkNotNullParameter(this.action, "$tmp0");
                this.action.invoke(o);
                break;
            }

            case 13: {
                Intrinsics.checkNotNullParameter(this.action, "$tmp0");
                this.action.invoke(o);
                break;
            }

            case 14: {
                Intrinsics.checkNotNullParameter(this.action, "$tmp0");
                this.action.invoke(o);
                break;
            }

            case 15: {
                Intrinsics.checkNotNullParameter(this.action, "$tmp0");
                this.action.invoke(o);
                break;
            }

            case 16: {
                Intrinsics.checkNotNullParameter(this.action, "$tmp0");
                this.action.invoke(o);
                break;
            }

            case 17: {
                Intrinsics.checkNotNullParameter(this.action, "$tmp0");
                this.action.invoke(o);
                break;
            }

            default: {
                // Error handler: the argument is the failure to report
                // If the argument is not a Throwable, this throws ClassCastException before the
                // action runs. A null argument passes the cast.
                Throwable throwable = (Throwable) o;
                // Same null check as the other cases, reported under the name $onError instead of
                // $tmp0.
                Intrinsics.checkNotNullParameter(this.action, "$onError");
                // A null argument that got through the cast is rejected here with a
                // NullPointerException, so the action only ever receives a non-null Throwable.
                Intrinsics.checkNotNullExpressionValue(throwable, "it");
                this.action.invoke(throwable);
                // Returning here has the same effect as the break used by the numbered cases,
                // since nothing follows the switch but the final return.
                return;
            }

            case 19: {
                Intrinsics.checkNotNullParameter(this.action, "$tmp0");
                this.action.invoke(o);
                break;
            }

            case 20: {
                Intrinsics.checkNotNullParameter(this.action, "$tmp0");
                this.action.invoke(o);
                break;
            }

            case 21: {
                Intrinsics.checkNotNullParameter(this.action, "$tmp0");
                this.action.invoke(o);
                break;
            }

            case 22: {
                Intrinsics.checkNotNullParameter(this.action, "$tmp0");
                this.action.invoke(o);
                break;
            }

            case 23: {
                Intrinsics.checkNotNullParameter(this.action, "$tmp0");
                this.action.invoke(o);
                break;
            }

            case 24: {
                Intrinsics.checkNotNullParameter(this.action, "$tmp0");
                this.action.invoke(o);
                break;
            }

            case 25: {
                Intrinsics.checkNotNullParameter(this.action, "$tmp0");
                this.action.invoke(o);
                break;
            }

            case 26: {
                Intrinsics.checkNotNullParameter(this.action, "$tmp0");
                this.action.invoke(o);
                break;
            }

            case 27: {
                Intrinsics.checkNotNullParameter(this.action, "$tmp0");
                this.action.invoke(o);
                break;
            }

            case 28: {
                Intrinsics.checkNotNullParameter(this.action, "$tmp0");
                this.action.invoke(o);
                break;
            }
        }

        // Reached after any numbered case. Exceptions thrown by the action propagate to the
        // caller, because nothing here catches them.
        return;
    }

    /**
     * Maps the input through the action and returns the result, after casting it to the type tied
     * to this kind.
     */
    @Override
    public Object apply(Object o) {
        // In every branch, a result of the wrong type throws ClassCastException at the cast, while
        // a null result passes the cast and is returned as null.
        switch (this.kind) {
            case 0: {
                Intrinsics.checkNotNullParameter(this.action, "$tmp0");
                // Kinds 0, 15, 23 and the default all expect a ScriptStep, so these branches can
                // be used interchangeably.
                return (ScriptStep) this.action.invoke(o);
            }
            case 1: {
                BookmarksFragment.Companion companion = BookmarksFragment.Companion;
                Intrinsics.checkNotNullParameter(this.action, "$tmp0");
                return (org.reactivestreams.Publisher) this.action.invoke(o);
            }
            case 2: {
                CatalogCategoryChildFragment.Companion companion = CatalogCategoryChildFragment.Companion;
                Intrinsics.checkNotNullParameter(this.action, "$tmp0");
                return (org.reactivestreams.Publisher) this.action.invoke(o);
            }
            case 3: {
                CatalogCategoryChildFragment.Companion companion = CatalogCategoryChildFragment.Companion;
                Intrinsics.checkNotNullParameter(this.action, "$tmp0");
                return (org.reactivestreams.Publisher) this.action.invoke(o);
            }
            case 4: {
                // Unlike kinds 6 to 10, which produce a Publisher, this kind expects the action to
                // return an ApiService.
                ApiServiceProvider provider = ApiServiceProvider.INSTANCE;
                Intrinsics.checkNotNullParameter(this.action, "$tmp0");
                return (ApiService) this.action.invoke(o);
            }
            case 5: {
                Intrinsics.checkNotNullParameter(this.action, "$tmp0");
                return (Date) this.action.invoke(o);
            }
            case 6: {
                ApiCallBuilder builder = ApiCallBuilder.INSTANCE;
                Intrinsics.checkNotNullParameter(this.action, "$tmp0");
                return (org.reactivestreams.Publisher) this.action.invoke(o);
            }
            case 7: {
                ApiCallBuilder builder = ApiCallBuilder.INSTANCE;
                Intrinsics.checkNotNullParameter(this.action, "$tmp0");
                return (org.reactivestreams.Publisher) this.action.invoke(o);
            }
            case 8: {
                ApiCallBuilder builder = ApiCallBuilder.INSTANCE;
                Intrinsics.checkNotNullParameter(this.action, "$tmp0");
                return (org.reactivestreams.Publisher) this.action.invoke(o);
            }
            case 9: {
                ApiCallBuilder builder = ApiCallBuilder.INSTANCE;
                Intrinsics.checkNotNullParameter(this.action, "$tmp0");
                return (org.reactivestreams.Publisher) this.action.invoke(o);
            }
            case 10: {
                ApiCallBuilder builder = ApiCallBuilder.INSTANCE;
                Intrinsics.checkNotNullParameter(this.action, "$tmp0");
                return (org.reactivestreams.Publisher) this.action.invoke(o);
            }
            case 11: {
                ApiCallBuilder builder = ApiCallBuilder.INSTANCE;
                Intrinsics.checkNotNullParameter(this.action, "$tmp0");
                // Kind 11 expects a String, not a Publisher, even though it sits among the
                // ApiCallBuilder kinds 6 to 10.
                return (String) this.action.invoke(o);
            }
            case 12: {
                Intrinsics.checkNotNullParameter(this.action, "$tmp0");
                return (ValueMap) this.action.invoke(o);
            }
            case 13: {
                Intrinsics.checkNotNullParameter(this.action, "$tmp0");
                // Kinds 13 and 14 both cast to Category, so either number gives the same result
                // here.
                return (Category) this.action.invoke(o);
            }
            case 14: {
                Intrinsics.checkNotNullParameter(this.action, "$tmp0");
                return (Category) this.action.invoke(o);
            }
            case 15: {
                Intrinsics.checkNotNullParameter(this.action, "$tmp0");
                return (ScriptStep) this.action.invoke(o);
            }
            case 16: {
                Intrinsics.checkNotNullParameter(this.action, "$tmp0");
                return (Map) this.action.invoke(o);
            }
            case 17: {
                Intrinsics.checkNotNullParameter(this.action, "$tmp0");
                return (Transition2) this.action.invoke(o);
            }
            case 18: {
                Intrinsics.checkNotNullParameter(this.action, "$tmp0");
                // In this method kind 18 is an ordinary mapper. In accept the same kind goes down
                // the Throwable error path.
                return (PartChooser.ChooserSearchResult) this.action.invoke(o);
            }
            case 19: {
                Intrinsics.checkNotNullParameter(this.action, "$tmp0");
                return (org.reactivestreams.Publisher) this.action.invoke(o);
            }
            case 20: {
                Intrinsics.checkNotNullParameter(this.action, "$tmp0");
                return (PartChooser.ChooserSearchResult) this.action.invoke(o);
            }
            case 21: {
                Intrinsics.checkNotNullParameter(this.action, "$tmp0");
                return (PartChooserController.ChooserGroup) this.action.invoke(o);
            }
            case 22: {
                Intrinsics.checkNotNullParameter(this.action, "$tmp0");
                return (ScreenshotNamer.ScreenshotRequest) this.action.invoke(o);
            }
            case 23: {
                Intrinsics.checkNotNullParameter(this.action, "$tmp0");
                return (ScriptStep) this.action.invoke(o);
            }
            case 24: {
                Intrinsics.checkNotNullParameter(this.action, "$tmp0");
                // The action's Unit result is passed through as the mapped value rather than being
                // discarded as it is in accept.
                return (Unit) this.action.invoke(o);
            }
            case 25: {
                Intrinsics.checkNotNullParameter(this.action, "$tmp0");
                return (File) this.action.invoke(o);
            }
            case 26: {
                Intrinsics.checkNotNullParameter(this.action, "$tmp0");
                return (ConfiguratorOpener.ValidationState) this.action.invoke(o);
            }
            case 27: {
                Intrinsics.checkNotNullParameter(this.action, "$tmp0");
                return (Downloader2) this.action.invoke(o);
            }
            case 28: {
                Intrinsics.checkNotNullParameter(this.action, "$tmp0");
                // A Boolean result is returned boxed. A primitive is never produced, and null is
                // not converted to false.
                return (Boolean) this.action.invoke(o);
            }
            // Reached for any kind outside 0 to 28. The result must then be a ScriptStep, as in
            // kinds 0, 15 and 23.
            default: {
                Intrinsics.checkNotNullParameter(this.action, "$tmp0");
                return (ScriptStep) this.action.invoke(o);
            }
        }
    }

    /**
     * The argument order is action first, then kind, which is the reverse of the field order.
     * Nothing is validated at construction.
     */
    public FunctionBridge(Function1 action, int kind) {
        this.kind = kind;
        this.action = action;
    }
}
