/*
 * Adapts one stored no-argument action so it can run either as a Kotlin Function0 or as a
 * ModelLoader completion callback. Both entry points run the action exactly once, and kind only
 * selects whether AppUtils.checkNotNullParam sees the action first.
 */
package actions;

import kotlin.jvm.functions.Function0;
import app.command2.ModelLoader.CompletionCallback;
import util.AppUtils;

public final class KindedAction implements Function0, CompletionCallback {
   public final Function0 action;
   public final int kind;

   @Override
   public final void onDone() {
      // Kind 2 invokes the action directly; every other kind, including 0, passes it to the check
      // first.
      switch(this.kind) {
      default:
         Function0 tmp0 = this.action;
         AppUtils.checkNotNullParam(tmp0, "$tmp0");
         tmp0.invoke();
         break;
      case 2:
         this.action.invoke();
      }

   }

   @Override
   public final Object invoke() {
      switch(this.kind) {
      case 0:
         Function0 tmp0 = this.action;
         AppUtils.checkNotNullParam(tmp0, "$tmp0");
         tmp0.invoke();
         break;
      default:
         this.action.invoke();
      }
      // Always returns Unit.INSTANCE, the value Kotlin callers expect from a Unit-returning
      // lambda.
      return kotlin.Unit.INSTANCE;

   }

   public KindedAction(Function0 action, int kind) {
      this.kind = kind;
      this.action = action;
   }
}
