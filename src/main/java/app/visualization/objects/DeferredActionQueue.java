/*
 * Process-wide singleton, created lazily through InstanceHolder, that holds one queue of Runnables
 * for each FrameStages value and registers a drain callback with that stage. When a stage fires,
 * its queue is emptied by popping from the head and running each action. Actions that queue more
 * work for the same stage during the drain are also run before the drain returns.
 */
package app.visualization.objects;

import frame.FrameEvents.FrameStages;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.EnumMap;

public final class DeferredActionQueue {
    public final EnumMap<FrameStages, ArrayDeque<Runnable>> queues;

    public static final class InstanceHolder {
        public static final DeferredActionQueue instance = new DeferredActionQueue();
    }

    private void runQueued(FrameStages frameStages) {
        Deque<Runnable> deque = this.queues.get(frameStages);
        while (!deque.isEmpty()) {
            ((Runnable) deque.pop()).run();
        }
    }

    private DeferredActionQueue() {
        this.queues = new EnumMap<>(FrameStages.class);
        for (FrameStages frameStages : FrameStages.values()) {
            this.queues.put(frameStages, new ArrayDeque());
            // Each lambda captures its own stage, so each callback drains only that stage's queue.
            frameStages.register(() -> runQueued(frameStages));
        }
    }
}
