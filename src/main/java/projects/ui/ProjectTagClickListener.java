/*
 * One click listener class serves two tag actions on a project details screen, chosen by the
 * constructor that built it. Built with a text input, a click posts an AddTagRunnable to the
 * clicked view, so the add runs after the current click handling returns. Built with a tag and its
 * view, a click removes the tag from the project's tag list at once. It then collapses the tag
 * view's height with an animation whose end action receives the holder and the view.
 */
package projects.ui;

import android.view.View;

import com.talrerel.quadenix.android.activities.fragments.projects.ProjectDetailsFragment;
import com.talrerel.quadenix.core.model.objects.runtime.LocalTag;
import com.talrerel.quadenix.core.model.objects.runtime.Project;

import app.deeplink.Transition2;
import app.deeplink.ViewAnimator;
import ui.widgets.TextInputs;
import util.AppUtils;

public final class ProjectTagClickListener
        implements
        View.OnClickListener {
    public final Project first;
    public final Object second;
    public final Object third;
    public final ProjectDetailsFragment.DetailsViewHolder fourth;

    /**
     * 0 for the add-tag constructor, 1 for the remove-tag constructor; second and third hold
     * different types in each case, so they are typed Object and cast in onClick.
     */
    public final int variant;

    public ProjectTagClickListener(final TextInputs.TextInputHolder textInputHolder, final Project first, final ProjectDetailsFragment projectDetailsFragment, final ProjectDetailsFragment.DetailsViewHolder fourth) {
        this.variant = 0;
        this.second = textInputHolder;
        this.first = first;
        this.third = projectDetailsFragment;
        this.fourth = fourth;
    }

    public ProjectTagClickListener(final Project first, final LocalTag second, final View view, final ProjectDetailsFragment.DetailsViewHolder fourth) {
        this.variant = 1;
        this.first = first;
        this.second = second;
        this.third = view;
        this.fourth = fourth;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.variant) {
            // Any variant other than 0 lands here, and the remove constructor is the only one that
            // sets such a value (1).
            default: {
                final Project first = this.first;
                final LocalTag localTag = (LocalTag) this.second;
                final View tagView = (View) this.third;
                final ProjectDetailsFragment.DetailsViewHolder fourth = this.fourth;
                AppUtils.checkNotNullParam(first, "$project");
                AppUtils.checkNotNullParam(localTag, "$tag");
                AppUtils.checkNotNullParam(fourth, "$this_withView");
                // The tag leaves the model before the animation starts, so the project no longer
                // holds it while its view is still collapsing.
                first.tags().remove(localTag);
                final ViewAnimator.Companion companion = ViewAnimator.Companion;
                AppUtils.checkNotNull(tagView, "tagView");
                final ViewAnimator animator = companion.create(tagView, Transition2.COLLAPSE_HEIGHT);
                animator.setOnEnd(new ProjectTagsPostAction(fourth, tagView));
                animator.start();
                break;
            }
            case 0: {
                final TextInputs.TextInputHolder textInputHolder = (TextInputs.TextInputHolder) this.second;
                final Project project = this.first;
                final ProjectDetailsFragment projectDetailsFragment = (ProjectDetailsFragment) this.third;
                final ProjectDetailsFragment.DetailsViewHolder detailsViewHolder = this.fourth;
                // The clicked view is passed on as AddTagRunnable's view, which supplies the
                // context for inflating the new tag and the target for hiding the keyboard.
                view.post((Runnable) new AddTagRunnable(textInputHolder, project, projectDetailsFragment, view, detailsViewHolder));
            }
        }
    }
}
