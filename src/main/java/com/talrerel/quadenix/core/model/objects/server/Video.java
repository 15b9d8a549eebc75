/*
 * Catalog video item with a name, reference, position, optional photo and optional video file,
 * built from a VideoTempData holder. It supplies sorting keys for ItemSorting and takes its
 * sorting order from the catalog's video setting, falling back to NAME_ASC. Identity is the id:
 * equals and hashCode use only the id, while compareTo orders videos with distinct ids by the
 * sorting order first.
 */
package com.talrerel.quadenix.core.model.objects.server;

import app.model.loader.ModelHelpers;

import com.talrerel.quadenix.core.model.application.Model;
import com.talrerel.quadenix.core.model.enums.SortingOrder;
import com.talrerel.quadenix.core.model.interfaces.VideoableSingle;
import com.talrerel.quadenix.core.model.interfaces.photos.PhotoableSingle;
import com.talrerel.quadenix.core.model.objects.runtime.ItemSorting;

import java.io.Serializable;
import java.math.BigDecimal;

import app.util.DateUtils;
import app.util.Pair2;

public final class Video implements Serializable, Comparable<Video>, PhotoableSingle, VideoableSingle, ItemSorting.Sortable {
    private boolean areDocumentsFilled;
    private final long id;
    private Photo photo;
    private VideoFile videoFile;
    public final String name, reference;
    private final int position;
    private final Catalog catalog;

    public Video(final VideoTempData videoTempData) {
        this.id = videoTempData.id;
        this.name = videoTempData.name;
        this.reference = videoTempData.reference;
        this.position = videoTempData.position;
        this.catalog = videoTempData.catalog;
    }

    @Override
    public void setDocumentsFilled() { this.areDocumentsFilled = true; }

    @Override
    public boolean areDocumentsFilled() { return this.areDocumentsFilled; }

    @Override
    public Pair2<String, Long> getFileableInfo() { return new Pair2<>("video", this.id); }

    @Override
    public Photo photo() { return photo; }

    @Override
    public void setPhoto(final Photo photo) { this.photo = photo; }

    @Override
    public String sortingName() { return name; }

    /**
     * Every video reports the same empty family and a zero price.
     */
    @Override
    public String sortingFamily() { return ""; }

    @Override
    public int sortingPosition() { return position; }

    @Override
    public BigDecimal sortingPrice() { return BigDecimal.ZERO; }

    private SortingOrder cachedSorting;
    private SortingOrder sortingOrder() {
        // Reads the catalog setting on first use and keeps it. A null setting is not cached, so it
        // is read again on each call and NAME_ASC is used in the meantime; the catalog must be set
        // whenever this runs.
        if (this.cachedSorting == null) {
            this.cachedSorting = this.catalog.sorting().videos;
        }
        return this.cachedSorting == null ? SortingOrder.NAME_ASC : this.cachedSorting;
    }

    @Override
    public void setVideo(final VideoFile vf) { this.videoFile = vf; }

    /**
     * @return The path or URL of currently linked {@link VideoFile}.
     */
    public String videoPathOrUrl() {return videoFile == null ? null : Model.files().filePathOrUrl(videoFile.asDocument());}
    public String photoPathOrUrl() {
        // With no photo the result is null, and no file lookup is made.
        if (photo == null) {return null;}
        return Model.files().filePathOrUrl(photo.asDocument());
    }
    @Override
    public VideoFile videoFile() { return this.videoFile; }
    @Override
    public int hashCode() {
        int hashCode = 0;
        hashCode = DateUtils.combineHash(hashCode, id);
        return hashCode;
    }
    @Override
    public boolean equals(final Object o) {
        return o != null && o.getClass() == Video.class && (o == this || ((Video) o).id == this.id);
    }
    @Override
    public int compareTo(final Video other) {
        // Equal ids return 0 at once. For different ids the catalog sorting order decides, and
        // only when that comparison also returns 0 is the id delta returned.
        final int delta = DateUtils.compareNullable(this.id, other.id);
        if (delta != 0) {
            final int sortingDelta = ItemSorting.compare(this, other, this.sortingOrder());
            if (sortingDelta != 0) {
                return sortingDelta;
            }
        }
        return delta;
    }
    @Override
    public String toString() {
        return ModelHelpers.newBuilderFrom("Video{id=").append(id).append(", name='").append(name).append('\'').append(", videoFile=").append(videoFile).append('}').toString();
    }

    /**
     * Mutable holder filled before the constructor is called; the catalog is needed later to
     * resolve the sorting order.
     */
    public static class VideoTempData {
        public long id;
        public String name, reference;
        public int position;
        public Catalog catalog;
    }
}
