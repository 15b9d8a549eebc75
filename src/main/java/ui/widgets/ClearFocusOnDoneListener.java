/*
 * Editor action listener for one EditText. On the enter key or Done it hides the soft keyboard for
 * the view that raised the action, clears focus from the stored field and reports the event as
 * handled. Any other action returns false, so the default handling still runs.
 */
package ui.widgets;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import app.deeplink.ViewStyleHelper;

import util.AppUtils;

public final class ClearFocusOnDoneListener implements TextView.OnEditorActionListener {
    public final EditText input;

    public ClearFocusOnDoneListener(EditText editText) {
        this.input = editText;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        EditText editText = this.input;
        AppUtils.checkNotNullParam(editText, "$input");
        boolean handled = false;
        // IME_NULL is the enter key
        if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {
            ViewStyleHelper.hideKeyboard(textView);
            editText.clearFocus();
            handled = true;
        }
        return handled;
    }
}
