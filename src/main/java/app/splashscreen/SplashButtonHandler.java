package app.splashscreen;

import android.view.View;

import app.deeplink.FlavorStringsKt;
import app.dialog.ConfirmDialog;
import app.model.loader.ModelHelpers;

import com.talrerel.quadenix.android.acova.R;
import com.talrerel.quadenix.android.activities.splashscreen.LoginClickAction;
import com.talrerel.quadenix.android.activities.splashscreen.SplashScreenActivity;

import diagnostics2.ErrorReport;

import util.AppUtils;

/**
 * kind 0 handles login, 1 handles the stop button, and any other value handles the skip button,
 * all on the given activity.
 */
public final class SplashButtonHandler implements View.OnClickListener {
    public final int kind;
    public final SplashScreenActivity activity;

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        int stateIndex = -1;
        boolean illegalState = false;
        switch (kind) {
            case 0:
                {
                    SplashScreenActivity splashScreenActivity = this.activity;
                    AppUtils.checkNotNullParam(splashScreenActivity, "this$0");
                    splashScreenActivity.getViewHolderBinder()
                            .withView(new LoginClickAction(view, splashScreenActivity));
                    return;
                }
            case 1:
                {
                    SplashScreenActivity splashScreenActivity = this.activity;
                    AppUtils.checkNotNullParam(splashScreenActivity, "this$0");
                    SplashScreenActivity.DownloadController controller =
                            splashScreenActivity.getDownloadController();
                    // Any error already shown is cleared before the state is examined.
                    controller.setMessage(null, false);
                    SplashScreenActivity.DownloadState state = controller.getState();
                    if (state != null) {
                        // stateIndex stays -1 when there is no state, which falls into the error
                        // branch.
                        stateIndex = stateIndex(state);
                    }
                    // Indices 4 and 5 ask for confirmation and 6 is ignored. Anything else is
                    // reported as an illegal state.
                    if (stateIndex != 4 && stateIndex != 5) {
                        if (stateIndex != 6) {
                            SplashScreenActivity owner = this.activity;
                            ErrorReport.Writer writer = ErrorReport.writer;
                            StringBuilder builder = ModelHelpers.newBuilderFrom("On stop clicked from illegal state : ");
                            SplashScreenActivity.DownloadState current = controller.getState();
                            AppUtils.checkNotNull(current);
                            String message = builder.append(current.name()).toString();
                            owner.handle(writer.wrap(new IllegalStateException(message)).getState());
                        }
                    } else {
                        // Looking the dialog up by tag stops repeated clicks from stacking
                        // dialogs.
                        ConfirmDialog stopDialog = (ConfirmDialog) this.activity.getSupportFragmentManager()
                                .findFragmentByTag("DOWNLOAD_STOP_DIALOG");
                        if (stopDialog == null) {
                            stopDialog = ConfirmDialog.Companion.create(true,
                                    FlavorStringsKt.getFlavorString(this.activity, R.string.stop),
                                    FlavorStringsKt.getFlavorString(this.activity, R.string.sentence_lost_data),
                                    FlavorStringsKt.getFlavorString(this.activity, R.string.yes), null);
                            stopDialog.show(this.activity.getSupportFragmentManager(), "DOWNLOAD_STOP_DIALOG");
                        }
                        // The listener is set on new and found dialogs alike, so a dialog found by
                        // tag also reports to this controller.
                        stopDialog.setPositiveCallback(controller.getStopListener());
                    }
                    return;
                }
            default:
                {
                    SplashScreenActivity splashScreenActivity = this.activity;
                    AppUtils.checkNotNullParam(splashScreenActivity, "this$0");
                    SplashScreenActivity.DownloadController controller =
                            splashScreenActivity.getDownloadController();
                    controller.setMessage(null, false);
                    SplashScreenActivity.DownloadState state = controller.getState();
                    if (state != null) {
                        stateIndex = stateIndex(state);
                    }
                    // Index 7 proceeds directly, and 4 and 5 proceed only in offline mode. Every
                    // other index is reported as an illegal state.
                    if (stateIndex != 4) {
                        if (stateIndex != 5) {
                            if (stateIndex == 7) {
                                controller.finishDownload();
                            } else {
                                illegalState = true;
                            }
                        } else if (controller.getDownloadMode() == SplashScreenActivity.SplashscreenDownloadMode.OFFLINE_MODE) {
                            // Only index 5 calls stopDownload before proceeding.
                            controller.pauseDownload();
                            // The state is reset before proceed runs, so proceed sees IDLE.
                            controller.setState(SplashScreenActivity.DownloadState.IDLE);
                            controller.finishDownload();
                        } else {
                            illegalState = true;
                        }
                    } else if (controller.getDownloadMode() == SplashScreenActivity.SplashscreenDownloadMode.OFFLINE_MODE) {
                        controller.setState(SplashScreenActivity.DownloadState.IDLE);
                        controller.finishDownload();
                    } else {
                        illegalState = true;
                    }
                    // The error is shown through the owning activity, with the current state name
                    // in the message.
                    if (illegalState) {
                        SplashScreenActivity owner = this.activity;
                        ErrorReport.Writer writer = ErrorReport.writer;
                        StringBuilder builder = ModelHelpers.newBuilderFrom("Skip button clicked in state : ");
                        SplashScreenActivity.DownloadState current = controller.getState();
                        AppUtils.checkNotNull(current);
                        String message = builder.append(current.name()).toString();
                        owner.handle(writer.wrap(new IllegalStateException(message)).getState());
                    }
                    return;
                }
        }
    }

    /** The index each branch above tests, in the order the states first appear there. */
    private static int stateIndex(SplashScreenActivity.DownloadState state) {
        switch (state) {
            case PAUSED: return 4;
            case DOWNLOADING: return 5;
            case IDLE: return 6;
            case WAITING_FOR_CONFIRMATION: return 7;
            default: return -1;
        }
    }

    public SplashButtonHandler(SplashScreenActivity splashScreenActivity, int kind) {
        this.kind = kind;
        this.activity = splashScreenActivity;
    }
}
