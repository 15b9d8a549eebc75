package com.google.firebase.components;

import diagnostics2.ErrorReport;

import io.reactivex.rxjava3.functions.Consumer;

import com.google.firebase.crashlytics.ndk.CrashlyticsNdkRegistrar;
import com.talrerel.quadenix.android.activities.BaseActivity;
import com.talrerel.quadenix.android.util.AppOpeningManager;

import app.fragments.BaseFragmentController;
import app.fragments.CatalogControllerImpl;
import app.fragments.RecapController;

import scripts.ConfiguratorScriptsImpl;

import util.AppUtils;

import java.util.Objects;

// One class serves several callbacks; q selects which one runs.
public final class a_2 implements ComponentFactory, Consumer {
    /**
     * One class serves several callbacks; q selects which one runs, and r must have the type that
     * branch casts it to, or the call throws ClassCastException.
     */
    public final int q;
    public final Object r;

    @Override
    public Object create(ComponentContainer componentContainer) {
        switch (this.q) {
            default: {
                // Any q other than 0 sends r to the Crashlytics NDK registrar.
                return CrashlyticsNdkRegistrar.a((CrashlyticsNdkRegistrar) this.r, componentContainer);
            }
            case 0:
        }
        // Only q of 0 reaches here, through the empty case above.
        return Component.b(this.r, componentContainer);
    }

    public a_2(Object object, int n) {
        this.q = n;
        this.r = object;
    }

    @Override
    public void accept(Object object) {
        // Here q means something different from b(): 0 and 1 are UI controllers, 2 the opening
        // manager, anything else the scripts.
        switch (this.q) {
            case 0: {
                BaseFragmentController controller = (CatalogControllerImpl) this.r;
                Throwable throwable = (Throwable) object;
                BaseActivity activity = controller.activity;
                // Fails fast with NullPointerException when the controller has no activity,
                // instead of dropping the error silently.
                Objects.requireNonNull(activity);
                BaseActivity context = controller.activity;
                Objects.requireNonNull(context);
                activity.displayMessage(AppUtils.errorMessage(throwable, context), 0, null, null, false);
                return;
            }
            case 1: {
                BaseFragmentController controller = (RecapController) this.r;
                Throwable throwable = (Throwable) object;
                BaseActivity activity = controller.activity;
                Objects.requireNonNull(activity);
                // Unlike case 0, the message comes from ErrorReport and needs no context.
                activity.displayMessage(ErrorReport.writer.displayed(throwable).getMessage(), 0, null, null, false);
                return;
            }
            case 2: {
                ((AppOpeningManager) this.r).reportError((Throwable) object);
                return;
            }
            default: {
                ConfiguratorScriptsImpl scripts = (ConfiguratorScriptsImpl) this.r;
                Throwable throwable = (Throwable) object;
                // The second and third arguments take logError's default values (true, true).
                scripts.logError(throwable, true, true);
                return;
            }
        }
    }
}
