/*
 * Runs one of several deferred actions, chosen by the index given at construction, for owners as
 * varied as a recap screen, a configurator, a catalog fragment, an eraser tool and a capture
 * saver. The three Object fields carry each branch's inputs and are cast to the types that branch
 * needs. The caller must therefore pass types that match the index, or run fails with a
 * ClassCastException. Each branch hands its work on to the sender, the cart, the configurator, the
 * fragment's view, the native eraser or the capture saver.
 */
package app.fragments;

import app.caldaro.ProjectEditState;
import app.cart.CartHelper;
import app.configurator.DisposableRegistry;
import app.configurator2.AppController;
import app.configurator3.ConfiguratorController;
import app.data.row.DataLayerRegistry;
import app.data.row.Row;
import app.eraser.EraserTool;
import app.project.callbacks.ProjectFormType;
import analytics.ProjectRepository;
import capture.CaptureSavingModes;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Ref;
import errors.DisplayableException;
import app.math.vector.Vector22;
import app.undo.UndoManager;
import io.reactivex.rxjava3.functions.Action;
import util.AppUtils;
import com.talrerel.quadenix.android.activities.fragments.catalog.BottomItemsUpdater;
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogCategoryChildFragment;
import com.talrerel.quadenix.android.util.AndroidEraserJNI;
import com.talrerel.quadenix.core.model.objects.runtime.Project;
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.BaseCapture;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

