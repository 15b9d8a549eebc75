/*
 * Packs many small callbacks into one object: each instance holds a target and an integer type,
 * implements a set of one-method callback interfaces, and each method casts target to the class it
 * needs and forwards the call to it. Methods with more than one behaviour switch on type, and any
 * unlisted value falls to that method's default branch, so one type value means different things
 * in different methods. Methods without a switch ignore type. Both fields are final and set only
 * in the constructor, so an instance's behaviour is fixed once it is built.
 */
package androidx.core.view.inputmethod;

import android.os.Bundle;
import android.view.View;

import app.accessories.FurnitureDataSource;
import anchors.Anchor2;
import app.api.calls.ApiServiceProvider;
import app.configurator2.AppController;
import app.cache.ResourceCache;
import app.scene.CameraController;
import util.AppUtils;
import collections.EmptyValues;
import app.collision.query.QueryFilter;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.exoplayer2.offline.Downloader;
import com.google.android.exoplayer2.offline.ProgressiveDownloader;
import com.google.android.exoplayer2.upstream.cache.CacheWriter;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.crashlytics.CrashlyticsRegistrar;
import com.google.firebase.crashlytics.internal.common.Utils;
import com.talrerel.quadenix.android.services.CacheService;
import com.talrerel.quadenix.core.model.application.Model;
import com.talrerel.quadenix.core.model.enums.SortingOrder;
import com.talrerel.quadenix.core.model.enums.application.Strings;
import com.talrerel.quadenix.core.model.objects.runtime.Project;
import com.talrerel.quadenix.core.model.objects.server.Catalog;
import com.talrerel.quadenix.core.model.objects.server.Furniture;
import com.talrerel.quadenix.core.model.objects.server.HomePage;
import com.talrerel.quadenix.core.model.objects.server.Trend;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.PhysicBody;

import app.configurator3.ConfiguratorController;
import app.configurator3.ScreenshotController;
import app.configurator3.ShowControllerError;

import contexts.ConversionContext;

import conversion.Converters;

import app.data.row.DataLayerRegistry;
import app.data.row.Row;

import data.sync.QueryBuilder;
import data.sync.RowReader;
import data.sync.TableRows;
import data.sync.ValuesBuilder;

import diagnostics2.ErrorReport;
import diagnostics2.ReportHandler;

import elements.SceneElement;

import event.Observable2;

import app.scene4.FloorPlanObj;
import floorplan.PosedPart;
import floorplan.ProjectCallback;

import functional.Action0;
import app.functional.Consumer;

import app.geometry.Form;
import app.geometry.OrientedBox;

import kotlin.collections.SetsKt;
import kotlin.NotImplementedError;

import app.iterable.FilterableIterable;
import app.iterable.Mappable;
import app.iterable.Sequence;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import kotlin.jvm.functions.Function1;

import app.command2.ModelLoader;

import app.manipulation.ProcessChain;

import material.UsageAttributes;

import math.Matrix42;

import app.observable.Subscription;

import poi.ConfigPoint;

import app.catalog.rawdata.FurnitureRecords;

import reactive.Emitter;
import reactive.OnSubscribe;
import reactive.ResultEmitter;
import reactive.Subscriber;

import app.configurator.ScreenshotNamer;

import results.ResultGroup;

import app.math.quaternion.Quaternion2;

import app.function.ScaleBoundsTask;

import app.scene6.NodePath;
import app.scene6.SceneNode;

import app.scene2d.Ui2D;

import model.TextContent;

import app.selection.Selectable;

import selection.Selection;

import app.quadenix.scene.SelectionController;

import app.selection2.ManipulationSelectionHandler;

import singles.CreatedSingle;

import app.database.DatabaseOperations;

import streams.CreatedStream;

import app.cache.tables.FurnitureTable;
import app.cache.tables.HomePageTable;
import app.cache.tables.TrendCache;

import touch.FocusToggleHandler;

import app.math.vector.Vector32;

/**
 * Which interface method does useful work depends on the target given at construction; calling a
 * method whose branch casts target to a class it is not an instance of fails with
 * ClassCastException at that moment, not when the object is built.
 */
