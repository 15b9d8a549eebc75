/*
 * Packs three Object fields and a variant code so that one class can act as a datatransport
 * critical section, an ExoPlayer listener event, an RxJava Single or Flowable source, or a
 * Mappable mapper. The interface method that is called picks the job. apply, execute and invoke
 * ignore the variant and cast the fields straight to the types they forward; both subscribe
 * methods switch on it. The Single source either builds a scene or counts shades for a dressing,
 * and the Flowable source deletes cached rows by id chunks, deletes rows linked to removed ids, or
 * walks a category tree. Field types must match the variant and interface, because a mismatch
 * fails only as a cast when the method runs.
 */
package tasks;

import app.util.Pair2;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector;
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation;
import com.google.android.exoplayer2.util.ListenerSet;
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration;
import com.talrerel.quadenix.core.model.objects.runtime.Configuration;
import com.talrerel.quadenix.core.model.objects.runtime.search.shades.ShadeSearch;
import com.talrerel.quadenix.core.model.objects.server.Catalog;
import com.talrerel.quadenix.core.model.objects.server.Category;
import com.talrerel.quadenix.core.model.objects.server.Removable;

import app.accessories.CategoryCache;
import app.accessories.ThemeLoader;
import app.configuration.ModelBuilder2;
import app.configurator.RetryHandler;
import app.data.row.Row;
import app.database.DatabaseOperations;
import app.dbcache.CacheApi;
import app.dbcache.CacheDatabase;
import app.iterable.Mappable;
import app.math.vector.Vector32;
import app.quadenix.scene.DimensionView;
import app.query.CatalogQueries;
import app.query.ShadeSearchQueries;
import app.scene5.SceneContent;
import collection.InnerArray;
import data.sync.QueryBuilder;
import app.util.ListUtils;
import util.AppUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import io.reactivex.rxjava3.core.SingleOnSubscribe;
import io.reactivex.rxjava3.core.FlowableOnSubscribe;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.FlowableEmitter;

