package app.fragments;

public final class PresenterRunnable implements cf.a_2 {
    public final int kind;
    public final CartController owner;

    public PresenterRunnable(CartController cartController, int i) {
        this.kind = i;
        this.owner = cartController;
    }

    /**
     * Both kinds reload the owning cart controller, so kind does not change the behaviour.
     */
    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                CartController cartController = this.owner;
                l.a_2.B(cartController, "this$0");
                cartController.reload();
                return;
            default:
                CartController cartController2 = this.owner;
                l.a_2.B(cartController2, "this$0");
                cartController2.reload();
                return;
        }
    }
}