public final class DispatchingAdapter implements InputConnectionCompat.OnCommitContentListener, SynchronizationGuard.CriticalSection, CacheWriter.ProgressListener, Continuation, Action0, ResultEmitter, Consumer, OnSubscribe, PosedPart.PoseListener, Mappable.Mapper, FilterableIterable.Predicate2, Subscription, Sequence.Action, ComponentFactory, ModelLoader.ErrorCallback {
    /**
     * Type values with their own branches are 0 and 1 (onFailure), 8 and 11 (call with an
     * argument), 10, 12, 13 and 14 (emitItems), 17 and 27 (apply), 0 (create), 4 (then), 1
     * (execute) and 18 to 24 (test); any other value gets each method's default branch.
     */
    public final int type;
    /**
     * Its runtime class must match what the chosen method and branch cast it to, for example a
     * ProgressiveDownloader for onProgress or a View for onCommitContent.
     */
    public final Object target;

    /**
     * Nothing is checked here. `target` may be null only for call(), which tests for it; the other
     * branches cast it and pass it to AppUtils.checkNotNullParam.
     */
    public DispatchingAdapter(Object obj, int i) {
        this.type = i;
        this.target = obj;
    }

    /**
     * Reads the access token synchronously and emits it as the single success value. The try also
     * covers onSuccess, so a failure there is routed to onError as well, but only while the
     * emitter is not disposed; after disposal the error is dropped.
     */
    @Override
    public final void emitResult(Emitter emitter) {
        ApiServiceProvider.AuthSession this$0 = (ApiServiceProvider.AuthSession) this.target;
        AppUtils.checkNotNullParam(this$0, "this$0");
        try {
            String accessToken = this$0.getAccessToken();
            ((CreatedSingle.SuccessEmitter) emitter).onSuccess(accessToken);
        } catch (Exception exc) {
            CreatedSingle.SuccessEmitter successEmitter = (CreatedSingle.SuccessEmitter) emitter;
            if (!successEmitter.isDisposed()) {
                successEmitter.onError(exc);
            }
        }
    }

    /**
     * Type 8 reports a throwable through a CacheService, type 11 hands a furniture list to a
     * FurnitureTable, and any other type attaches a SceneElement to a ResourceCache.
     */
    @Override
    public final void call(Object obj) {
        switch (this.type) {
            case 8: {
                CacheService this$0 = (CacheService) this.target;
                Throwable throwable = (Throwable) obj;
                int i = CacheService.UNSET;
                AppUtils.checkNotNullParam(this$0, "this$0");
                ErrorReport.ReportWriter reportWriter = ErrorReport.writer;
                AppUtils.checkNotNull(throwable, "throwable1");
                // The report is built with silentReport and handed to the service's own handle
                // method, not to the shared ReportHandler that onFailure's default branch uses.
                this$0.handle(reportWriter.silentReport(throwable).report);
                return;
            }
            case 11: {
                FurnitureTable this$02 = (FurnitureTable) this.target;
                List list = (List) obj;
                int i2 = FurnitureTable.DEFAULT_INT;
                AppUtils.checkNotNullParam(this$02, "this$0");
                // The list is only wrapped together with its table here; the writer is submitted
                // to cacheManager, so when the search index is written is decided by that manager,
                // not by this call.
                FurnitureTable.SearchIndexWriter searchIndexWriter = new FurnitureTable.SearchIndexWriter(this$02, list);
                this$02.cacheManager.submit(searchIndexWriter);
                return;
            }
            default:
                // No null check on target here, unlike the numbered branches.
                Ui2D.attachComponent((ResourceCache) this.target, (SceneElement) obj);
                return;
        }
    }

    /**
     * Turns the cached byte count into a percentage for the downloader's listener, and does
     * nothing when no listener is set. A requestLength of -1 or 0 yields -1.0f instead of
     * dividing; for example 50 cached of 200 requested gives 50 * 100.0f / 200 = 25.0f.
     * newBytesCached is not passed on.
     */
    @Override
    public final void onProgress(long requestLength, long bytesCached, long newBytesCached) {
        Downloader.ProgressListener progressListener = ((ProgressiveDownloader) this.target).progressListener;
        if (progressListener != null) {
            progressListener.onProgress(requestLength, bytesCached, requestLength != -1 && requestLength != 0 ? (bytesCached * 100.0f) / requestLength : -1.0f);
        }
    }

