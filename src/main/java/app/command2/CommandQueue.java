/*
 * Holds the one process-wide deque that every Command joins in its constructor. On creation it
 * registers a TaskRunner over that deque, with the value 4, on the render-event callbacks.
 */
package app.command2;

import app.dimension.TaskRunner;
import callbacks.CallbackList;
import frame.FrameEvents;

import java.util.Objects;
import java.util.concurrent.LinkedBlockingDeque;

public final class CommandQueue {
    public final LinkedBlockingDeque<Command> queue = new LinkedBlockingDeque<>();

    public CommandQueue() {
        CallbackList callbackList = FrameEvents.RenderEvents;
        Objects.requireNonNull(this.queue);
        callbackList.addCallback(new TaskRunner(this.queue, 4));
    }

    public static final class InstanceHolder {
        /**
         * Built on first use of the holder class, so the render callback is registered once per
         * class loading.
         */
        public static final CommandQueue INSTANCE = new CommandQueue();

        public static CommandQueue getInstance() {
            return INSTANCE;
        }
    }

}
