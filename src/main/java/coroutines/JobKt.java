/*
 * Helpers that look up and act on the Job stored in a CoroutineContext. They differ on a context
 * without a Job: cancel and ensureActive do nothing, isActive reports false, and requireJob throws
 * IllegalStateException.
 */
package coroutines;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.CoroutineContext;
import util.AppUtils;

public final class JobKt {
   /**
    * Forwards parent, mask and marker unchanged to Job$default.
    */
   public static CompletableJob jobWithDefaults(Job parent, int mask, Object marker) {
      return JobKt__JobKt.Job$default(parent, mask, marker);
   }

   public static final void cancel(CoroutineContext $this$cancel, CancellationException cause) {
      Job job = (Job)$this$cancel.get(Job.Key.INSTANCE);
      if (job != null) {
         job.cancel(cause);
      }

   }

   public static void cancelWithMessage(Job $this$cancelWithMessage, String message, Throwable cause) {
      // Wraps the message and cause into a cancellation exception through AppUtils.newCancellation
      // before cancelling.
      $this$cancelWithMessage.cancel(AppUtils.newCancellation(message, cause));
   }

   public static void cancelWithDefaults(CoroutineContext context, CancellationException cause, int mask, Object marker) {
      JobKt__JobKt.cancel$default(context, cause, mask, marker);
   }

   public static void ensureActive(CoroutineContext $this$ensureActive) {
      Job job = (Job)$this$ensureActive.get(Job.Key.INSTANCE);
      if (job != null) {
         ensureActive(job);
      }

   }

   public static final void ensureActive(Job $this$ensureActive) {
      // A job that is not active makes this throw whatever its getCancellationException returns.
      if (!$this$ensureActive.isActive()) {
         throw $this$ensureActive.getCancellationException();
      }
   }

   public static final Job requireJob(CoroutineContext $this$requireJob) {
      Job job = (Job)$this$requireJob.get(Job.Key.INSTANCE);
      if (job == null) {
         // The context's text goes into the message to show which context lacked a Job.
         throw new IllegalStateException(("Current context doesn't contain Job in it: " + $this$requireJob).toString());
      } else {
         return job;
      }
   }

   public static final boolean isActive(CoroutineContext $this$isActive) {
      Job job = (Job)$this$isActive.get(Job.Key.INSTANCE);
      return job != null ? job.isActive() : false;
   }
}
