/*
 * Runs after a tag-input click: reads the typed text, wraps it as a LocalTag of the CUSTOM
 * category and asks the Project to add it. On success it builds a TagViewBuilder from an inflater
 * bound to the clicked view's context and hands it to the fragment's withView. It then clears the
 * input and hides the keyboard. When the add returns false it keeps the text and sets an error on
 * the input, chosen by whether the text is empty.
 */
package projects.ui;

import android.view.LayoutInflater;
import android.view.View;

import com.talrerel.quadenix.android.acova.R;
import com.talrerel.quadenix.android.activities.fragments.projects.ProjectDetailsFragment;
import com.talrerel.quadenix.core.model.objects.runtime.LocalTag;
import com.talrerel.quadenix.core.model.objects.runtime.Project;

import app.deeplink.FlavorStringsKt;
import app.deeplink.ViewStyleHelper;
import ui.widgets.TextInputs;
import util.AppUtils;

public final class AddTagRunnable
        implements
        Runnable {
    /**
     * The five fields keep the constructor's argument order; run copies them to locals and
     * null-checks all of them except the clicked view (fourth).
     */
    public final TextInputs.TextInputHolder first;
    public final Project second;
    public final ProjectDetailsFragment third;
    public final View fourth;
    public final ProjectDetailsFragment.DetailsViewHolder fifth;

    public AddTagRunnable(final TextInputs.TextInputHolder first, final Project second, final ProjectDetailsFragment third, final View fourth, final ProjectDetailsFragment.DetailsViewHolder fifth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }

    @Override
    public final void run() {
        final TextInputs.TextInputHolder first = this.first;
        final Project second = this.second;
        final ProjectDetailsFragment third = this.third;
        final View fourth = this.fourth;
        final ProjectDetailsFragment.DetailsViewHolder fifth = this.fifth;
        AppUtils.checkNotNullParam(first, "$inputView");
        AppUtils.checkNotNullParam(second, "$project");
        AppUtils.checkNotNullParam(third, "this$0");
        AppUtils.checkNotNullParam(fifth, "$this_initFromProject");
        // The text is used exactly as typed, and the empty check below tests only its length, so a
        // name such as "  " (length 2) counts as filled.
        final LocalTag localTag = new LocalTag(first.getInput().getText().toString(), LocalTag.ProjectTagCategory.CUSTOM.dbValue);
        if (second.addTagOfCategory(localTag, LocalTag.ProjectTagCategory.CUSTOM)) {
            final LayoutInflater inflater = LayoutInflater.from(fourth.getContext());
            AppUtils.checkNotNull(inflater, "from(v.context)");
            third.withView(new TagViewBuilder(inflater, localTag, second));
            first.getInput().setText((CharSequence)"");
            ViewStyleHelper.hideKeyboard(fourth);
            // Returning here means a successful add never reaches the error path, so no error is
            // set on the input.
            return;
        }
        // The tag was refused: either its name is empty or it already exists
        final String name = localTag.name();
        AppUtils.checkNotNull(name, "newTag.name()");
        // nameMissing becomes true only for a zero-length name; any other refused name gets the
        // already-exists text.
        boolean nameMissing = false;
        final int length = name.length();
        boolean lengthZero = false;
        if (length == 0) {
            lengthZero = true;
        }
        if (lengthZero) {
            nameMissing = true;
        }
        String message;
        if (nameMissing) {
            message = FlavorStringsKt.getHolderString(fifth, R.string.name_must_be_filled);
        }
        else {
            message = FlavorStringsKt.getHolderString(fifth, R.string.keyword_already_exists);
        }
        // The error is shown on the input itself and the typed text stays, so the user can edit it
        // and click again.
        first.getInput().setError((CharSequence)message);
    }
}