    /**
     * Type 0 hands the exception to a Kotlin function, type 1 shows it through a
     * ScreenshotController, and any other type reports a fixed capture-creation error.
     */
    @Override
    public final void onFailure(Exception exc) {
        switch (this.type) {
            case 0: {
                Function1 tmp0 = (Function1) this.target;
                AppUtils.checkNotNullParam(tmp0, "$tmp0");
                tmp0.invoke(exc);
                return;
            }
            case 1: {
                ScreenshotController this$0 = (ScreenshotController) this.target;
                AppUtils.checkNotNullParam(this$0, "this$0");
                // The error display is wrapped in ShowControllerError and run through
                // runWithController instead of being shown directly.
                this$0.runWithController(new ShowControllerError(this$0, exc));
                return;
            }
            default: {
                ConfiguratorController this_controllerOp = (ConfiguratorController) this.target;
                AppUtils.checkNotNullParam(this_controllerOp, "$this_controllerOp");
                // This branch does not include exc in the report; it wraps a NotImplementedError
                // that carries the localized capture-creation text.
                ReportHandler services = AppController.Companion.services();
                ErrorReport.ReportWriter reportWriter = ErrorReport.writer;
                String text = Model.instance().text(Strings.ERROR_CAPTURE_CREATION);
                AppUtils.checkNotNull(text, "instance().text(Strings.ERROR_CAPTURE_CREATION)");
                services.handle(reportWriter.displayed(new NotImplementedError(text)).report);
                // The view is refreshed only after the report has been handed off.
                this_controllerOp.view.refresh();
                return;
            }
        }
    }

