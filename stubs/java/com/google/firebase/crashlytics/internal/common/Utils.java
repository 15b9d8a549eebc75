// Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics.internal.common): the task
// continuations the app calls.
package com.google.firebase.crashlytics.internal.common;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.CountDownLatch;

public final class Utils {
    private Utils() {
    }

    /** Passes a finished task's result or failure on to the completion source (first one wins). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object a(TaskCompletionSource source, Task task) {
        if (task.isSuccessful()) {
            source.trySetResult(task.getResult());
        } else if (task.getException() != null) {
            source.trySetException(task.getException());
        }
        return null;
    }

    /** Releases whoever waits on the latch for the task to finish. */
    public static Object c(CountDownLatch latch, Task task) {
        latch.countDown();
        return null;
    }
}
