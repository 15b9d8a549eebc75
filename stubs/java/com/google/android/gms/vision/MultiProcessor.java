// Stand-in for Google Play services vision (com.google.android.gms.vision): gives each detected
// item a tracker from the factory, and tells it when the item is seen again, missed or gone.
package com.google.android.gms.vision;

import android.util.SparseArray;
import android.util.SparseIntArray;

public class MultiProcessor<T> implements Detector.Processor<T> {
    private final Factory<T> factory;
    private final int maxGapFrames;
    private final SparseArray<Tracker<T>> trackers = new SparseArray<>();
    private final SparseIntArray missedFrames = new SparseIntArray();

    MultiProcessor(Factory<T> factory, int maxGapFrames) {
        this.factory = factory;
        this.maxGapFrames = maxGapFrames;
    }

    @Override
    public void receiveDetections(Detector.Detections<T> detections) {
        SparseArray<T> items = detections.getDetectedItems();
        for (int i = 0; i < items.size(); i++) {
            int id = items.keyAt(i);
            T item = items.valueAt(i);
            Tracker<T> tracker = trackers.get(id);
            if (tracker == null) {
                tracker = factory.create(item);
                if (tracker == null) {
                    continue;
                }
                trackers.put(id, tracker);
                tracker.onNewItem(id, item);
            }
            missedFrames.delete(id);
            tracker.onUpdate(detections, item);
        }
        for (int i = trackers.size() - 1; i >= 0; i--) {
            int id = trackers.keyAt(i);
            if (items.indexOfKey(id) >= 0) {
                continue;
            }
            Tracker<T> tracker = trackers.valueAt(i);
            int missed = missedFrames.get(id) + 1;
            if (missed > maxGapFrames) {
                trackers.removeAt(i);
                missedFrames.delete(id);
                tracker.onDone();
            } else {
                missedFrames.put(id, missed);
                tracker.onMissing(detections);
            }
        }
    }

    @Override
    public void release() {
        for (int i = 0; i < trackers.size(); i++) {
            trackers.valueAt(i).onDone();
        }
        trackers.clear();
        missedFrames.clear();
    }

    public interface Factory<T> {
        Tracker<T> create(T item);
    }

    public static class Builder<T> {
        private final Factory<T> factory;
        private int maxGapFrames = 3;

        public Builder(Factory<T> factory) {
            if (factory == null) {
                throw new IllegalArgumentException("No factory supplied.");
            }
            this.factory = factory;
        }

        /**
         * Unlike the library, which rejects a negative gap with an IllegalArgumentException, this
         * stub takes any value; with a gap below 1, an item's tracker gets onDone on its first
         * missed frame, since 1 > maxGapFrames.
         */
        public Builder<T> setMaxGapFrames(int maxGapFrames) {
            this.maxGapFrames = maxGapFrames;
            return this;
        }

        public MultiProcessor<T> build() {
            return new MultiProcessor<>(factory, maxGapFrames);
        }
    }
}