    /**
     * Each branch pushes items to a stream emitter and, when it has not been cancelled, completes
     * it; an Exception thrown while building or emitting becomes onError on the same emitter.
     */
    @Override
    public final void emitItems(Subscriber subscriber) {
        switch (this.type) {
            case 10: {
                Project project = (Project) this.target;
                AppUtils.checkNotNullParam(project, "$project");
                try {
                    TextContent screenshotOptions = new TextContent();
                    // The recap layout chosen in the app services decides how the options are
                    // filled; a layout without its own case leaves the options in their defaults
                    // and they are still emitted.
                    ScreenshotNamer.RecapLayout layout = AppController.Companion.services().getLayout();
                    switch (layout) {
                        case CUSTOMER_PROJECT:
                            ScreenshotNamer.INSTANCE.fillProjectPage(screenshotOptions, project);
                            break;
                        case FURNITURES:
                            // FURNITURES and FURNITURE_THEMES share one filler and differ only in
                            // the last flag, false here and true for themes.
                            ScreenshotNamer.INSTANCE.fillBasicConfigurations(screenshotOptions, project, false);
                            break;
                        case FURNITURE_THEMES:
                            ScreenshotNamer.INSTANCE.fillBasicConfigurations(screenshotOptions, project, true);
                            break;
                        case SIMPLE_TEXT: {
                            screenshotOptions.shadow = false;
                            String text2 = Model.instance().text(Strings.SCREENSHOT_OVERLAY);
                            // The overlay text is stored either way; when it is empty the footer
                            // is turned off instead of being shown blank.
                            screenshotOptions.hasFooter = !text2.isEmpty();
                            screenshotOptions.footer = text2;
                            break;
                        }
                        case SHADE_ORIENTED:
                            ScreenshotNamer.INSTANCE.fillShades(screenshotOptions, project);
                            break;
                        default:
                            break;
                    }
                    CreatedStream.StreamEmitter emitter = (CreatedStream.StreamEmitter) subscriber;
                    // Exactly one options object is emitted, and then the stream completes, unless
                    // the emitter was cancelled first.
                    if (!emitter.isCancelled()) {
                        emitter.onNext(screenshotOptions);
                        emitter.onComplete();
                    }
                } catch (Exception exc) {
                    ((CreatedStream.StreamEmitter) subscriber).onError(exc);
                }
                return;
            }
            case 12: {
                HomePageTable this$02 = (HomePageTable) this.target;
                int i = HomePageTable.SCHEMA_VERSION;
                AppUtils.checkNotNullParam(this$02, "this$0");
                try {
                    // All home pages are loaded into a list before the first one is emitted;
                    // cancellation only stops the emitting, not the loading.
                    for (HomePage homePage : (List<HomePage>) HomePageTable.findHomePagesWithDefaults$default(this$02, null, 1, null)) {
                        CreatedStream.StreamEmitter emitter = (CreatedStream.StreamEmitter) subscriber;
                        if (emitter.isCancelled()) {
                            break;
                        }
                        emitter.onNext(homePage);
                    }
                    CreatedStream.StreamEmitter emitter = (CreatedStream.StreamEmitter) subscriber;
                    if (!emitter.isCancelled()) {
                        emitter.onComplete();
                    }
                    return;
                } catch (Exception exc) {
                    ((CreatedStream.StreamEmitter) subscriber).onError(exc);
                }
                return;
            }
            case 13: {
                TrendCache this$03 = (TrendCache) this.target;
                int i2 = TrendCache.version;
                AppUtils.checkNotNullParam(this$03, "this$0");
                // The cursor is opened outside the try blocks, so a failure to open it propagates
                // out of emitItems instead of reaching onError.
                RowReader openCursorWithDefaults$default = TrendCache.openCursorWithDefaults$default(this$03, null, 1, null);
                try {
                    try {
                        CreatedStream.StreamEmitter emitter;
                        while (true) {
                            emitter = (CreatedStream.StreamEmitter) subscriber;
                            if (emitter.isCancelled() || !openCursorWithDefaults$default.moveToNext()) {
                                break;
                            }
                            Trend readTrend = this$03.readTrend(openCursorWithDefaults$default);
                            // Rows that readTrend turns into null are skipped, not emitted.
                            if (readTrend != null) {
                                emitter.onNext(readTrend);
                            }
                        }
                        if (!emitter.isCancelled()) {
                            emitter.onComplete();
                        }
                    } catch (Exception exc) {
                        ((CreatedStream.StreamEmitter) subscriber).onError(exc);
                    }
                } catch (Throwable th) {
                    AppUtils.closeWithSuppressed(openCursorWithDefaults$default, th);
                    throw th;
                }
                // On the normal path the cursor is closed after completion, with nothing to
                // attach.
                AppUtils.closeWithSuppressed(openCursorWithDefaults$default, null);
                return;
            }
            // Reads every TempRawData row for the current catalog into four table batches and
            // emits them as furnitures, category_links, documents and structures, in that order.
            case 14: {
                DatabaseOperations database = (DatabaseOperations) this.target;
                AppUtils.checkNotNullParam(database, "$database");
                long id;
                Row queryRows;
                try {
                    Catalog currentCatalog = DataLayerRegistry.Companion.preferences().currentCatalog(false);
                    // A missing current catalog fails inside the try and so ends as onError.
                    AppUtils.checkNotNullNoMessage(currentCatalog);
                    id = currentCatalog.getId();
                    QueryBuilder queryBuilder = QueryBuilder.helper.newQuery(200);
                    queryBuilder.selectColumns("TempRawData", false, "raw_long_1", "raw_long_2", "raw_string_1", "raw_string_2", "raw_string_3", "raw_string_4");
                    queryBuilder.from("TempRawData");
                    String query = queryBuilder.toString();
                    RowReader.DataType dataType = RowReader.DataType.LONG;
                    // The column types match the selected columns: two longs (furniture id and
                    // category id), then four strings.
                    queryRows = database.queryRows(query, dataType, dataType, RowReader.DataType.STRING, RowReader.DataType.STRING, RowReader.DataType.STRING, RowReader.DataType.STRING);
                } catch (Exception exc) {
                    ((CreatedStream.StreamEmitter) subscriber).onError(exc);
                    return;
                }
                CreatedStream.StreamEmitter emitter;
                try {
                    // In order, the lists hold structure records, category links, thumbnail and
                    // model documents, and shade records; the map keeps each furniture id's
                    // categories in the order the ids were first seen.
                    ArrayList arrayList = new ArrayList();
                    ArrayList arrayList2 = new ArrayList();
                    ArrayList arrayList3 = new ArrayList();
                    ArrayList arrayList4 = new ArrayList();
                    LinkedHashMap linkedHashMap = new LinkedHashMap();
                    while (queryRows.moveToNext() && !((CreatedStream.StreamEmitter) subscriber).isCancelled()) {
                        long furnitureId = queryRows.getLong(0);
                        long categoryId = queryRows.getLong(1);
                        // A furniture id seen again only adds its category, and the strings on
                        // that later row are ignored. For example, rows (7,1), (7,3) and (9,1)
                        // give the map {7:[1,3], 9:[1]}, two structure records, four documents,
                        // two shade records and, later, three category links.
                        if (linkedHashMap.containsKey(furnitureId)) {
                            Object categories = linkedHashMap.get(furnitureId);
                            AppUtils.checkNotNullNoMessage(categories);
                            ((Set) categories).add(categoryId);
                            continue;
                        }
                        linkedHashMap.put(furnitureId, SetsKt.mutableSetOf(new Long[]{categoryId}));
                        String string = queryRows.getString(2);
                        String string2 = queryRows.getString(3);
                        String string3 = queryRows.getString(4);
                        String string4 = queryRows.getString(5);
                        FurnitureRecords furnitureRecords = FurnitureRecords.INSTANCE;
                        // The id is passed twice, and the string columns go in as 3, 2 and 4, not
                        // in the order they were read.
                        arrayList.add(furnitureRecords.structureRecord(furnitureId, furnitureId, string2, string, string3));
                        arrayList3.add(furnitureRecords.thumbnailRecord(furnitureId, string4));
                        // Shade records take the catalog id read before the query, not a value
                        // from the row.
                        arrayList4.add(furnitureRecords.shadeRecord(furnitureId, id));
                        arrayList3.add(furnitureRecords.modelRecord(furnitureId, string4));
                    }
                    // Links are built only after all rows are read, so each furniture id gets one
                    // row per category it collected.
                    for (Map.Entry entry : (Set<Map.Entry>) linkedHashMap.entrySet()) {
                        long longValue = ((Number) entry.getKey()).longValue();
                        for (Number number : (Set<Number>) entry.getValue()) {
                            long longValue1 = number.longValue();
                            ValuesBuilder valuesBuilder = new ValuesBuilder();
                            valuesBuilder.longs.put("furniture_id", Long.valueOf(longValue));
                            valuesBuilder.longs.put("category_id", Long.valueOf(longValue1));
                            arrayList2.add(valuesBuilder);
                        }
                    }
                    emitter = (CreatedStream.StreamEmitter) subscriber;
                    // Each batch is checked on its own, so a cancellation between batches skips
                    // the remaining ones and the completion.
                    if (!emitter.isCancelled()) {
                        emitter.onNext(new TableRows("furnitures", arrayList));
                    }
                    if (!emitter.isCancelled()) {
                        emitter.onNext(new TableRows("category_links", arrayList2));
                    }
                    if (!emitter.isCancelled()) {
                        emitter.onNext(new TableRows("documents", arrayList3));
                    }
                    if (!emitter.isCancelled()) {
                        emitter.onNext(new TableRows("structures", arrayList4));
                    }
                } catch (Throwable th) {
                    try {
                        AppUtils.closeWithSuppressed(queryRows, th);
                        throw th;
                    } catch (Exception exc) {
                        ((CreatedStream.StreamEmitter) subscriber).onError(exc);
                        return;
                    }
                }
                try {
                    // The cursor is closed before completion, and a failure while closing ends as
                    // onError instead of onComplete.
                    AppUtils.closeWithSuppressed(queryRows, null);
                    if (!emitter.isCancelled()) {
                        emitter.onComplete();
                    }
                } catch (Exception exc) {
                    ((CreatedStream.StreamEmitter) subscriber).onError(exc);
                }
                return;
            }
            default: {
                FurnitureDataSource this$0 = (FurnitureDataSource) this.target;
                AppUtils.checkNotNullParam(this$0, "this$0");
                // Rooms are excluded and rows come sorted by name ascending; the cursor is opened
                // outside the try, so a failure here propagates to the caller.
                Row queryCursor$default = FurnitureDataSource.queryCursor$default(this$0, null, null, null, null, null, null, null, FurnitureDataSource.RoomInclusion.EXCLUDE_ROOMS, SortingOrder.NAME_ASC, 127, null);
                try {
                    try {
                        // One temporary holder is passed to readFurniture for every row instead of
                        // a new one per row.
                        Furniture.FurnitureTempData furnitureTempData = new Furniture.FurnitureTempData();
                        CreatedStream.StreamEmitter emitter;
                        while (true) {
                            emitter = (CreatedStream.StreamEmitter) subscriber;
                            if (emitter.isCancelled() || !queryCursor$default.moveToNext()) {
                                break;
                            }
                            Furniture readFurniture = this$0.readFurniture(furnitureTempData, queryCursor$default, EmptyValues.INSTANCE);
                            // Furniture that reports itself as not displayable is read but not
                            // emitted.
                            if (readFurniture.isDisplayable()) {
                                emitter.onNext(readFurniture);
                            }
                        }
                        if (!emitter.isCancelled()) {
                            emitter.onComplete();
                        }
                    } catch (Exception exc) {
                        ((CreatedStream.StreamEmitter) subscriber).onError(exc);
                    }
                } catch (Throwable th) {
                    AppUtils.closeWithSuppressed(queryCursor$default, th);
                    throw th;
                }
                AppUtils.closeWithSuppressed(queryCursor$default, null);
                return;
            }
        }
    }

