/*
 * An Rx Action that reloads the owning CartController when run; both kinds make the same reload
 * call.
 */
package app.fragments;

import io.reactivex.rxjava3.functions.Action;
import kotlin.jvm.internal.Intrinsics;

public final class PresenterRunnable implements Action {
    /**
     * Selects a branch in run, but every value ends in the same reload.
     */
    public final int kind;
    public final CartController owner;

    public PresenterRunnable(CartController owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                CartController cartController = this.owner;
                // Throws if the controller is null; otherwise it triggers reload.
                Intrinsics.checkNotNullParameter(cartController, "this$0");
                cartController.reload();
                return;
            default:
                CartController cartController2 = this.owner;
                Intrinsics.checkNotNullParameter(cartController2, "this$0");
                cartController2.reload();
                return;
        }
    }
}
