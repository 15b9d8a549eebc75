/*
 * Dispatches view clicks for three owners by kind. Kind 0, set by the contact-form constructor,
 * starts image picking for an empty photo slot, either straight from the picker intent or through
 * a camera-or-gallery dialog. Kind 1 tells a project list's listeners that a project was deleted.
 * Any other kind reports a part chooser item selection with its position. The casts in onClick
 * need the owner and target types to match the kind.
 */
package app.catalog;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.talrerel.quadenix.android.acova.R;
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogContactFormFragment;
import com.talrerel.quadenix.core.model.objects.runtime.Project;

import app.adapter.SectionedAdapter;
import kotlin.Unit;
import app.chooser2.PartChooserAdapter;
import dialogs.CameraPickListener;
import dialogs.CancelListener;
import dialogs.DismissListener;
import dialogs.GalleryPickListener;
import dialogs.NegativeListener;
import app.gallery.ProjectListAdapter;
import kotlin.jvm.functions.Function1;
import listeners.ProjectListener2;
import app.picker.PhotoSource;
import picker.ImagePicker;
import picker.ImageResultListener;
import util.AppUtils;

import java.util.HashSet;
import java.util.Objects;

/**
 * Click listener shared by the contact form photo slots (launches the camera or gallery picker),
 * the project list and the part chooser
 */
public final class PickerClickListener implements View.OnClickListener {
    // Selects which click handler runs
    public final int kind;

    public final Object owner;
    public final Object target;
    public final int index;

    /**
     * kind selects the onClick branch, so the owner and target given here must be the types that
     * branch casts to.
     */
    public PickerClickListener(SectionedAdapter owner, Object any, int position, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.target = any;
        this.index = position;
    }

    @Override
    public final void onClick(final View view) {
        switch (kind) {
            case 0: {
                CatalogContactFormFragment owner = (CatalogContactFormFragment)this.owner;
                int index = this.index;
                CatalogContactFormFragment.PhotoSlot target = (CatalogContactFormFragment.PhotoSlot)this.target;

                CatalogContactFormFragment.Companion companion = CatalogContactFormFragment.Companion;
                AppUtils.checkNotNullParam(owner, "this$0");
                AppUtils.checkNotNullParam(target, "$photoUi");

                // A slot that already holds a URI ignores the click. ClearClickListener's kind-0
                // handler sets the entry back to null so the slot can be picked again.
                if(owner.getPhotoUris()[index] == null) {
                    target.getProgressIndicator().setVisibility(View.VISIBLE);
                    // Before any picker or dialog opens, the slot's progress indicator is shown
                    // and its index is stored on the fragment.
                    owner.setPendingPhotoIndex(index);
                    Objects.requireNonNull(ImagePicker.INSTANCE);
                    ImagePicker.Builder builder = new ImagePicker.Builder(owner);
                    // Size limit in bytes: 500 * 1024 = 512,000, computed in long arithmetic.
                    builder.maxBytes = 500L * 1024L;
                    // Both paths use this callback. The Intent from build() is passed to it
                    // directly, and the dialog path hands it to ImageResultListener.
                    Function1<Intent, Unit> callback = new ContactFormLauncher(owner);
                    // Let the user choose between camera and gallery when both are allowed
                    if(builder.source == PhotoSource.BOTH) {
                        Activity activity = builder.context;
                        ImageResultListener imageResultListener = new ImageResultListener(builder, callback);
                        AppUtils.checkNotNullParam(activity, "context");
                        LayoutInflater layoutInflater = LayoutInflater.from(activity);
                        // Inflated with no parent and set as the dialog's content. The camera and
                        // gallery rows are looked up in this same view after show() returns the
                        // dialog, so their listeners can be given that dialog.
                        View dialogView = layoutInflater.inflate(R.layout.dialog_choose_app, null);
                        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.title_choose_image_provider).setView(dialogView).setOnCancelListener(new CancelListener(imageResultListener)).setNegativeButton(R.string.action_cancel, new NegativeListener(imageResultListener)).setOnDismissListener(new DismissListener()).show();
                        dialogView.findViewById(R.id.lytCameraPick).setOnClickListener(new CameraPickListener(imageResultListener, dialog));
                        dialogView.findViewById(R.id.lytGalleryPick).setOnClickListener(new GalleryPickListener(imageResultListener, dialog));
                    }
                    else
                        callback.invoke(builder.build());
                }
                break;
            }
            case 1: {
                ProjectListAdapter adapter = (ProjectListAdapter)this.owner;
                Project project = (Project)this.target;
                AppUtils.checkNotNullParam(adapter, "this$0");
                AppUtils.checkNotNullParam(project, "$project");

                // Iteration follows the HashSet, so listener order is not defined. Every listener
                // receives the same project.
                for(ProjectListener2 listener : (HashSet<ProjectListener2>) adapter.getListeners())
                    listener.onProjectDeleted(project);
                break;
            }

            default: {
                PartChooserAdapter owner = (PartChooserAdapter)this.owner;
                PartChooserAdapter.PartItemDelegate target = (PartChooserAdapter.PartItemDelegate)this.target;
                int index = this.index;
                AppUtils.checkNotNullParam(owner, "this$0");
                AppUtils.checkNotNullParam(target, "this$1");
                // index is the adapter position captured when the listener was built; it is passed
                // on unchanged together with the delegate.
                owner.notifyItemSelected(target, index);
                break;
            }
        }
    }

    public PickerClickListener(CatalogContactFormFragment owner, int index, CatalogContactFormFragment.PhotoSlot target) {
        this.kind = 0;
        this.owner = owner;
        this.index = index;
        this.target = target;
    }
}
