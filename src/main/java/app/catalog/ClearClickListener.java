/*
 * Handles clicks for two unrelated owners, chosen by which constructor is used. The fragment
 * constructor sets kind 0, which clears one photo slot of the contact form. The adapter
 * constructor sets kind 1, which tells the adapter's listeners that a project was opened. The
 * fields are final, so the casts in onClick always match what the constructor stored.
 */
package app.catalog;

import android.view.View;

import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogContactFormFragment;
import com.talrerel.quadenix.core.model.objects.runtime.Project;

import app.gallery.ProjectListAdapter;
import listeners.ProjectListener2;
import util.AppUtils;

import java.util.HashSet;

/**
 * Click listener that clears a selected photo of the contact form,
 * or passes a project of the project list to the project listeners
 */
public final class ClearClickListener implements View.OnClickListener {
    // Selects which click handler runs
    public final int kind;

    public final Object owner;

    public final int index;

    public final Object target;

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                CatalogContactFormFragment owner = (CatalogContactFormFragment)this.owner;
                int index = this.index;
                CatalogContactFormFragment.PhotoSlot target = (CatalogContactFormFragment.PhotoSlot)this.target;
                CatalogContactFormFragment.Companion companion = CatalogContactFormFragment.Companion;
                AppUtils.checkNotNullParam(owner, "this$0");
                AppUtils.checkNotNullParam(target, "$photoUi");
                // Setting this entry to null lets PickerClickListener's kind-0 handler start a new
                // pick for the slot, since it acts only on a null entry. index must lie within the
                // photo URI array.
                owner.getPhotoUris()[index] = null;
                target.getProgressIndicator().setVisibility(View.GONE);
                target.getPhoto().setVisibility(View.GONE);
                target.getRemoveButton().setVisibility(View.GONE);
                break;
            }

            default: {
                ProjectListAdapter adapter = (ProjectListAdapter)this.owner;
                Project project = (Project)this.target;
                AppUtils.checkNotNullParam(adapter, "this$0");
                AppUtils.checkNotNullParam(project, "$project");

                // getListeners is cast to a HashSet, so listeners are called in no defined order.
                // Each one receives the same project.
                for (ProjectListener2 listener : (HashSet<ProjectListener2>) adapter.getListeners() )
                    listener.onProjectOpened(project);
                break;
            }
        }
    }

    /**
     * Sets kind 0. owner and target are the fragment and photo slot that the kind-0 branch casts
     * back.
     */
    public ClearClickListener(CatalogContactFormFragment catalogContactFormFragment, int i,
                              CatalogContactFormFragment.PhotoSlot photoSlot) {
        this.kind = 0;
        this.owner = catalogContactFormFragment;
        this.index = i;
        this.target = photoSlot;
    }

    public ClearClickListener(ProjectListAdapter projectListAdapter, Project project, int i) {
        this.kind = 1;
        this.owner = projectListAdapter;
        this.target = project;
        this.index = i;
    }
}