    /**
     * A null target skips the action and only waits. The loop starts with z true and its body is
     * empty, so hasPending is queried at least once and then polled repeatedly on the calling
     * thread.
     */
    @Override
    public final void call() {
        Action0 action0 = (Action0) this.target;
        if (action0 != null) {
            action0.call();
        }
        // Waits until no executions are pending.
        for (boolean z = true; z; z = AppController.Companion.appServices().pendingExecutions().hasPending()) {
        }
    }

    /**
     * Type 17 builds a selection layer for a node path, type 27 scales a vector by the target
     * matrix, and any other type converts a result item in the target's ConversionContext.
     */
    @Override
    public final Object apply(Object obj) {
        switch (this.type) {
            case 17:
                return SelectionController.buildLayer((SelectionController) this.target, (NodePath) obj);
            case 27:
                return ScaleBoundsTask.scaleTo((Matrix42) this.target, (Vector32) obj);
            default:
                return Converters.convert((ConversionContext) this.target, (ResultGroup.Item) obj);
        }
    }

    /**
     * Type 0 forwards the untyped target together with the container; any other type needs a
     * CrashlyticsRegistrar target.
     */
    @Override
    public final Object create(ComponentContainer componentContainer) {
        switch (this.type) {
            case 0:
                return Component.a(this.target, componentContainer);
            default:
                return CrashlyticsRegistrar.a((CrashlyticsRegistrar) this.target, componentContainer);
        }
    }

