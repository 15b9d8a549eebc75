/*
 * Wraps a no-argument action so it can serve as both a Kotlin Function0 and a ModelLoader
 * completion callback.
 */
package actions;

import kotlin.jvm.functions.Function0;
import app.command2.ModelLoader.CompletionCallback;
import util.AppUtils;

public final class KindedCall implements Function0, CompletionCallback {
   public final Function0 action;
   public final int kind;

   @Override
   public final void onDone() {
      // onDone ignores kind and runs the action directly.
      this.action.invoke();
   }

   @Override
   public final Object invoke() {
      // Only kind 0 routes the action through AppUtils.checkNotNullParam first; the return value
      // is Unit.INSTANCE either way.
      switch(this.kind) {
      case 0:
         Function0 tmp0 = this.action;
         AppUtils.checkNotNullParam(tmp0, "$tmp0");
         tmp0.invoke();
         break;
      default:
         this.action.invoke();
      }
      return kotlin.Unit.INSTANCE;

   }

   public KindedCall(Function0 action, int kind) {
      this.kind = kind;
      this.action = action;
   }
}
