/*
 * Groups menu buttons under one key: a required primary, an optional secondary shown when the
 * group is opened, and child items. buildLayout turns the current active, visible and opened state
 * into an ordered GroupHolder for TalrerelButtonLayout, and toLayoutButton marks hidden entries to
 * animate in. updateVisibility drops view bindings. mapKeys swaps every item for the one the
 * mapper returns for the same key and keeps each view's enabled state.
 */
package app.configurator.menu2

import com.google.common.collect.Lists
import com.talrerel.quadenix.android.util.views.layouts.TalrerelButtonLayout
import java.util.LinkedHashMap

class ButtonGroup(
  val groupKey: ButtonLayoutAnimator.ButtonKey,
  var primary: MenuItem2?,
  var secondary: MenuItem2? = null
) {
  var opened = false
  /**
   * Fixed at construction; it picks the toggle layout or the flat layout in buildLayout, even
   * after mapKeys replaces secondary.
   */
  val hasSecondary: Boolean
  val children = ArrayList<MenuItem2>()

  /**
   * primary must be non-null here or construction throws; primary and secondary both take this
   * group's key.
   */
  init {
    this.hasSecondary = secondary != null
    primary!!.setGroup(this)
    if (secondary != null) {
      secondary!!.setGroup(this)
    }
  }

  fun collectButtons(): MutableList<MenuItem2> {
    val buttons = children.toMutableList()
    if (null != primary) {
      buttons.add(primary!!)
    }
    if (null != secondary) {
      buttons.add(secondary!!)
    }
    return buttons
  }

  /**
   * Example: with a secondary, opened, and children A and B active and visible, keys are
   * [secondary, A, B]; closed gives [primary] alone; with only A active, keys are [A].
   */
  fun buildLayout(): TalrerelButtonLayout.GroupHolder {
    var activeButton: MenuItem2
    val activeButtons = ArrayList<TalrerelButtonLayout.ButtonHolder>()
    val keys = ArrayList<MenuItem2>()
    val allActive = ArrayList<MenuItem2>()
    for (child in children) {
      if (child.active && child.visible) {
        allActive.add(child)
      }
    }
    if (hasSecondary) {
      if (allActive.isEmpty()) {
        // no visible child: the primary is kept, but hidden
        primary!!.active = true
        primary!!.changeVisibility(false)
        keys.add(primary!!)
      } else if (allActive.size > 1) {
        // multiple shown menu => a toggle is shown
        if (opened) {
          // opened: we add secondary
          secondary!!.changeVisibility(true)
          keys.add(secondary!!)
          // we add all actives
          keys.addAll(allActive)
        } else {
          // closed: we add primary only
          primary!!.changeVisibility(true)
          keys.add(primary!!)
        }
      } else {
        // a single active button: added without toggle
        keys.addAll(allActive)
      }
    } else {
      // no secondary: primary (if active) followed by all actives
      if (primary!!.active) {
        keys.add(primary!!)
      }
      keys.addAll(allActive)
      if (keys.isEmpty()) {
        // empty group: keep the primary, hidden
        primary!!.active = true
        primary!!.changeVisibility(false)
        keys.add(primary!!)
      }
    }
    // keys[0] stays first and the rest are appended in reverse, so keys [S, A, B, C] produce
    // holders [S, C, B, A].
    if (!keys.isEmpty()) {
      activeButton = keys[0]
      activeButtons.add(toLayoutButton(activeButton))
    }
    for (i in keys.indices.reversed()) {
      if (i != 0) {
        activeButton = keys[i]
        activeButtons.add(toLayoutButton(activeButton))
      }
    }
    return TalrerelButtonLayout.GroupHolder(groupKey, activeButtons)
  }

  /**
   * The item's view must be bound or this throws; a primary hidden by buildLayout therefore always
   * gets animateIn.
   */
  fun toLayoutButton(activeButton: MenuItem2): TalrerelButtonLayout.ButtonHolder {
    val holder = TalrerelButtonLayout.ButtonHolder(activeButton.view!!, activeButton.key)
    if (false == activeButton.active || false == activeButton.visible) {
      holder.animateIn = true
    }
    return holder
  }

  /**
   * false clears every view; true clears only primary and secondary, and only when the group has a
   * secondary.
   */
  fun updateVisibility(mustRebindChildren: Boolean) {
    if (false == mustRebindChildren || hasSecondary) {
      primary!!.clearViews()
      if (null != secondary) {
        secondary!!.clearViews()
      }
    }
    if (mustRebindChildren) {
      return
    }
    for (key in children) {
      key.clearViews()
    }
  }

  /**
   * With a secondary the primary is left out, and when visibleOnly is false the live children list
   * itself is returned, so changes to it change the group.
   */
  fun getVisibleButtons(visibleOnly: Boolean): MutableList<MenuItem2> {
    val buttons: MutableList<MenuItem2>
    if (hasSecondary) {
      buttons = children
    } else {
      buttons = Lists.newArrayList(primary!!)
      buttons.addAll(children)
    }
    if (visibleOnly) {
      val all = Lists.newArrayList(buttons)
      val iter = all.iterator()
      while (iter.hasNext()) {
        if (!(iter.next()).visible) {
          iter.remove()
        }
      }
      return all
    }
    return buttons
  }

  /**
   * Enabled states are saved by key before the views are cleared, then restored only on
   * replacement items that already have a view; with a duplicate key the last saved state wins.
   */
  fun mapKeys(mapper: Function1<ButtonLayoutAnimator.ButtonKey, MenuItem2>) {
    // backup
    val enable = LinkedHashMap<ButtonLayoutAnimator.ButtonKey, Boolean>();
    for (b in this.collectButtons()) {
      b.view?.let { enable.put(b.key, it.isEnabled) };
    }
    this.updateVisibility(false);
    this.primary = this.primary?.let { mapper(it.key) };
    this.secondary = this.secondary?.let { mapper(it.key) };
    val childrenMap = Lists.newArrayListWithCapacity<MenuItem2>(this.children.size);
    for (c in this.children) {
      childrenMap.add(mapper(c.key));
    }
    this.children.clear();
    this.children.addAll(childrenMap);

    // re-enable
    for (b in this.collectButtons()) {
      if (enable.containsKey(b.key)) {
        b.view?.isEnabled = enable.get(b.key)!!;
      }
    }
  }

  override fun toString(): String {
    val builder = StringBuilder()
    if (hasSecondary) {
      if (opened) {
        builder.append("Opened menu : ")
      } else {
        builder.append("Closed menu : ")
      }
    }
    builder.append(primary!!)
    return builder.toString()
  }

}
