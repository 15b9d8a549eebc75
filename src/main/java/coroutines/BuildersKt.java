/*
 * Starts coroutines and switches their context. launch derives a context from the scope, builds a
 * lazy or an eager standalone coroutine and lets the start mode run the block. withContext merges
 * a context into the caller's, checks that the merged context is still active, and picks one of
 * three ways to run the block: in place, in place with thread context swapped, or dispatched. The
 * remaining helpers forward their arguments unchanged to default-argument variants.
 */
package coroutines;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.internal.ScopeCoroutine;
import kotlinx.coroutines.internal.ThreadContextKt;
import kotlinx.coroutines.intrinsics.CancellableKt;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Unit;
import util.AppUtils;

public final class BuildersKt {
   public static final Job launch(CoroutineScope $this$launch, CoroutineContext context, CoroutineStart start, final Function2<? super CoroutineScope, ? super Continuation<? super Unit>, ? extends Object> block) {
      // Combines the scope's context with the extra context; the merged result becomes the new
      // coroutine's context.
      CoroutineContext newContext = CoroutineContextKt.newCoroutineContext($this$launch, context);
      // A lazy start keeps the block inside LazyStandaloneCoroutine so it can be started later; an
      // eager start gets a plain StandaloneCoroutine.
      final StandaloneCoroutine coroutine = (StandaloneCoroutine)(start.isLazy() ? new LazyStandaloneCoroutine(newContext, block) : new StandaloneCoroutine(newContext, true));
      // The coroutine is both the receiver and the completion of the block, and the start mode
      // decides how and whether it runs now.
      start.invoke(block, coroutine, coroutine);
      return coroutine;
   }

   public static final <T> Object withContext(CoroutineContext context, Function2<? super CoroutineScope, ? super Continuation<? super T>, ? extends Object> block, final Continuation<? super T> $completion) {
      CoroutineContext oldContext = $completion.getContext();
      // A plain plus is used when the added context has no copyable elements; otherwise foldCopies
      // merges the two contexts.
      CoroutineContext newContext = !CoroutineContextKt.hasCopyableElements(context) ? oldContext.plus(context) : CoroutineContextKt.foldCopies(oldContext, context, false);
      // If the merged context carries a job that is no longer active, this throws before any of
      // the block runs.
      JobKt.ensureActive(newContext);
      Object result;
      // Same context: the block runs immediately on the current thread through a ScopeCoroutine.
      if (newContext == oldContext) {
         ScopeCoroutine coroutine = new ScopeCoroutine(newContext, $completion);
         result = ExceptionUtils.startCoroutineUndispatched(coroutine, coroutine, block);
      } else if (AppUtils.areEqual(newContext.get(ContinuationInterceptor.Key.INSTANCE), oldContext.get(ContinuationInterceptor.Key.INSTANCE))) {
         UndispatchedCoroutine coroutine = new UndispatchedCoroutine(newContext, $completion);
         Object oldState = ThreadContextKt.updateThreadContext(newContext, (Object)null);

         try {
            result = ExceptionUtils.startCoroutineUndispatched(coroutine, coroutine, block);
         } finally {
            ThreadContextKt.restoreThreadContext(newContext, oldState);
         }
      } else {
         // Different interceptor: the block is started through the dispatcher, and getResult
         // returns either the finished value or the suspension marker the caller suspends on.
         DispatchedCoroutine dispatchedCoroutine = new DispatchedCoroutine(newContext, $completion);
         CancellableKt.startCoroutineCancellable$default(block, dispatchedCoroutine, dispatchedCoroutine, null, 4, null);
         result = dispatchedCoroutine.getResult();
      }

      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      return result;
   }

   /**
    * Forwards scope, context, start, block, mask and marker as given to the common async$default
    * variant.
    */
   public static Deferred asyncWithDefaults(CoroutineScope scope, CoroutineContext context, CoroutineStart start, Function2 block, int mask, Object marker) {
      return BuildersKt__Builders_commonKt.async$default(scope, context, start, block, mask, marker);
   }

   public static Job launchWithDefaults(CoroutineScope scope, CoroutineContext context, CoroutineStart start, Function2 block, int mask, Object marker) {
      return BuildersKt__Builders_commonKt.launch$default(scope, context, start, block, mask, marker);
   }

   public static Object runBlockingWithDefaults(CoroutineContext context, Function2 block, int mask, Object marker) {
      return BuildersKt__BuildersKt.runBlocking$default(context, block, mask, marker);
   }
}
