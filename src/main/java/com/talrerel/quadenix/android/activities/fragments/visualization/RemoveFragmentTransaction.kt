/*
 * Removes a fragment with animations that depend on direction: a fade when forward, a left slide
 * otherwise.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.talrerel.quadenix.android.acova.R
import kotlin.jvm.internal.Lambda

internal class RemoveFragmentTransaction(
    private val forward: Boolean,
    private val fragment: Fragment,
) : Lambda<Unit>(1), Function1<FragmentTransaction, Unit> {
    override fun invoke(transaction: FragmentTransaction) {
        // Custom animations apply only to operations added after this call, so it must come before
        // remove(). In a pure removal only the second, exit animation plays.
        transaction.setCustomAnimations(
            if (forward) {
                android.R.anim.fade_in
            } else {
                R.anim.slide_in_left
            },
            if (forward) {
                android.R.anim.fade_out
            } else {
                R.anim.slide_out_left
            },
        ).remove(fragment)
    }
}
