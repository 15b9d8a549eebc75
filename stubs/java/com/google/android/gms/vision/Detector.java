// Stand-in for Google Play services vision (com.google.android.gms.vision): a detector hands what
// it finds in each camera frame to its processor.
package com.google.android.gms.vision;

import android.util.SparseArray;

import java.util.List;

public abstract class Detector<T> {
    private Processor<T> processor;
    private boolean released;

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    public boolean isOperational() {
        return !released;
    }

    public void release() {
        released = true;
        if (processor != null) {
            processor.release();
            processor = null;
        }
    }

    /** One camera frame in which these items were seen; their ids are their places in the list. */
    void receiveItems(List<? extends T> items) {
        if (released || processor == null) {
            return;
        }
        SparseArray<T> detected = new SparseArray<>();
        for (T item : items) {
            if (accepts(item)) {
                detected.append(detected.size(), item);
            }
        }
        processor.receiveDetections(new Detections<>(detected, isOperational()));
    }

    /** Whether this detector finds such an item. */
    protected boolean accepts(T item) {
        return true;
    }

    public interface Processor<T> {
        void receiveDetections(Detections<T> detections);

        void release();
    }

    public static class Detections<T> {
        private final SparseArray<T> items;
        private final boolean operational;

        public Detections(SparseArray<T> items, boolean operational) {
            this.items = items;
            this.operational = operational;
        }

        public SparseArray<T> getDetectedItems() {
            return items;
        }

        public boolean detectorIsOperational() {
            return operational;
        }
    }
}