public final class BranchedTask
        implements
        SynchronizationGuard.CriticalSection,
        ListenerSet.Event,
        SingleOnSubscribe,
        FlowableOnSubscribe,
        Mappable.Mapper {

    /**
     * Read only by the two subscribe methods, which give it separate meanings: 2 or any other
     * value on the Single side, and 4, 3 or any other value on the Flowable side.
     */
    public final int variant;
    public final Object first;
    public final Object second;
    public final Object third;

    public BranchedTask(final Object o, final Object o2, final Object o3, final int variant) {
        this.variant = variant;
        this.first = o;
        this.second = o2;
        this.third = o3;
    }

    @Override
    public final Object apply(final Object o) {
        // Ignores variant: any instance used as a Mapper must hold an InnerArray, a Vector32 and a
        // Comparator, in that order.
        return DimensionView.closestDistance((InnerArray) this.first, (Vector32) this.second, (Comparator) this.third, (Vector32) o);
    }

    @Override
    public final Object execute() {
        // Forwards the three fields, in order, to DefaultScheduler.c and returns its result as the
        // critical section's result.
        return DefaultScheduler.c((DefaultScheduler) this.first, (TransportContext) this.second, (EventInternal) this.third);
    }

    @Override
    public final void invoke(final Object o) {
        // ExoPlayer's own input-format event lambda: the listener hears the format and its reuse evaluation.
        ((AnalyticsListener) o).onVideoInputFormatChanged((AnalyticsListener.EventTime) this.first, (Format) this.second, (DecoderReuseEvaluation) this.third);
    }

    @Override
    public final void subscribe(final SingleEmitter emitter) {
        switch (this.variant) {
            case 2: {
                final Configuration configuration = (Configuration) this.first;
                final List accessory_list = (List) this.second;
                final List shade_list = (List) this.third;
                AppUtils.checkNotNullParam(accessory_list, "$accessoryList");
                AppUtils.checkNotNullParam(shade_list, "$shadeList");
                // Builds the scene from the configuration copy and both lists, and emits it only
                // while the Single is not disposed; a disposed Single simply drops the result.
                try {
                    final ModelBuilder2 instance = ModelBuilder2.INSTANCE;
                    AppUtils.checkNotNull(configuration, "configurationCopy");
                    final SceneContent scene = instance.buildScene(configuration, accessory_list, shade_list);
                    final SingleEmitter single = (SingleEmitter) emitter;
                    if (!single.isDisposed()) {
                        single.onSuccess(scene);
                    }
                }
                catch (Exception ex) {
                    // Only failures that the classifier does not rate SILENCE reach onError; a
                    // silenced failure is dropped and this call sends the emitter no signal.
                    if (RetryHandler.ErrorClassifier.classify(ex, true, -1).first != RetryHandler.ErrorAction.SILENCE) {
                        ((SingleEmitter) emitter).onError(ex);
                    }
                }
                break;
            }
            // Any variant other than 2 emits the number of shades the search finds for the
            // configuration's furniture dressing.
            default: {
                final Configuration target = (Configuration) this.first;
                final ThemeLoader themeLoader = (ThemeLoader) this.second;
                final ShadeSearch.ShadeSearchOutput shadeSearchOutput = (ShadeSearch.ShadeSearchOutput) this.third;
                final Long dressingId = target.furniture().dressingId();
                // With no dressing id there is nothing to search, so the count is 0 and the
                // database is not queried.
                if (dressingId == null) {
                    final SingleEmitter single = (SingleEmitter) emitter;
                    if (!single.isDisposed()) {
                        single.onSuccess(0L);
                    }
                    break;
                }
                final long longValue = dressingId;
                final Row row = themeLoader.themeQueries().search(null, null, longValue, shadeSearchOutput, false, ShadeSearchQueries.ShadeSearchMode.FOR_COUNT, target.requireCatalog().sorting().dressingThemes);
                try {
                    // The inner catch turns an Exception from reading the row or from onSuccess
                    // into onError. The outer catch sees only what still escapes: it closes the
                    // row with that failure attached and rethrows it.
                    try {
                        final SingleEmitter single = (SingleEmitter) emitter;
                        if (!single.isDisposed()) {
                            // The count is read as a long from column 0 of the first row; a result
                            // with no rows counts as 0.
                            single.onSuccess(row.moveToNext() ? row.getLong(0) : 0L);
                        }
                    }
                    catch (Exception ex) {
                        ((SingleEmitter) emitter).onError(ex);
                    }
                }
                catch (Throwable failure) {
                    AppUtils.closeWithSuppressed(row, failure);
                    throw failure;
                }
                // On the normal path the row is closed once, after the count has been emitted or
                // reported.
                AppUtils.closeWithSuppressed(row, null);
            }
        }
    }

    @Override
    public final void subscribe(final FlowableEmitter emitter) {
        switch (this.variant) {
            case 4: {
                final List ids = (List) this.first;
                final String tableName = (String) this.second;
                final CacheDatabase cacheDatabase = (CacheDatabase) this.third;
                // With 1,500 ids, for example, this gives chunks of 700, 700 and 100, and so three
                // emitted delete counts.
                final int chunkSize = 700;
                try {
                    // Handle the ids in chunks of 700
                    // Each chunk's rows are deleted in one statement and the deleted count is emitted.
                    ListUtils.forEachChunk(ids, chunkSize, chunk -> ((FlowableEmitter) emitter).onNext((long) cacheDatabase.getDatabase().delete(tableName, QueryBuilder.SqlHelper.inClause(tableName, "_id", chunk))));
                    final FlowableEmitter stream = (FlowableEmitter) emitter;
                    // Completion is skipped once the subscriber has cancelled; an exception from
                    // any chunk goes to onError instead of completing.
                    if (!stream.isCancelled()) {
                        stream.onComplete();
                    }
                    break;
                }
                catch (Exception ex) {
                    ((FlowableEmitter) emitter).onError(ex);
                    // Both the try path and the catch path break, so case 4 never falls through
                    // into case 3.
                    break;
                }
            }
            case 3: {
                final Removable removable = (Removable) this.first;
                final CacheApi cacheApi = (CacheApi) this.second;
                final CacheDatabase cacheDatabase = (CacheDatabase) this.third;
                AppUtils.checkNotNullParam(removable, "$removable");
                AppUtils.checkNotNullParam(cacheApi, "$cache");
                AppUtils.checkNotNullParam(cacheDatabase, "this$0");
                // For each removed id, deletes from every linked table the rows matching that id;
                // 2 ids and 3 linked tables give up to 6 emitted counts.
                for (final Long id : removable.ids) {
                    final FlowableEmitter stream = (FlowableEmitter) emitter;
                    // Cancellation is checked before each id and before each table. The inner
                    // break leaves only the table loop, and this check then ends the id loop.
                    if (stream.isCancelled()) {
                        break;
                    }
                    for (final Pair2 linkedTable : cacheApi.getLinkedTables()) {
                        if (stream.isCancelled()) {
                            break;
                        }
                        // Each linked-table pair gives the table name (first) and the name that
                        // the id is compared against (second).
                        final Object first = linkedTable.first;
                        AppUtils.checkNotNull(first, "linkedTable.first");
                        final String tableName = (String) first;
                        final Object second = linkedTable.second;
                        AppUtils.checkNotNull(second, "linkedTable.second");
                        final String linkedName = (String) second;
                        AppUtils.checkNotNullNoMessage(id);
                        final long longValue = id;
                        final DatabaseOperations database = cacheDatabase.getDatabase();
                        AppUtils.checkNotNullNoMessage(database);
                        final QueryBuilder.SqlHelper helper = QueryBuilder.SqlHelper;
                        stream.onNext((long) database.delete(tableName, helper.equalsLongClause(tableName, linkedName, longValue)));
                    }
                }
                // This case has no catch, so an exception from a delete leaves subscribe instead
                // of reaching onError here.
                final FlowableEmitter stream = (FlowableEmitter) emitter;
                if (!stream.isCancelled()) {
                    stream.onComplete();
                }
                break;
            }
            // Any variant other than 3 or 4 walks the catalog's category tree and emits each
            // category whose hasChildItems is true.
            default: {
                final List categories = (List) this.first;
                final CategoryCache categoryCache = (CategoryCache) this.second;
                final Catalog catalog = (Catalog) this.third;
                final ArrayList<Pair2> toIterate;
                final Category.CategoryTempData data;
                try {
                    // toIterate is a stack of (parent id, parent category) pairs still to expand;
                    // taking entries from its end makes the walk depth first.
                    toIterate = new ArrayList<>(20);
                    if (categories.isEmpty()) {
                        // Start from the root level
                        toIterate.add(new Pair2(null, null));
                    }
                    else {
                        // Given categories are sorted up front. For [A with child items, B
                        // without], A is emitted at once and B is queued so that its children get
                        // queried.
                        for (final Category category : (List<Category>) categories) {
                            if (category.hasChildItems()) {
                                emitter.onNext(category);
                                continue;
                            }
                            toIterate.add(new Pair2(Long.valueOf(category.id()), category));
                        }
                    }
                    // One CategoryTempData is reused by every readCategory call in the walk.
                    data = new Category.CategoryTempData();
                }
                catch (Exception ex) {
                    ((FlowableEmitter) emitter).onError(ex);
                    break;
                }
                // Emits the categories holding items and descends into the others, depth first
                try {
                    while (true) {
                        final FlowableEmitter stream = (FlowableEmitter) emitter;
                        // The loop stops when the subscriber cancels or the stack is empty, and
                        // only an empty stack leads to completion.
                        if (stream.isCancelled() || toIterate.isEmpty()) {
                            if (!stream.isCancelled()) {
                                stream.onComplete();
                            }
                            break;
                        }
                        final Pair2 entry = toIterate.remove(toIterate.size() - 1);
                        final Long parentId = (Long) entry.first;
                        // The root pair carries a null id, which becomes -1 in the child query.
                        final long id = parentId != null ? parentId.longValue() : -1L;
                        final Category parent = (Category) entry.second;
                        // Queries the children of that id within the catalog; the parent category
                        // is attached to each child as it is read.
                        final Row row = categoryCache.categoriesQuery().databaseResultFor(null, null, catalog, id, null, false);
                        try {
                            while (!stream.isCancelled() && row.moveToNext()) {
                                // The last argument is the inverse of the global
                                // hide-empty-categories setting; a null result skips that row.
                                final Category category = categoryCache.readCategory(row, data, parent, !ModelConfiguration.areEmptyCategoriesHidden);
                                if (category != null) {
                                    if (category.hasChildItems()) {
                                        stream.onNext(category);
                                    }
                                    else {
                                        toIterate.add(new Pair2(Long.valueOf(category.id()), category));
                                    }
                                }
                            }
                        }
                        catch (Throwable failure) {
                            // Closes the row with the failure attached and rethrows to the outer
                            // catch, which reports Exceptions through onError.
                            AppUtils.closeWithSuppressed(row, failure);
                            throw failure;
                        }
                        // Each row is closed before the next stack entry is taken, so at most one
                        // row is open at a time.
                        AppUtils.closeWithSuppressed(row, null);
                    }
                }
                catch (Exception ex) {
                    ((FlowableEmitter) emitter).onError(ex);
                }
            }
        }
    }
}
