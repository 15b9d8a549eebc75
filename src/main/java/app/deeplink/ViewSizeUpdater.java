/*
 * Runnable that resizes one view. If kind is 0 or less, it first sets the stored visibility. It
 * then writes size into the layout height when updateHeight is 0, or into the width otherwise,
 * requests a layout, and finally calls onComplete if one was given. For example, kind 1,
 * updateHeight 0 and size 120 leaves visibility alone and sets the height to 120.
 */
package app.deeplink;

import android.view.View;

import kotlin.jvm.functions.Function0;
import util.AppUtils;

public final class ViewSizeUpdater implements Runnable {

    public final View view;
    public final int kind;
    public final int visibility;
    public final int updateHeight;
    public final int size;
    public final Function0 onComplete;


    public ViewSizeUpdater(int kind, View view, int visibility, int updateHeight, int size, Function0 onComplete) {
        this.kind = kind;
        this.view = view;
        this.visibility = visibility;
        this.updateHeight = updateHeight;
        this.size = size;
        this.onComplete = onComplete;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        View view = this.view;
        int visibility = this.visibility;
        int updateHeight = this.updateHeight;
        int size = this.size;
        Function0 onComplete = this.onComplete;
        AppUtils.checkNotNullParam(view, "$view");
        if (kind <= 0) {
            view.setVisibility(visibility);
        }
        // getLayoutParams must return non-null here; a view with no layout params throws
        // NullPointerException.
        if (updateHeight == 0) view.getLayoutParams().height = size;
        else view.getLayoutParams().width = size;
        view.requestLayout();
        if (onComplete != null) onComplete.invoke();
    }
}
