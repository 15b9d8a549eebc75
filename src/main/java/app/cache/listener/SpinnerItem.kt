/*
 * Describes a settings row of type SPINNER that shows the given ArrayAdapter and keeps
 * selectedPosition from the selection function. selectionListener forwards each spinner event to
 * the supplied listener and then re-reads selection with the spinner's own context, so
 * selectedPosition follows whatever the listener stored. refresh re-reads it on demand.
 */
package app.cache.listener

import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter

public class SpinnerItem(context: Context, position: Int, public val label: String, public val selection: (Context) -> Int, public val adapter: ArrayAdapter<*>, listener: AdapterView.OnItemSelectedListener) : SettingItem(SettingItem.SettingItemType.SPINNER, position) {

    /**
     * The adapter is not compared, and selectedPosition is left out, so an item stays equal as its
     * selection changes.
     */
    override fun equals(other: Any?): Boolean = if (!super.equals(other)) false
                                                       else if (other !is SpinnerItem) false
                                                       else if (label != other.label) false
                                                       else if (selection !== other.selection) false
                                                       else selectionListener == other.selectionListener

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + label.hashCode()
        result = 31 * result + selection.hashCode()
        return 31 * result + selectionListener.hashCode()
    }

    override fun refresh(context: Context) {
        selectedPosition = selection(context)
    }

    public val selectionListener: AdapterView.OnItemSelectedListener = object : AdapterView.OnItemSelectedListener {

        public override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
            listener.onItemSelected(parent, view, pos, id)
            selectedPosition = selection(parent.context)
        }

        // Also re-reads selection when nothing is selected, keeping selectedPosition in line with
        // the stored value.
        public override fun onNothingSelected(parent: AdapterView<*>) {
            listener.onNothingSelected(parent)
            selectedPosition = selection(parent.context)
        }
    }

    public var selectedPosition: Int = selection(context)
}
