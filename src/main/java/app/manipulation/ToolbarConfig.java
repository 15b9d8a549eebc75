package app.manipulation;

import app.selection3.PoiSelection;

/** Interaction mode and toolbar style of a view. */
public final class ToolbarConfig {
  /** Nature of the possible user interactions. */
  public final UiMode mode;

  /** Toolbar style. */
  public final ToolbarStyle style;

  /** Set by the three-argument constructor. */
  public final boolean hasCustomMode;

  /** Constructs a new {@link ToolbarConfig}. */
  public
  ToolbarConfig(UiMode mode, ToolbarStyle style) {
    this.mode = mode;
    this.style = style;
    this.hasCustomMode = false;
  }

  /** Constructs a new {@link ToolbarConfig}. */
  public ToolbarConfig(UiMode mode, ToolbarStyle style, boolean custom) {
    this.mode = mode;
    this.style = style;
    // The flag is true for every config built here; the value of custom is not read.
    this.hasCustomMode = true;
  }

  /**
   * Check if a toolbar is currently displayed.
   *
   * @return {@code true} if so.
   */
  public final boolean hasToolbar() {
    // PoiSelection.currentMode, when set, overrides this config's style; this config's own style
    // applies only when it is null.
    return (PoiSelection.currentMode == null ? style : PoiSelection.currentMode.style) != ToolbarStyle.NO_TOOLBAR;
  }

  /**
   * Mode of the current config if there is one, else this one's.
   *
   * @return the active {@link UiMode}.
   */
  public final UiMode activeMode() {
    final ToolbarConfig current = PoiSelection.currentMode;
    return current == null ? mode : current.mode;
  }

  /**
   * Style of the current config if there is one, else this one's.
   *
   * @return the active {@link ToolbarStyle}.
   */
  public final ToolbarStyle activeStyle() {
    final ToolbarConfig current = PoiSelection.currentMode;
    return current == null ? style : current.style;
  }

  @Override
  public final boolean equals(Object o) {
    if (!(o instanceof ToolbarConfig)) {
      return false;
    }
    final ToolbarConfig other = (ToolbarConfig) o;
    return hasCustomMode == other.hasCustomMode
        && mode.equals(other.mode)
        && style.equals(other.style);
  }

  /**
   * Check if UI is possible in this mode.
   *
   * @param other {@link ToolbarConfig} that takes precedence, or {@code null}.
   * @return {@code true} if UI is possible.
   */
  public final boolean hasUi(ToolbarConfig other) {
    // Unlike hasToolbar, the override comes from the argument and not from
    // PoiSelection.currentMode.
    return other == null ?
        mode != UiMode.NO_UI :
        other.mode != UiMode.NO_UI;
  }

  /**
   * Whether there is no toolbar and the mode allows selecting points.
   *
   * @return {@code true} if so.
   */
  public final boolean isPoiOnly() {
    // Needs both NO_TOOLBAR and a selecting mode; ONLY_ADD_POI and ADD_AND_SHADE_POI never count,
    // nor does NO_UI.
    return style == ToolbarStyle.NO_TOOLBAR &&
        (mode == UiMode.ALL_POI ||
            mode == UiMode.ONLY_ACCESSORY_POI ||
            mode == UiMode.ONLY_SHADE_POI);
  }

  /**
   * {@link #isPoiOnly()} of the given config, or of this one if it is {@code null}.
   *
   * @param other {@link ToolbarConfig} that takes precedence, or {@code null}.
   * @return {@code true} if so.
   */
  public final boolean isPoiOnlyFor(
      ToolbarConfig other
  ) {
    return other == null ? isPoiOnly()
        : other.isPoiOnly();
  }



  /** Toolbar style. */
  public enum ToolbarStyle {
    VERTICAL,
    HORIZONTAL,
    CIRCLE_ARC,
    ONLY_DELETE,
    NO_TOOLBAR
  }

  /** Mode of operation. */
  public enum UiMode {
    NO_UI,
    ONLY_ADD_POI,
    ADD_AND_SHADE_POI,
    ALL_POI,
    ONLY_ACCESSORY_POI,
    ONLY_SHADE_POI
  }
}
