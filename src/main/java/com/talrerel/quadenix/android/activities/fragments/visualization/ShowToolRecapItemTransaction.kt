/*
 * Replaces the content of the recap container with a new ToolRecapItem bound to the recap's
 * targeted controller. It fades when forward and slides in from the left otherwise.
 * ShowToolRecapListTransaction does the same for ToolRecapList with right-hand slides.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import kotlin.jvm.internal.Lambda

internal class ShowToolRecapItemTransaction(
    private val forward: Boolean,
    private val recap: ToolRecap,
) : Lambda<Unit>(1), Function1<FragmentTransaction, Unit> {
    override fun invoke(transaction: FragmentTransaction) {
        // Set before replace() because custom animations apply only to operations added after
        // them.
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
        )
        val targetedController = recap.targetedController
        // A fresh instance on every call. The arguments Bundle carries the NORMAL opening mode and
        // the controller, and fragment arguments survive recreation.
        val fragment: Fragment = ToolRecapItem()
        val bundle = Bundle()
        BaseFragment.putArguments(bundle, BaseFragment.OpeningMode.NORMAL, targetedController)
        fragment.arguments = bundle
        // replace removes any fragment currently in fragment_recap_container before adding this
        // one.
        transaction.replace(
            R.id.fragment_recap_container,
            fragment,
        )
    }
}