final public class ActionRunnable implements Action
{
    @Override
    public final void run()
    {
        switch (index)
        {
            // Index 1: items is the cart list and extra the form type; the sender also gets a
            // ProceedRunnable and an AddToProjectsAction built from the same controller, list and
            // form type.
            case 1:
                final RecapController controller = (RecapController) this.owner;
                final List cartItems = (List) this.items;
                final ProjectFormType senderVersion = (ProjectFormType) this.extra;
                AppUtils.checkNotNullParam(controller, "this$0");
                AppUtils.checkNotNullParam(cartItems, "$items");
                AppUtils.checkNotNullParam(senderVersion, "$senderVersion");
                controller.getSender().startDirectSendProcess(cartItems, senderVersion, new ProceedRunnable(controller), new AddToProjectsAction(controller, cartItems, senderVersion));
                return;
            // Index 0: extra is the selected project and may be null, since only the owner and
            // items are null-checked.
            case 0:
                final RecapController owner = (RecapController) this.owner;
                final List items = (List) this.items;
                final Project selectedProject = (Project) this.extra;
                AppUtils.checkNotNullParam(owner, "this$0");
                AppUtils.checkNotNullParam(items, "$items");
                Objects.requireNonNull(AppController.Companion);
                // The app controller instance must already exist; otherwise the null check fails
                // before the cart is reached.
                final AppController appController = AppController.Companion.getInstance();
                AppUtils.checkNotNullNoMessage(appController);
                final CartHelper cart = appController.getCart();
                final DisposableRegistry preparationState = owner.getPreparationState();
                // SwitchedRunnable and ComponentErrorConsumer both hold the owner and get index 1,
                // which selects their own branch.
                final SwitchedRunnable onSwitched = new SwitchedRunnable(owner, selectedProject, 1);
                final com.google.firebase.components.ComponentErrorConsumer onError = new com.google.firebase.components.ComponentErrorConsumer(owner, 1);
                final ProjectEditState projectState = owner.getProjectState();
                AppUtils.checkNotNullNoMessage(projectState);
                // The last flag is true only when the project being edited is not saved for the
                // user.
                cart.subscribe(preparationState, onSwitched, onError, items, selectedProject, !projectState.getProject().isSavedForUser());
                return;
            // Index 3: owner is an optional project state, items the configurator controller and
            // extra an optional project id.
            case 3:
                final ProjectEditState selectedState = (ProjectEditState) this.owner;
                final ConfiguratorController controller4 = (ConfiguratorController) this.items;
                final Number projectId = (Long) this.extra;
                AppUtils.checkNotNullParam(controller4, "this$0");
                // A given state takes priority over the id. It is loaded unless it equals the
                // default or the empty project, and in every case the id is then ignored.
                if (selectedState != null)
                {
                    if (!AppUtils.areEqual(selectedState, controller4.getState().getDefaultProject()) && !AppUtils.areEqual(selectedState, controller4.getState().getEmptyProject()))
                        controller4.load(selectedState);
                    return;
                }
                Project project;
                // A null id skips the lookup and leads straight to the fallback below.
                if (projectId != null)
                {
                    project = DataLayerRegistry.Companion.getProjectData().loadProject(projectId.longValue());
                }
                else
                    project = null;
                // When no project was found by id, the first row of the local project query is
                // used instead, if the query has a row.
                if (project == null)
                {
                    final DataLayerRegistry.Companion registry = DataLayerRegistry.Companion;
                    final ProjectRepository repository = registry.getProjectData();
                    // The cursor is closed on both paths: with the thrown error passed along on
                    // failure, and with null after success.
                    final Row projectsCursor = repository.getLocalData().resultsFor(false, true, null, null);
                    try
                    {
                        if (projectsCursor.moveToNext())
                        {
                            project = registry.getProjectData().fromCursor(projectsCursor, true);
                            // The project is filled before showProject sees it; one that fillProject
                            // drops as unreadable is not shown.
                            if (project != null)
                            {
                                final List<Project> filled = CollectionsKt.mutableListOf(new Project[]{project});
                                repository.fillProject(filled);
                                project = CollectionsKt.firstOrNull(filled);
                            }
                            else
                                project = null;
                        }
                        else
                            project = null;
                    }
                    catch (Throwable e1)
                    {
                        // The original error is rethrown unchanged, and the finally block closes
                        // the cursor before it leaves this method.
                        try
                        {
                            throw e1;
                        }
                        finally
                        {
                            AppUtils.closeWithSuppressed(projectsCursor, e1);
                        }
                    }
                    AppUtils.closeWithSuppressed(projectsCursor, null);
                }
                // If neither the id nor the local query yields a project, nothing is shown.
                if (project != null)
                {
                    controller4.showProject(project);
                }
                return;
            // Index 2: items may be null, since only the fragment and the prices flag are checked;
            // the BottomItemsUpdater built from them is handed to the fragment's withView.
            case 2:
                final CatalogCategoryChildFragment fragment = (CatalogCategoryChildFragment) this.owner;
                final ArrayList list = (ArrayList) this.items;
                final Ref.BooleanRef displayPrices = (Ref.BooleanRef) this.extra;
                AppUtils.checkNotNullParam(fragment, "this$0");
                AppUtils.checkNotNullParam(displayPrices, "$displayPrices");
                fragment.withView(new BottomItemsUpdater(list, fragment, displayPrices));
                return;
            // Index 4: items and extra are the input and output file paths for the native eraser.
            case 4:
                final EraserTool eraserTool = (EraserTool) this.owner;
                final String inputFile = (String) this.items;
                final String outputFile = (String) this.extra;
                AppUtils.checkNotNullParam(eraserTool, "this$0");
                final BaseCapture currentCapture = eraserTool.capture;
                // Without a capture the branch fails with the same error as a failed native call,
                // before the paths are checked.
                if (currentCapture == null)
                {
                    throw new DisplayableException("Native implementation returned false", 3);
                }
                AppUtils.checkNotNull(inputFile, "inputFile");
                AppUtils.checkNotNull(outputFile, "outputFile");
                // When the capture has no stored lines the list is empty, so the native call gets
                // four empty arrays.
                List lines;
                if (currentCapture.lines() != null)
                    lines = UndoManager.parse(currentCapture.lines());
                else
                    lines = CollectionsKt.emptyList();

                // Two parsed points make one line, and an odd trailing point is dropped: 5 points
                // give 2 lines, from points 0-1 and 2-3, and the loop stops at i = 4 because 4 < 4
                // is false.
                final int lineCount = lines.size() / 2;

                // The four arrays are parallel: entry k of each belongs to line k.
                int[] startXs = new int[lineCount];
                int[] endXs = new int[lineCount];
                int[] startYs = new int[lineCount];
                int[] endYs = new int[lineCount];

                // Consecutive points form one line: split them into coordinate arrays
                for (int i = 0; i < lines.size() - 1; i += 2)
                {
                    // Point i starts line i / 2 and point i + 1 ends it, so points 2 and 3 fill
                    // entry 1.
                    Vector22 start = (Vector22) lines.get(i);
                    Vector22 end = (Vector22) lines.get(i + 1);

                    int lineIndex = i / 2;
                    // The int cast drops any fractional part toward zero, so 12.7 becomes 12.
                    startXs[lineIndex] = (int) start.x;
                    startYs[lineIndex] = (int) start.y;
                    endXs[lineIndex] = (int) end.x;
                    endYs[lineIndex] = (int) end.y;
                }
                // The native eraser writes the corrected photo to the output path.
                if (!AndroidEraserJNI.eraseLines(inputFile, outputFile, startXs, startYs, endXs, endYs))
                {
                    throw new DisplayableException("Native implementation returned false", 3);
                }
                // These two fields change only after the native call returns true; a failure
                // throws first and leaves them as they were.
                eraserTool.resetCapture = false;
                // The output path becomes the eraser's corrected photo.
                eraserTool.maskFile = new File(outputFile);
                return;
            // Index 5 and any other value: owner is the capture saver, items the capture copy and
            // extra the saving modes.
            default:
                final CaptureSavingModes captureSaver = (CaptureSavingModes) this.owner;
                final BaseCapture captureCopy = (BaseCapture) this.items;
                final CaptureSavingModes.SavingMode[] savingModes = (CaptureSavingModes.SavingMode[]) this.extra;
                AppUtils.checkNotNullParam(captureSaver, "this$0");
                AppUtils.checkNotNullParam(savingModes, "$savingModes");
                AppUtils.checkNotNull(captureCopy, "captureCopy");
                // save receives a fresh copy of the modes array, so changes it makes to that array
                // do not reach the one held here.
                captureSaver.save(captureCopy, Arrays.copyOf(savingModes, savingModes.length));
                return;
        }
    }

    /**
     * The constructor does no checking; the argument types must match what the branch for index
     * casts them to.
     */
    public ActionRunnable(Object owner, Object items, Object extra, int index)
    {
        this.index = index;
        this.owner = owner;
        this.items = items;
        this.extra = extra;
    }

    final public int index;
    /**
     * index picks the branch in run; owner, items and extra are untyped inputs whose meaning
     * depends on it.
     */
    final public Object owner;
    final public Object items;
    final public Object extra;
}
