/*
 * Click callback that opens the url from the home fragment's activity; requireActivity throws when
 * the fragment is detached.
 */
package com.talrerel.quadenix.android.activities.fragments.home

import android.view.View
import coroutines.ExceptionUtils

class UrlClickHandler(
    private val fragment: HomeFragment,
    private val url: String
) : Function1<View, Unit> {
    override fun invoke(view: View) {
        ExceptionUtils.openLink(
            fragment.requireActivity(), url
        )
    }

}
