/*
 * A home slide that carries a name and an ordered list of shortcuts. The list starts empty and
 * grows only by appending. Its type is always HOMEPAGE, and its fileable key is "homepage" paired
 * with the slide id.
 */
package com.talrerel.quadenix.core.model.objects.server;

import com.talrerel.quadenix.core.model.enums.home_slides.HomeSlideType;

import java.util.ArrayList;
import java.util.List;

import app.util.Pair2;

public class HomePage extends HomeSlide {

  public HomePage(final long id, final int position, final String name) {
    super(id, position);
    this.name = name;
    shortcuts = new ArrayList<>();
  }

  public void addShortcut(final HomePageShortcut shortcut) {
    shortcuts.add(shortcut);
  }

  @Override
  public Pair2<String, Long> getFileableInfo() {
    return new Pair2<>("homepage", id());
  }

  /**
   * Returns the list itself, not a copy, so callers can read or change the page's shortcuts
   * through it.
   */
  public List<HomePageShortcut> getShortcuts() {
    return shortcuts;
  }

  @Override
  public HomeSlideType getType() {
    return HomeSlideType.HOMEPAGE;
  }

  public String name() {
    return name;
  }

  /** Name. */
  private final String name;

  /** Shortcuts. */
  private final List<HomePageShortcut> shortcuts;
}
