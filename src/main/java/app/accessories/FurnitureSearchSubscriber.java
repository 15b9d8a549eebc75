/*
 * Runs one furniture query and streams the matching Furniture to a Flowable emitter, reading the
 * cursor in batches of 100. The given categories are first indexed by id. The key set filters the
 * query, and the map goes to the row mapper, which can attach categories. A BatchedCursorList
 * drives the read: the extractor turns rows into objects, the filter uses a set shared across all
 * batches together with the displayable rule, and the batch callback runs per batch. After collect
 * the cursor is closed and the stream completes unless it was cancelled.
 */
package app.accessories;

import app.configuration.creation.BatchedCursorList;
import app.data.row.Row;
import com.talrerel.quadenix.core.model.enums.SortingOrder;
import com.talrerel.quadenix.core.model.objects.runtime.ParametricInformation;
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch;
import com.talrerel.quadenix.core.model.objects.server.Category;
import com.talrerel.quadenix.core.model.objects.server.Furniture;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import io.reactivex.rxjava3.core.FlowableOnSubscribe;
import io.reactivex.rxjava3.core.FlowableEmitter;
import kotlin.jvm.internal.Intrinsics;
import kotlin.io.CloseableKt;

public final class FurnitureSearchSubscriber implements FlowableOnSubscribe {
    /**
     * May be null. Null sends no category filter to the query, while an empty iterable sends an
     * empty key set.
     */
    public final Iterable categories;
    public final FurnitureSearch search;
    public final List furnitureIds;
    public final List furnitureReferences;
    public final Long catalogId;
    public final ParametricInformation parametricInformation;
    public final FurnitureDataSource.DisplayableFilter displayableRule;
    public final FurnitureDataSource.RoomInclusion roomRule;
    public final SortingOrder sorting;
    public final FurnitureDataSource owner;

    public FurnitureSearchSubscriber(Iterable iterable, FurnitureDataSource furnitureDataSource, List furnitureIds, List furnitureReferences, Long catalogId, FurnitureSearch furnitureSearch, ParametricInformation parametricInformation, FurnitureDataSource.RoomInclusion roomInclusion, SortingOrder sortingOrder, FurnitureDataSource.DisplayableFilter displayableFilter) {
        this.categories = iterable;
        this.owner = furnitureDataSource;
        this.furnitureIds = furnitureIds;
        this.furnitureReferences = furnitureReferences;
        this.catalogId = catalogId;
        this.search = furnitureSearch;
        this.parametricInformation = parametricInformation;
        this.roomRule = roomInclusion;
        this.sorting = sortingOrder;
        this.displayableRule = displayableFilter;
    }

    @Override
    public final void subscribe(FlowableEmitter emitter) {
        Iterable iterable = this.categories;
        FurnitureDataSource furnitureDataSource = this.owner;
        List furnitureIds = this.furnitureIds;
        List furnitureReferences = this.furnitureReferences;
        Long catalogId = this.catalogId;
        FurnitureSearch furnitureSearch = this.search;
        ParametricInformation parametricInformation = this.parametricInformation;
        FurnitureDataSource.RoomInclusion roomInclusion = this.roomRule;
        SortingOrder sortingOrder = this.sorting;
        FurnitureDataSource.DisplayableFilter displayableFilter = this.displayableRule;
        // These checks sit outside the try block. A null owner, room rule, sorting or displayable
        // rule therefore throws out of subscribe instead of reaching onError.
        Intrinsics.checkNotNullParameter(furnitureDataSource, "this$0");
        Intrinsics.checkNotNullParameter(roomInclusion, "$roomRule");
        Intrinsics.checkNotNullParameter(sortingOrder, "$sorting");
        Intrinsics.checkNotNullParameter(displayableFilter, "$displayableRule");
        try {
            // Keys keep their first-seen order. For a duplicate id, the later category replaces
            // the earlier value but keeps its position: categories with ids 5, 7, 5 give keys [5,
            // 7], and 5 maps to the third category.
            LinkedHashMap<Long, Category> linkedHashMap = new LinkedHashMap<>();
            if (iterable != null) {
                for (Category category : (Iterable<Category>) iterable) {
                    linkedHashMap.put(category.id(), category);
                }
            }
            // The first argument is always null here. The category filter is the map's key set
            // only when categories were given.
            Row queryCursor = furnitureDataSource.queryCursor(null, furnitureIds, furnitureReferences, iterable != null ? linkedHashMap.keySet() : null, catalogId, furnitureSearch, parametricInformation, roomInclusion, sortingOrder);
            // The cursor is closed on both paths, keeping the original failure
            try {
                // Starts empty and is handed to the filter. It lives for the whole collect call,
                // so it spans all batches.
                LinkedHashSet<Long> linkedHashSet = new LinkedHashSet<>();
                // One temp-data object is shared by the mapper for every row of the cursor.
                Furniture.FurnitureTempData furnitureTempData = new Furniture.FurnitureTempData();
                // Rows are read and delivered 100 at a time.
                BatchedCursorList batchedCursorList = BatchedCursorList.Companion.create(100);
                batchedCursorList.setCursor(queryCursor);
                batchedCursorList.batchCallback = new FillAllFurnitures(furnitureDataSource);
                batchedCursorList.extractor = new FurnitureCategoryMapper(furnitureDataSource, furnitureTempData, linkedHashMap);
                batchedCursorList.observer = emitter;
                batchedCursorList.filter = new UniqueDisplayableFilter(linkedHashSet, displayableFilter);
                // collect is called only after the cursor and all four hooks are assigned.
                batchedCursorList.collect();
            } catch (Throwable th) {
                CloseableKt.closeFinally(queryCursor, th);
                throw th;
            }
            // On success the cursor is closed with no pending cause, so a failure while closing
            // propagates to the outer catch and becomes onError.
            CloseableKt.closeFinally(queryCursor, null);
            // onComplete is skipped if the subscriber cancelled during collection.
            if (!emitter.isCancelled()) {
                emitter.onComplete();
            }
        } catch (Exception e) {
            // Query, mapping and close failures all end the stream here.
            emitter.onError(e);
        }
    }
}
