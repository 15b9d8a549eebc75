/*
 * Builds the rows of a search filter list from SearchItem objects: switches, free-text fields,
 * checkboxes nested under collapsible multiple-choice headers, and separators, each picked by the
 * item's type. SearchItemDelegate picks the layout and binds each row, SearchItemViewHolder finds
 * only the views that type needs, and SearchTextWatcher sends typed text back into the item. Every
 * user change goes the same way: the item is updated first, then shadeSearch, and then
 * listener.onSearchUpdated() is called. shadeSearch must be set before the user touches any
 * switch, checkbox or text field, because those handlers dereference it with !!.
 */
package app.gallery

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.util.views.TalrerelImageView
import com.talrerel.quadenix.android.util.views.TalrerelTextView
import com.talrerel.quadenix.core.model.objects.runtime.search.SearchItem
import com.talrerel.quadenix.core.model.objects.runtime.search.SearchItemBasic
import com.talrerel.quadenix.core.model.objects.runtime.search.SearchItemMultiple
import com.talrerel.quadenix.core.model.objects.runtime.search.SearchItemMultipleSubItem
import com.talrerel.quadenix.core.model.objects.runtime.search.SearchItemString
import com.talrerel.quadenix.core.model.objects.runtime.search.shades.ShadeSearch
import app.adapter.SectionedAdapter
import ui.adapter.ExpandableAdapter
import ui.adapter.ChooserItemData as BaseViewHolder
import app.list.GenericListItem
import app.list.ListItem
import app.list.StatefulContentItem
import ui.adapter.ChooserItemData as BaseHolder
import ui.adapter.ExpandableViewHolder
import java.util.Locale

