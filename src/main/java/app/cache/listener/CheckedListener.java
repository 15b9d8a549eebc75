/*
 * Forwards a compound button's checked change to a two-argument callback, then resets the owning
 * SwitchItem's checked state from the Boolean returned by the item's value function for the
 * button's Context.
 */
package app.cache.listener;

import android.content.Context;
import android.widget.CompoundButton;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class CheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final Function2 changeListener;
    public final SwitchItem owner;

    public CheckedListener(Function2 changeListener, SwitchItem switchItem) {
        this.changeListener = changeListener;
        this.owner = switchItem;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        Function2 changeListener = this.changeListener;
        SwitchItem owner = this.owner;
        // The callback runs before the provider is read, so the provider sees any change the
        // callback made; the final checked state comes from the provider, not from isChecked.
        changeListener.invoke(compoundButton, isChecked);
        Function1<Context, Boolean> checkedProvider = owner.getValue();
        Context context = compoundButton.getContext();
        owner.setChecked(checkedProvider.invoke(context).booleanValue());
    }
}
