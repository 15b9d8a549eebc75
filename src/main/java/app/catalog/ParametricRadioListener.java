/*
 * Turns a change of the radio selection in the parametric dimensions fragment into an animated
 * toggle, applied through withView.
 */
package app.catalog;

import android.widget.RadioGroup;

import com.talrerel.quadenix.android.acova.R;
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogParametricDimensionsFragment;

import app.deeplink.AnimationMode;
import util.AppUtils;

/**
 * Listener on the yes/no radio of the parametric dimensions fragment
 */
public final class ParametricRadioListener implements RadioGroup.OnCheckedChangeListener {
    public final CatalogParametricDimensionsFragment fragment;

    public ParametricRadioListener(CatalogParametricDimensionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        CatalogParametricDimensionsFragment fragment = this.fragment;
        AppUtils.checkNotNullParam(fragment, "this$0");
        // The toggle is true only when the checked id is the yes button. Any other id, including a
        // cleared selection, gives false.
        fragment.withView(new ParametricDimensionsToggle(checkedId == R.id.fragment_parametric_radio_yes, AnimationMode.ANIMATE));
    }
}
