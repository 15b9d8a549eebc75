/*
 * Renders one DownloadController snapshot onto a SplashScreenViewHolder. Each call refills the
 * credential fields from AppParameters and picks the message text, color and weight for the
 * current state. It then sets the enabled flag of every button and credential field and, while
 * downloading, the progress bar and detail text. When updateButtons is false it also shows or
 * hides each control through holder.show and holder.hide with the given AnimationMode, using one
 * fixed set per state. The only value kept between calls is holder.lastText, which stops an
 * unchanged message from fading in again.
 */
package com.talrerel.quadenix.android.activities.splashscreen

import android.graphics.Typeface

import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.splashscreen.SplashScreenActivity.DownloadController
import com.talrerel.quadenix.android.activities.splashscreen.SplashScreenActivity.DownloadState
import com.talrerel.quadenix.android.activities.splashscreen.SplashScreenActivity.DownloadState.*
import com.talrerel.quadenix.android.activities.splashscreen.SplashScreenActivity.SplashScreenViewHolder
import com.talrerel.quadenix.android.activities.splashscreen.SplashScreenActivity.SplashscreenDownloadMode.OFFLINE_MODE
import app.configuration.creation.DataRequirement as RequirementLevel
import app.configurator2.AppController
import app.settings.AppParameters
import app.deeplink.AnimationMode
import app.deeplink.ViewStyleHelper
import app.deeplink.TypefaceUtils.getColorCompat
import app.deeplink.getHolderString as getString
import app.deeplink.GlideUtils.isOfflineModeAllowed

/**
 * The controller supplies state, messages, mode and progress. The buttons value is passed
 * unchanged to every show and hide call.
 */
