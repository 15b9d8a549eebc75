/*
 * Click handler for the home buttons panels: mode 0 closes whatever panel is active, and any other
 * mode cycles the secondary panel.
 */
package app.ui.click2;

import android.view.View;

import app.deeplink.AnimationMode;

@SuppressWarnings("ConstantConditions")
public final class AnimateClickListener implements View.OnClickListener {
  public final HomeFragmentViews target;
  public final int mode;

  public AnimateClickListener(HomeFragmentViews target, int mode) {
    this.mode = mode;
    this.target = target;
  }

  @Override
  public final void onClick(View v) {
    // Mode 0 leaves the buttons' state field as it is.
    switch (mode) {
      case 0:
        target.getButtons().hideActivePanel(AnimationMode.ANIMATE);
        return;
      default:
        HomeButtons buttons = target.getButtons();
        // DEFAULT_STATE goes to DISPLAY_SECONDARY with the dim shown; DISPLAY_PRIMARY goes to
        // DISPLAY_SECONDARY, swapping panels without touching the dim; DISPLAY_SECONDARY returns
        // to DEFAULT_STATE with the dim hidden. The state is set by hand after each animation
        // call.
        switch (buttons.state) {
          case DEFAULT_STATE:
            buttons.showSecondaryPanel(AnimationMode.ANIMATE);
            buttons.setDimVisible(true, AnimationMode.ANIMATE);
            buttons.state = HomeButtons.PanelState.DISPLAY_SECONDARY;
            return;
          case DISPLAY_PRIMARY:
            buttons.hidePrimaryPanel(AnimationMode.ANIMATE);
            buttons.showSecondaryPanel(AnimationMode.ANIMATE);
            buttons.state = HomeButtons.PanelState.DISPLAY_SECONDARY;
            return;
          case DISPLAY_SECONDARY:
            buttons.hideSecondaryPanel(AnimationMode.ANIMATE);
            buttons.setDimVisible(false, AnimationMode.ANIMATE);
            buttons.state = HomeButtons.PanelState.DEFAULT_STATE;
            return;
          default:
            break;
        }
    }
  }
}
