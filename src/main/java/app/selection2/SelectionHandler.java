package app.selection2;

import selection.Selection;

/**
 * Strategy interface for handling selection and toggle operations.
 */
public interface SelectionHandler {

  /**
   * Apply a new selection, replacing any existing selection.
   *
   * @param selection The selection payload including target and options
   */
  void applySelection(Selection selection);

  /**
   * Handle a toggle operation.
   *
   * @param selection The selection payload
   */
  void applyToggle(Selection selection);

  /**
   * Clear the current selection.
   *
   * @param selection The selection payload
   */
  void clearSelection(Selection selection);
}
