package app.deeplink;

import cf.a_2;
import ng.l_2;
import util.AppUtils;

public final class DoneCallbackRunnable implements a_2 {

    public final l_2 onDone;
    public final int kind;

    public DoneCallbackRunnable(l_2 onDone, int kind) {
        this.kind = kind;
        this.onDone = onDone;
    }

    /**
     * Only kind 0 reports TRUE. Every other kind, including negative ones, reports FALSE. The
     * callback is checked before each invoke.
     */
    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                l_2 onDone = this.onDone;
                AppUtils.checkNotNullParam(onDone, "$onDone");
                onDone.invoke(Boolean.TRUE);
                return;
            }
            default: {
                l_2 onDone = this.onDone;
                AppUtils.checkNotNullParam(onDone, "$onDone");
                onDone.invoke(Boolean.FALSE);
            }
        }
    }
}
