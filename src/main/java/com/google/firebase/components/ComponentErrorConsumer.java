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

// One class serves several callbacks; kind selects which one runs.
public final class ComponentErrorConsumer implements ComponentFactory, Consumer {
    /**
     * One class serves several callbacks; kind selects which one runs, and owner must have the type that
     * branch casts it to, or the call throws ClassCastException.
     */
    public final int kind;
    public final Object owner;

    @Override
    public Object create(ComponentContainer componentContainer) {
        switch (this.kind) {
            default: {
                // Any kind other than 0 sends owner to the Crashlytics NDK registrar.
                return CrashlyticsNdkRegistrar.a((CrashlyticsNdkRegistrar) this.owner, componentContainer);
            }
            case 0:
        }
        // Only kind 0 reaches here, through the empty case above.
        return Component.b(this.owner, componentContainer);
    }

    public ComponentErrorConsumer(Object object, int n) {
        this.kind = n;
        this.owner = object;
    }

    @Override
    public void accept(Object object) {
        // Here kind means something different from create(): 0 and 1 are UI controllers, 2 the opening
        // manager, anything else the scripts.
        switch (this.kind) {
            case 0: {
                BaseFragmentController controller = (CatalogControllerImpl) this.owner;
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
                BaseFragmentController controller = (RecapController) this.owner;
                Throwable throwable = (Throwable) object;
                BaseActivity activity = controller.activity;
                Objects.requireNonNull(activity);
                // Unlike case 0, the message comes from ErrorReport and needs no context.
                activity.displayMessage(ErrorReport.writer.displayed(throwable).getMessage(), 0, null, null, false);
                return;
            }
            case 2: {
                ((AppOpeningManager) this.owner).reportError((Throwable) object);
                return;
            }
            default: {
                ConfiguratorScriptsImpl scripts = (ConfiguratorScriptsImpl) this.owner;
                Throwable throwable = (Throwable) object;
                // The second and third arguments take logError's default values (true, true).
                scripts.logError(throwable, true, true);
                return;
            }
        }
    }
}
