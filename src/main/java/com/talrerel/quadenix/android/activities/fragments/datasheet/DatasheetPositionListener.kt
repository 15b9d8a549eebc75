package com.talrerel.quadenix.android.activities.fragments.datasheet

import listeners.StringIndexListener

/**
 * This class is responsible for forwarding the selected index to the [DatasheetFragment]'s presenter
 */
class DatasheetPositionListener(
    private val fragment: DatasheetFragment
) : StringIndexListener {
    /**
     * Only the index is forwarded and the string value is ignored. Nothing happens without a
     * presenter.
     */
    override fun onValueChanged(value: String?, index: Int) {
        fragment.presenter?.setSelectedIndex(index)
    }
}