class SearchItemAdapter(
        context: Fragment,
        val listener: SearchListener
) : SectionedAdapter<ListItem<SearchItem, out BaseHolder>>(context) {

	/**
	 * Search state shared by all rows and written by the switch, checkbox and text handlers; it
	 * must be non-null before any of them runs.
	 */
	var shadeSearch: ShadeSearch? = null
	
	//region Interfaces
	//****************************************************************************************************************//
	
	/**
	 * Listener receiving callback when a search item is updated (text field or selection)
	 */
	interface SearchListener {
		/**
		 * Called only after both the search item and shadeSearch hold the new value, so
		 * implementations can read the updated search state right away.
		 */
		fun onSearchUpdated()
	}
	
	//endregion
	
	//region Search Item Delegate
	//****************************************************************************************************************//
	
	inner class SearchItemDelegate(
			item: SearchItem,
			parent: MultipleChoiceItem?
	) : GenericListItem<SearchItem, BaseHolder, MultipleChoiceItem>(item, parent) {
		/**
		 * @inheritDoc
		 */
		override fun createViewHolderInternal(adapter: ExpandableAdapter<*>,
		                                      itemView: View)
		: BaseHolder {
			// Passing the type makes the holder look up only that type's views; holders from
			// createEmptyViewHolderInternal get none of them.
			return SearchItemViewHolder(itemView, this.content().type(), adapter)
		}
		
		/**
		 * @inheritDoc
		 */
		override fun bindViewHolderInternal(adapter: ExpandableAdapter<*>,
		                                    holder: BaseHolder,
		                                    position: Int,
		                                    payloads: List<*>) {
			// The cast expects the holder to come from this delegate's create methods.
			val viewHolder = holder as SearchItemViewHolder
			when (this.content().type()) {
				SearchItem.SearchItemType.BASIC -> {
					val item = this.content() as SearchItemBasic
					viewHolder.switchView!!.text = item.label()
					// The old listener is removed before isChecked is set, so a recycled switch
					// does not fire the previous item's handler and write its tag into
					// shadeSearch.
					viewHolder.switchView!!.setOnCheckedChangeListener(null)
					viewHolder.switchView!!.isChecked = item.selected()
					// The new listener is attached in a runnable posted to the UI thread, so it
					// runs after this bind has returned.
					viewHolder.switchView!!.post {
						viewHolder.switchView?.setOnCheckedChangeListener { _, isChecked ->
							item.setValue(isChecked)
							// The switch's tag joins, or leaves, the search group of the item's position.
							if (isChecked) shadeSearch!!.addTag(item.position.toLong(), item.tag().id())
							else shadeSearch!!.removeTag(item.position.toLong(), item.tag().id())
							listener.onSearchUpdated()
						}
					}
				}
				SearchItem.SearchItemType.STRING -> {
					val item = this.content() as SearchItemString
					viewHolder.label!!.text = item.label()
					// Once the watcher from the holder's constructor is in place, this setText
					// fires it too, so a rebind writes the value into shadeSearch and calls
					// onSearchUpdated.
					viewHolder.userString!!.setText(item.value())
				}
				SearchItem.SearchItemType.MULTIPLE_SUBITEM -> {
					val item = this.content() as SearchItemMultipleSubItem
					viewHolder.checkBox!!.text = item.label()
					viewHolder.checkBox!!.setOnCheckedChangeListener(null)
					viewHolder.checkBox!!.isChecked = item.isSelected
					// The sub-item stores its own state first, then its parent updates shadeSearch
					// for this tag.
					viewHolder.checkBox!!.setOnCheckedChangeListener { _, isChecked ->
						item.isSelected = isChecked
						item.parent().setSelected(item.tag(), isChecked, shadeSearch!!)
						listener.onSearchUpdated()
					}
					// A default sub-item is disabled while its parent has no selection. For
					// example, with isDefault true and selectedItemsCount() 0, isEnabled is false;
					// once a sibling is selected (count 1), it is enabled. The check runs only at
					// bind time.
					viewHolder.checkBox!!.isEnabled = !(item.isDefault && item.parent().selectedItemsCount() <= 0)
				}
				// Separators have nothing to bind.
				SearchItem.SearchItemType.SEPARATOR -> {
				}
				else -> throw IllegalArgumentException("Unsupported search item type")
			}
		}
		
		/**
		 * @inheritDoc
		 */
		override fun getLayoutResInternal(): Int {
			// Each type maps to one layout. MULTIPLE rows are bound by MultipleChoiceItem, whose
			// getLayoutRes returns the same multichoice layout.
			return when (this.content().type()) {
				SearchItem.SearchItemType.BASIC -> R.layout.item_search_switch
				SearchItem.SearchItemType.MULTIPLE -> R.layout.item_search_multichoice
				SearchItem.SearchItemType.MULTIPLE_SUBITEM -> R.layout.item_search_multichoice_item
				SearchItem.SearchItemType.SEPARATOR -> R.layout.item_search_separator
				SearchItem.SearchItemType.STRING -> R.layout.item_search_string
				else -> throw IllegalArgumentException("Unsupported search item type")
			}
		}
		
		/**
		 * @inheritDoc
		 */
		override fun createEmptyViewHolderInternal(adapter: ExpandableAdapter<*>, itemView: View): BaseHolder {
			// Empty holders skip the type switch, so all four view fields stay null.
			return SearchItemViewHolder(itemView, adapter)
		}
		
	}
	
	/**
	 * A basic search item view holder
	 */
	inner class SearchItemViewHolder : BaseViewHolder {
		
		/**
		 * Only the fields for the holder's type are assigned and the rest stay null, which is why
		 * binding reaches them with !!.
		 */
		var switchView: SwitchCompat? = null
		var label: TextView? = null
		var userString: EditText? = null
		var checkBox: CheckBox? = null
		
		/**
		 * Constructor for an empty view holder
		 *
		 * @param itemView the view of the item to be bound
		 * @param adapter  the full adapter
		 */
		constructor(itemView: View, adapter: ExpandableAdapter<*>) : super(itemView, adapter)
		
		/**
		 * Constructor
		 *
		 * @param itemView    the view of the item to be bound
		 * @param type        the type of the item to be bound
		 * @param adapter the full adapter
		 */
		constructor(
				itemView: View,
				type: SearchItem.SearchItemType,
				adapter: ExpandableAdapter<*>)
				: super(itemView, adapter) {
			when (type) {
				SearchItem.SearchItemType.BASIC -> {
					this.switchView = itemView.findViewById(R.id.item_search_switch)
					this.switchView!!.post { switchView?.requestLayout() }
				}
				SearchItem.SearchItemType.STRING -> {
					this.label = itemView.findViewById(R.id.item_search_label)
					this.userString = itemView.findViewById(R.id.item_search_user_string)
					// The touch and text listeners are installed in a posted runnable, after the
					// constructor has returned.
					this.userString!!.post {
						this.userString?.requestLayout()
						// Keep touch events for the text field
						userString?.setOnTouchListener { view, _ ->
							view.parent.requestDisallowInterceptTouchEvent(true)
							// Returning false lets the EditText still handle the touch after it
							// has asked its parent not to intercept the gesture.
							false
						}
						// Add text changed callback
						userString?.addTextChangedListener(SearchTextWatcher(this@SearchItemAdapter, this))
					}
				}
				SearchItem.SearchItemType.MULTIPLE_SUBITEM -> {
					// The item's root view is cast directly, so the sub-item layout must have a
					// CheckBox as its root.
					this.checkBox = itemView as CheckBox
				}
				SearchItem.SearchItemType.SEPARATOR -> {
				}
				else -> throw IllegalArgumentException("Unsupported about item type")
			}
		}
		
	}
	
	/**
	 * Text watcher used to update user string search items
	 *
	 * @property searchAdapter the search adapter
	 * @property viewHolder    the view holder for the search item to be updated
	 * @constructor Constructor
	 *
	 */
	class SearchTextWatcher(
			private val searchAdapter: SearchItemAdapter,
			private val viewHolder: SearchItemViewHolder
	) : TextWatcher {
		/**
		 * The item is looked up through the holder's adapter position at the time of the edit, not
		 * captured once, so a recycled holder always writes into the item it is bound to now. Only
		 * STRING items are changed.
		 */
		override fun afterTextChanged(text: Editable) {
			// Update search item
			val item: SearchItem? = (searchAdapter.getItem(viewHolder.adapterPosition())!! as ListItem<*, *>).content() as SearchItem?
			item?.let {
				if (it.type() == SearchItem.SearchItemType.STRING) {
					val userStringItem = it as SearchItemString
					userStringItem.setValue(text.toString())
					// The search string is read back from the item after setValue, so shadeSearch
					// receives whatever value() returns.
					searchAdapter.shadeSearch!!.setSearchString(userStringItem.value())
					// Ask listener to update list
					this.searchAdapter.listener.onSearchUpdated()
				}
			}
			
		}
		
		/**
		 * The before and on callbacks are required by TextWatcher and left empty; all work happens
		 * in afterTextChanged.
		 */
		override fun beforeTextChanged(text: CharSequence, start: Int, count: Int, after: Int) {
		
		}
		
		override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
		
		}
		
	}
	
	//endregion
	
	//region Multiple Choice Item
	//****************************************************************************************************************//
	
	/**
	 * An expandable list item for multiple choice search items
	 */
	class MultipleChoiceItem(item: SearchItem) : StatefulContentItem<SearchItem, MultipleChoiceViewHolder, SearchItemAdapter.SearchItemDelegate>(item) {
		
		init {
			// Headers start collapsed, so their sub-items stay hidden until the header is
			// expanded.
			isExpanded = false
		}
		
		/**
		 * @inheritDoc
		 */
		override fun getLayoutRes(): Int = R.layout.item_search_multichoice
		
		/**
		 * @inheritDoc
		 */
		override fun createViewHolder(view: View, adapter: ExpandableAdapter<*>): RecyclerView.ViewHolder {
			val type = content().type()
			// The holder's init throws for any type other than MULTIPLE, so this only succeeds for
			// multiple-choice items.
			return MultipleChoiceViewHolder(view, adapter, type)
		}
		
		/**
		 * @inheritDoc
		 */
		override fun bindViewHolder(adapter: ExpandableAdapter<*>,
		                            holder: RecyclerView.ViewHolder,
		                            position: Int,
		                            payloads: List<*>) {
			val viewHolder = holder as MultipleChoiceViewHolder
			
			val type = content().type()
			when (type) {
				SearchItem.SearchItemType.MULTIPLE -> {
					
					val item = content() as SearchItemMultiple
					viewHolder.label.text = item.label()
					// Handle count if required
					val countSelected = item.selectedItemsCount()
					// A count of zero or less clears the text and the selected state. For example,
					// 3 selected sub-items show "(3)" and mark the row selected.
					if (countSelected <= 0) {
						viewHolder.selectedCount.text = null
						viewHolder.itemView.isSelected = false
					} else {
						viewHolder.selectedCount.text = String.format(Locale.getDefault(), "(%d)", countSelected)
						viewHolder.itemView.isSelected = true
					}
				}
				else -> throw IllegalArgumentException("Unsupported search item type")
			}
			
			// Handle arrow state
			viewHolder.arrow.setImageResource(
					when (isExpanded) {
						// The arrow points up when expanded and down when collapsed, and it
						// changes only when this header is rebound.
						true -> R.drawable.ic_action_arrow_top
						else -> R.drawable.ic_action_arrow_bottom
					}
			)
			
		}
	}
	
	class MultipleChoiceViewHolder(
			view: View,
			adapter: ExpandableAdapter<*>,
			type: SearchItem.SearchItemType)
		: ExpandableViewHolder(view, adapter) {
		
		/**
		 * These vals are assigned only in init's MULTIPLE branch; every other type throws, so a
		 * constructed holder always has all three set.
		 */
		val label: TextView
		val selectedCount: TalrerelTextView
		val arrow: TalrerelImageView
		
		init {
			when (type) {
				SearchItem.SearchItemType.MULTIPLE -> {
					label = itemView.findViewById(R.id.item_search_label)
					selectedCount = itemView.findViewById(R.id.item_search_selected_count)
					arrow = itemView.findViewById(R.id.item_search_arrow)
				}
				else -> throw IllegalArgumentException("Unsupported about item type")
			}
		}
	}
	
	//endregion
	
	init {
		// Runs once, when the adapter is constructed.
		showAllHeaders()
	}
}
