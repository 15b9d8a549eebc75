/*
 * Cross-fades between an empty-state view and a RecyclerView when a SectionedAdapter reports a
 * change in emptiness. Whichever of the two views is fading in, the other one fades out.
 */
package app.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.deeplink.AnimationMode;
import app.deeplink.Transition2;
import app.deeplink.ViewAnimator;
import app.deeplink.ViewStyleHelper;

public final class EmptyStateUpdater implements SectionedAdapter.EmptyStateListener {
    public final View emptyView;
    public final RecyclerView recycler;

    @Override
    public final void onEmptyStateChanged(boolean empty) {
        View emptyView = this.emptyView;
        RecyclerView recycler = this.recycler;
        ViewAnimator.Companion companion = ViewAnimator.Companion;
        ViewAnimator emptyAnimator = companion.create(emptyView, empty ? Transition2.ALPHA_IN : Transition2.ALPHA_OUT);
        // On a switch to data, running animations on the empty view are cancelled and its fade-out
        // uses INSTANT timing instead of the default.
        if (!empty) {
            ViewStyleHelper.INSTANCE.cancelAnimations(emptyView);
            emptyAnimator.setTiming(AnimationMode.INSTANT);
        }
        emptyAnimator.start();
        ViewAnimator recyclerAnimator = companion.create(recycler, empty ? Transition2.ALPHA_OUT : Transition2.ALPHA_IN);
        // Only the recycler's animator is set to hide its view at the end; the empty view's
        // animator leaves that setting alone.
        recyclerAnimator.setHideOnEnd(true);
        recyclerAnimator.start();
    }

    public EmptyStateUpdater(View emptyView, RecyclerView recycler) {
        this.emptyView = emptyView;
        this.recycler = recycler;
    }
}
