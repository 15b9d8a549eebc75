/*
 * Hosts the cart full screen, adding the cart and sender entries to the base screens; createIntent
 * builds the intent that opens it.
 */
package com.talrerel.quadenix.android.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.search.ui.BaseView.NavigationEntry
import com.talrerel.quadenix.android.activities.fragments.CartFragment

/** The cart, with the quote request form. */
class CartActivity : BaseActivity() {

    override fun getSupportedScreens(): MutableList<NavigationEntry> {
        val list = super.getSupportedScreens()
        list.add(NavigationEntry.CART_IN_ACTIVITY)
        list.add(NavigationEntry.SENDER_IN_ACTIVITY)
        return list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only a first start adds the fragment; after a restore the fragment manager brings it
        // back.
        if (savedInstanceState == null) {
            addFragment(CartFragment(), "CartFragmentTag")
        }
    }

    companion object {
        fun createIntent(context: Context): Intent = Intent(context, CartActivity::class.java)
    }
}
