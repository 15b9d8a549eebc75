/*
 * Runnable that maps one captured AR state to the content shown in the screen's center view. It
 * uses the 3D hologram flag to choose between the markerless and marker-based screens. The state,
 * screen, activity and flag are fixed at construction, so the mapping uses the state as it was
 * when the runnable was built. The marker initializing case alone also reads the distance and
 * orientation states from the app controller when it runs.
 */
package app.visualization.ar;

import android.app.Activity;

import app.configuration.ArPresenter;
import app.configurator2.AppController;

public final class ArStateRunnable implements Runnable {
    public final ArScreen screen;
    public final ArPresenter.ArState userContext;
    public final Activity activity;
    public final boolean is3dHoloEnabled;

    @Override
    public final void run() {
        // Shows the center view content matching the current AR state
        switch(this.userContext) {
            case AR_SEARCHING:
                // With the hologram flag on, searching and initializing both show the markerless
                // init content, so the two states look the same on screen.
                if (this.is3dHoloEnabled) {
                    this.screen.centerview.showContent(this.activity, ArScreen.ContentState.AR_MARKERLESS_INIT);
                } else {
                    this.screen.centerview.showContent(this.activity, ArScreen.ContentState.AR_MARKER_SEARCH);
                }
                break;
            case AR_INITIALIZING:
                if (this.is3dHoloEnabled) {
                    this.screen.centerview.showContent(this.activity, ArScreen.ContentState.AR_MARKERLESS_INIT);
                } else {
                    this.screen.centerview.showContent(this.activity, ArScreen.ContentState.AR_MARKER_INITIALIZING);
                    // Reads the latest distance and orientation states at run time and passes them
                    // to the screen, so the initializing guidance starts from the current values.
                    AppController.Companion controller = AppController.Companion;
                    this.screen.updateCenterView(controller.getInstance().data().getDistanceState(), controller.getInstance().data().getOrientationState());
                }
                break;
            // The states from here on ignore the hologram flag and map one to one to a content
            // value.
            case AR_TRACKING_NEEDS_CLICK:
                this.screen.centerview.showContent(this.activity, ArScreen.ContentState.AR_MARKERLESS_NEEDS_CLICK);
                break;
            case AR_NEEDS_FURNIURE:
                this.screen.centerview.showContent(this.activity, ArScreen.ContentState.AR_NEEDS_FURNITURE);
                break;
            case WHITE_PAGE_CAMERA:
                this.screen.centerview.showContent(this.activity, ArScreen.ContentState.WHITEPAGE_CAMERA);
                break;
            case WHITE_PAGE_EDITION_STEP1:
                this.screen.centerview.showContent(this.activity, ArScreen.ContentState.WHITEPAGE_EDITION_STEP1);
                break;
            case WHITE_PAGE_EDITION_STEP2:
                this.screen.centerview.showContent(this.activity, ArScreen.ContentState.WHITEPAGE_EDITION_STEP2);
                break;
            // Any state not listed above clears the center view to empty content; a null state
            // makes the switch throw before anything is shown.
            default:
                this.screen.centerview.showContent(this.activity, ArScreen.ContentState.EMPTY);
                break;
        }

    }

    /**
     * The constructor takes the state first, which is not the order in which the fields are
     * declared.
     */
    public ArStateRunnable(ArPresenter.ArState userContext, ArScreen screen, Activity activity, boolean is3dHoloEnabled) {
        this.userContext = userContext;
        this.screen = screen;
        this.activity = activity;
        this.is3dHoloEnabled = is3dHoloEnabled;
    }
}
