/*
 * Combines BaseView with libGDX AndroidFragmentApplication.Callbacks, adding no members.
 */
package app.search.ui

import com.badlogic.gdx.backends.android.AndroidFragmentApplication

interface GdxFragmentView : BaseView, AndroidFragmentApplication.Callbacks
