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
                    SplashScreenActivity.getViewHolderBinder(splashScreenActivity)
                            .runAction(new LoginClickAction(view, splashScreenActivity));
                    return;
                }
            case 1:
                {
                    SplashScreenActivity splashScreenActivity = this.activity;
                    AppUtils.checkNotNullParam(splashScreenActivity, "this$0");
                    SplashScreenActivity.DownloadController controller =
                            SplashScreenActivity.getDownloadController(splashScreenActivity);
                    // Any error already shown is cleared before the state is examined.
                    controller.setErrorMessage(null, false);
                    SplashScreenActivity.DownloadState state = controller.state;
                    if (state != null) {
                        // stateIndex stays -1 when there is no state, which falls into the error
                        // branch.
                        stateIndex = SplashScreenActivity.DownloadController.StateMap.$SwitchMap$com$talrerel$quadenix$android$activities$splashscreen$SplashScreenActivity$DownloadState[state.ordinal()];
                    }
                    // Indices 4 and 5 ask for confirmation and 6 is ignored. Anything else is
                    // reported as an illegal state.
                    if (stateIndex != 4 && stateIndex != 5) {
                        if (stateIndex != 6) {
                            SplashScreenActivity owner = controller.this$0;
                            ErrorReport.Writer writer = ErrorReport.writer;
                            StringBuilder builder = ModelHelpers.newBuilderFrom("On stop clicked from illegal state : ");
                            SplashScreenActivity.DownloadState current = controller.state;
                            AppUtils.checkNotNull(current);
                            String message = builder.append(current.name()).toString();
                            owner.showError(writer.wrap(new IllegalStateException(message)).error);
                        }
                    } else {
                        // Looking the dialog up by tag stops repeated clicks from stacking
                        // dialogs.
                        ConfirmDialog stopDialog = (ConfirmDialog) controller.this$0.getSupportFragmentManager()
                                .findFragmentByTag("DOWNLOAD_STOP_DIALOG");
                        if (stopDialog == null) {
                            stopDialog = ConfirmDialog.Companion.newInstance$default(ConfirmDialog.Companion, true,
                                    FlavorStringsKt.flavorString(controller.this$0, R.string.stop),
                                    FlavorStringsKt.flavorString(controller.this$0, R.string.sentence_lost_data),
                                    FlavorStringsKt.flavorString(controller.this$0, R.string.yes), null, 16, null);
                            stopDialog.show(controller.this$0.getSupportFragmentManager(), "DOWNLOAD_STOP_DIALOG");
                        }
                        // The listener is set on new and found dialogs alike, so a dialog found by
                        // tag also reports to this controller.
                        stopDialog.listener = controller.stopDialogListener;
                    }
                    return;
                }
            default:
                {
                    SplashScreenActivity splashScreenActivity = this.activity;
                    AppUtils.checkNotNullParam(splashScreenActivity, "this$0");
                    SplashScreenActivity.DownloadController controller =
                            SplashScreenActivity.getDownloadController(splashScreenActivity);
                    controller.setErrorMessage(null, false);
                    SplashScreenActivity.DownloadState state = controller.state;
                    if (state != null) {
                        stateIndex = SplashScreenActivity.DownloadController.StateMap.$SwitchMap$com$talrerel$quadenix$android$activities$splashscreen$SplashScreenActivity$DownloadState[state.ordinal()];
                    }
                    // Index 7 proceeds directly, and 4 and 5 proceed only in offline mode. Every
                    // other index is reported as an illegal state.
                    if (stateIndex != 4) {
                        if (stateIndex != 5) {
                            if (stateIndex == 7) {
                                controller.proceed();
                            } else {
                                illegalState = true;
                            }
                        } else if (controller.downloadMode == SplashScreenActivity.SplashscreenDownloadMode.OFFLINE_MODE) {
                            // Only index 5 calls stopDownload before proceeding.
                            controller.stopDownload();
                            // The state is reset before proceed runs, so proceed sees IDLE.
                            controller.state = SplashScreenActivity.DownloadState.IDLE;
                            controller.proceed();
                        } else {
                            illegalState = true;
                        }
                    } else if (controller.downloadMode == SplashScreenActivity.SplashscreenDownloadMode.OFFLINE_MODE) {
                        controller.state = SplashScreenActivity.DownloadState.IDLE;
                        controller.proceed();
                    } else {
                        illegalState = true;
                    }
                    // The error is shown through the owning activity, with the current state name
                    // in the message.
                    if (illegalState) {
                        SplashScreenActivity owner = controller.this$0;
                        ErrorReport.Writer writer = ErrorReport.writer;
                        StringBuilder builder = ModelHelpers.newBuilderFrom("Skip button clicked in state : ");
                        SplashScreenActivity.DownloadState current = controller.state;
                        AppUtils.checkNotNull(current);
                        String message = builder.append(current.name()).toString();
                        owner.showError(writer.wrap(new IllegalStateException(message)).error);
                    }
                    return;
                }
        }
    }

    public SplashButtonHandler(SplashScreenActivity splashScreenActivity, int i) {
        this.kind = i;
        this.activity = splashScreenActivity;
    }
}