    @Override
    public final void onPose(Vector32 vector32, Quaternion2 quaternion2) {
        // The position and rotation from the pose event are passed on unchanged, together with the
        // floor-plan object.
        FloorPlanObj.advance((FloorPlanObj) this.target, vector32, quaternion2);
    }

    @Override
    public final void dispose() {
        // Disposing this subscription re-enables focus for the target listener.
        FocusToggleHandler.enableFocus((Observable2.Listener) this.target);
    }

    /**
     * Type 4 pairs the finished task with a CountDownLatch and any other type with a
     * TaskCompletionSource; the continuation's result is whatever the called helper returns.
     */
    @Override
    public final Object then(Task task) {
        switch (this.type) {
            case 4:
                return Utils.c((CountDownLatch) this.target, task);
            default:
                return Utils.a((TaskCompletionSource) this.target, task);
        }
    }

    /**
     * Runs as the body of a SynchronizationGuard critical section: type 1 calls the event store
     * and any other type calls the uploader helper, and the result is returned to the guard.
     */
    @Override
    public final Object execute() {
        switch (this.type) {
            case 1:
                return ((EventStore) this.target).i();
            default:
                return Uploader.i((Uploader) this.target);
        }
    }

    /**
     * Each type picks a predicate against the target. Type 19 is plain BasicObj equality, type 21
     * expects a Long target matched against a map entry, and any other type applies a QueryFilter
     * to an anchor.
     */
    @Override
    public final boolean test(Object obj) {
        switch (this.type) {
            case 18:
                return SceneNode.matchesAccessory((SceneNode) this.target, (ConfigPoint) obj);
            case 19:
                return ((BasicObj) this.target).equals((BasicObj) obj);
            case 20:
                return PhysicBody.isNotOverlapping((Form) this.target, (OrientedBox) obj);
            case 21:
                return UsageAttributes.matchesData((Long) this.target, (Map.Entry) obj);
            case 22:
                return ProcessChain.isOfSelectedType((Class) this.target, (Selectable) obj);
            case 23:
                return ManipulationSelectionHandler.canBeSelected((Selection) this.target, (SceneNode) obj);
            case 24:
                return CameraController.isInFrustum((OrientedBox) this.target, (ProjectCallback) obj);
            default:
                return QueryFilter.matchesFilters((QueryFilter) this.target, (Anchor2) obj);
        }
    }

    @Override
    public final boolean onCommitContent(InputContentInfoCompat inputContentInfoCompat, int i, Bundle bundle) {
        // The commit request is passed through unchanged, with the target View, and its boolean
        // result is returned to the input connection.
        return InputConnectionCompat.a((View) this.target, inputContentInfoCompat, i, bundle);
    }
}