internal class SplashScreenStateUpdater(
  private val state: DownloadController,
  private val activity: SplashScreenActivity,
  private val updateButtons: Boolean,
  private val buttons: AnimationMode
) : (SplashScreenViewHolder) -> Unit {

  override fun invoke(holder: SplashScreenViewHolder) {
    // A stored password is written only when a stored login exists; a missing login leaves both
    // fields as they were.
    val login = AppParameters.getLogin()
    if (login != null) {
      holder.loginField.setText(login)
      val password = AppParameters.getPassword()
      if (password != null) {
        holder.passwordField.setText(password)
      }
    }
    // Every branch assigns color and weight. textToDisplay stays null unless a branch sets it, as
    // in IDLE.
    var fontColor: Int
    var fontState: Int
    var textToDisplay: String? = null

    when(state.state) {
      DownloadState.DOWNLOADING -> {
        fontColor = R.color.splashscreen_text_color
        fontState = Typeface.NORMAL
        // While downloading, errorMessage is shown in the normal color even when
        // messageIsPersistent is true.
        textToDisplay = state.errorMessage
      }
      DownloadState.DEFAULT_CREDENTIALS,
      DownloadState.WAITING_CREDENTIALS -> {
        fontColor = R.color.splashscreen_text_color
        fontState = Typeface.NORMAL
        // A pending message turns red only when persistent. Without one, the hint text is shown in
        // the hint color, bold only if the resource flag is true.
        if (state.errorMessage != null) {
          if (state.messageIsPersistent) {
            fontColor = R.color.red_800
          }
          textToDisplay = state.errorMessage
        } else {
          fontColor = R.color.splashscreen_big_message_hint_color
          fontState =
              if (holder.resources.getBoolean(R.bool.splashscreen_big_message_hint_is_bold)) {
                Typeface.BOLD
              } else {
                Typeface.NORMAL
              }
          textToDisplay = state.hintText
        }
      }
      // Post-credential states show errorMessage, red when persistent; a null errorMessage makes
      // textToDisplay null.
      DownloadState.STORED_CREDENTIALS,
      DownloadState.WAITING_FOR_CONFIRMATION,
      DownloadState.FINISHED,
      DownloadState.WAITING_FOR_CONFIRMATION_NOT_USABLE,
      DownloadState.PAUSED -> {
        fontColor = R.color.splashscreen_text_color
        fontState = Typeface.NORMAL
        if (state.messageIsPersistent) {
          fontColor = R.color.red_800
        }
        textToDisplay = state.errorMessage
      }
      else -> {
        fontColor = R.color.splashscreen_text_color
        fontState = Typeface.NORMAL
      }
    }
    // The fade runs only when the text differs from the last applied one: two calls with the same
    // hint fade once. Color and typeface below are still reapplied on every call.
    if (holder.lastText != textToDisplay) {
      ViewStyleHelper.setTextWithFade(holder.message, textToDisplay)
      holder.lastText = textToDisplay
    }
    holder.message.setTextColor(holder.context.getColorCompat(fontColor))
    // Typeface.create keeps the current family and changes only the style, so switching between
    // BOLD and NORMAL keeps the font.
    holder.message.setTypeface(Typeface.create(holder.message.typeface, fontState))

    // Login is clickable in all three credential states, but the fields are editable only in
    // WAITING_CREDENTIALS.
    holder.loginButton.isEnabled =
        (state.state === DownloadState.DEFAULT_CREDENTIALS
          || state.state === DownloadState.STORED_CREDENTIALS
          || state.state === DownloadState.WAITING_CREDENTIALS)
    // Pause/resume is enabled when paused, or when downloading and downloadHelper.canPause returns
    // true.
    holder.pauseResumeButton.isEnabled =
        (state.state === PAUSED || (state.state === DOWNLOADING
          && activity.downloadHelper.canPause(activity)))
    // The label changes only for DOWNLOADING and PAUSED; in other states it keeps the label set
    // last.
    if (state.state === DOWNLOADING) {
      holder.pauseResumeButton.text = holder.getString(R.string.pause)
    } else if (state.state === PAUSED) {
      holder.pauseResumeButton.text = holder.getString(R.string.resume_download)
    }
    // Downloading offline leaves stop disabled, downloading online enables it, and PAUSED enables
    // it in either mode.
    holder.stopButton.isEnabled =
        (state.downloadMode != OFFLINE_MODE && state.state === DOWNLOADING)
          || state.state === PAUSED
    holder.updateButton.isEnabled =
        (state.state === WAITING_FOR_CONFIRMATION
          || state.state === WAITING_FOR_CONFIRMATION_NOT_USABLE)
    // In offline mode skip is enabled in any state; otherwise only while WAITING_FOR_CONFIRMATION.
    holder.skipButton.isEnabled =
        (state.state === WAITING_FOR_CONFIRMATION || state.downloadMode === OFFLINE_MODE)
    holder.loginField.isEnabled = state.state === WAITING_CREDENTIALS
    holder.passwordField.isEnabled = state.state === WAITING_CREDENTIALS

    if (state.state === DOWNLOADING) {
      // Indeterminate progress shows progressMax, which is a full bar. Otherwise the real value is
      // shown, for example 40 of 100.
      val currentProgress = if (state.indeterminate) state.progressMax else state.progress
      // A value of zero or below is applied with animation turned off and then turned back on.
      // Positive values keep the current animation setting.
      if (currentProgress <= 0) {
        holder.progressBar.setAnimationEnabled(false)
      }
      holder.progressBar.setProgress(currentProgress)
      if (currentProgress <= 0) {
        holder.progressBar.setAnimationEnabled(true)
      }
      holder.progressText.text = state.detailText
    }
    // Lays out the views for the current state
    if (!updateButtons) {
      // This layout block runs only when updateButtons is false; the enabled flags above are
      // applied on every call.
      val offlineMode = state.downloadMode === OFFLINE_MODE
      // The offline switch is offered only if the project settings are not RequirementLevel.ALL
      // and the resources allow offline mode.
      val offlineAllowed = (AppController.settings.getProjectSettings() !== RequirementLevel.ALL
          && isOfflineModeAllowed(holder.resources))
      when(state.state) {
        // FINISHED and IDLE hide every listed control and show none.
        FINISHED -> {
          holder.hide(
              buttons,
              holder.loginButton,
              holder.offlineSwitchLayout,
              holder.stopButton,
              holder.updateButton,
              holder.pauseResumeButton,
              holder.skipButton,
              holder.loginFieldWrapper,
              holder.passwordFieldWrapper,
              holder.forgottenPassword,
              holder.progressBar,
              holder.progressText)
        }
        IDLE -> {
          holder.hide(
              buttons,
              holder.loginButton,
              holder.stopButton,
              holder.updateButton,
              holder.skipButton,
              holder.pauseResumeButton,
              holder.forgottenPassword,
              holder.progressBar,
              holder.progressText,
              holder.offlineSwitchLayout,
              holder.loginFieldWrapper,
              holder.passwordFieldWrapper)
        }
        // Offline, skip is shown where stop would be; online, stop is shown and skip hidden.
        // Progress views stay hidden while paused.
        PAUSED -> {
          holder.show(
              buttons,
              holder.pauseResumeButton,
              if (offlineMode) holder.skipButton else holder.stopButton
          )

          holder.hide(
              buttons,
              holder.loginButton,
              holder.updateButton,
              if (offlineMode) holder.stopButton else holder.skipButton,
              holder.forgottenPassword,
              holder.progressBar,
              holder.progressText,
              holder.offlineSwitchLayout,
              holder.loginFieldWrapper,
              holder.passwordFieldWrapper
          )
        }
        // Confirmation offers update and skip. All credential and download controls are hidden.
        WAITING_FOR_CONFIRMATION -> {
          holder.show(
              buttons,
              holder.updateButton,
              holder.skipButton
          )

          holder.hide(
              buttons,
              holder.loginButton,
              holder.pauseResumeButton,
              holder.stopButton,
              holder.forgottenPassword,
              holder.progressBar,
              holder.progressText,
              holder.offlineSwitchLayout,
              holder.loginFieldWrapper,
              holder.passwordFieldWrapper
          )
        }
        // This variant offers update alone, so skip is hidden as well.
        WAITING_FOR_CONFIRMATION_NOT_USABLE -> {
          holder.show(
              buttons,
              holder.updateButton
          )

          holder.hide(
              buttons,
              holder.loginButton,
              holder.pauseResumeButton,
              holder.stopButton,
              holder.skipButton,
              holder.forgottenPassword,
              holder.progressBar,
              holder.progressText,
              holder.offlineSwitchLayout,
              holder.loginFieldWrapper,
              holder.passwordFieldWrapper
          )
        }
        // Stored credentials need only the login button. The credential fields and the
        // forgotten-password link stay hidden.
        STORED_CREDENTIALS -> {
          if (offlineAllowed) {
            holder.show(
                buttons,
                holder.offlineSwitchLayout
            )
          } else {
            holder.hide(
                buttons,
                holder.offlineSwitchLayout
            )
          }
          holder.show(
              buttons,
              holder.loginButton
          )

          holder.hide(
              buttons,
              holder.stopButton,
              holder.updateButton,
              holder.pauseResumeButton,
              holder.skipButton,
              holder.forgottenPassword,
              holder.progressBar,
              holder.progressText,
              holder.loginFieldWrapper,
              holder.passwordFieldWrapper
          )
        }
        // WAITING_CREDENTIALS is the only state that shows the credential fields and the
        // forgotten-password link next to login.
        WAITING_CREDENTIALS -> {
          if (offlineAllowed) {
            holder.show(
                buttons,
                holder.offlineSwitchLayout
            )
          } else {
            holder.hide(
                buttons,
                holder.offlineSwitchLayout
            )
          }

          holder.show(
              buttons,
              holder.loginButton,
              holder.forgottenPassword,
              holder.loginFieldWrapper,
              holder.passwordFieldWrapper
          )

          holder.hide(
              buttons,
              holder.stopButton,
              holder.updateButton,
              holder.pauseResumeButton,
              holder.skipButton,
              holder.progressBar,
              holder.progressText
          )
        }
        // This uses the same layout as STORED_CREDENTIALS: the login button plus the optional
        // offline switch.
        DEFAULT_CREDENTIALS -> {
          if (offlineAllowed) {
            holder.show(
                buttons,
                holder.offlineSwitchLayout
            )
          } else {
            holder.hide(
                buttons,
                holder.offlineSwitchLayout
            )
          }
          holder.show(
              buttons,
              holder.loginButton
          )

          holder.hide(
              buttons,
              holder.stopButton,
              holder.pauseResumeButton,
              holder.updateButton,
              holder.skipButton,
              holder.forgottenPassword,
              holder.loginFieldWrapper,
              holder.passwordFieldWrapper,
              holder.progressBar,
              holder.progressText
          )
        }
        // Hide runs before show here. The stop/skip swap by mode matches PAUSED, and the progress
        // views are shown.
        DOWNLOADING -> {
          holder.hide(
              buttons,
              holder.loginButton,
              holder.updateButton,
              if (offlineMode) holder.stopButton else holder.skipButton,
              holder.forgottenPassword,
              holder.offlineSwitchLayout,
              holder.loginFieldWrapper,
              holder.passwordFieldWrapper)
          holder.show(
              buttons,
              holder.pauseResumeButton,
              if (offlineMode) holder.skipButton else holder.stopButton,
              holder.progressBar,
              holder.progressText
          )
        }
        else -> {

        }
      }
    }
  }
}
