/*
 * One Runnable that does one of three unrelated jobs, chosen by caseIndex, and casts its four
 * untyped captures differently for each job. Case 0 updates the marker-initialization arrows and
 * guidance text from a center view, a distance state, a screen and an orientation state. Case 1
 * builds an HTML report of missing and duplicated document files, then hands it to a callback or
 * writes it to a report file. Any other index installs a variant spinner listener on a spinner.
 * Callers must pass the captures in the order and types the chosen case casts them to, or run()
 * throws a ClassCastException.
 */
package app.visualization.ar;

import android.widget.Spinner;

import app.accessories.DocumentLoader;
import app.configuration.ArPresenter;
import app.configurator2.AppController;
import app.data.row.DataLayerRegistry;
import app.util.Pair2;
import app.deeplink.DocumentFormatter;
import app.deeplink.Transition2;
import app.deeplink.VariantSpinnerListener;
import app.deeplink.ViewAnimator;
import app.deeplink.ViewStyleHelper;
import app.tracking.Initialization;
import com.talrerel.quadenix.android.acova.R;
import com.talrerel.quadenix.core.model.application.Model;
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.ConfigurationViewFurniture;
import com.talrerel.quadenix.core.model.objects.server.Catalog;
import com.talrerel.quadenix.core.model.objects.server.Document;
import coroutines.ExceptionUtils;
import diagnostics2.ErrorReport;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Set;

public final class MultiTaskRunnable implements Runnable {
    /**
     * 0 selects the guidance job, 1 selects the document report, and every other value selects the
     * spinner setup.
     */
    public final int caseIndex;
    /**
     * Captures are stored exactly as given; nothing checks their types until run() casts them.
     */
    public final Object firstCapture;
    public final Object secondCapture;
    public final Object thirdCapture;
    public final Object fourthCapture;

    @Override
    public final void run() {
        switch (this.caseIndex) {
            case 0:
                // Guides the user during marker initialization depending on distance and orientation
                Initialization.DistanceState state = (Initialization.DistanceState) this.secondCapture;
                Initialization.OrientationState orientationState = (Initialization.OrientationState) this.fourthCapture;

                // Guidance changes only while the center view still shows the marker initializing
                // content and the controller still reports AR_INITIALIZING; if either has moved on
                // by the time this runs, nothing is animated.
                if (((ArScreen.CenterView) this.firstCapture).getCurrentContent() == ArScreen.ContentState.AR_MARKER_INITIALIZING && AppController.Companion.getInstance().data().getUserContextState() == ArPresenter.ArState.AR_INITIALIZING) {

                    // A distance state other than these two leaves the arrows and text untouched,
                    // while a null distance state makes this switch throw.
                    switch (state) {
                        case DISTANCE_NOT_ENOUGH:
                            ViewAnimator.Companion.create(((ArScreen.CenterView) this.firstCapture).getDistanceLeftArrow(), Transition2.ALPHA_IN).start();
                            ViewAnimator.Companion.create(((ArScreen.CenterView) this.firstCapture).getDistanceRightArrow(), Transition2.ALPHA_IN).start();

                            ViewStyleHelper.INSTANCE.setTextWithoutAnimation(((ArScreen.CenterView) this.firstCapture).getArTutoText(), ((ArScreen) this.thirdCapture).getResources().getString(R.string.guidance_3d_step_back));
                            break;

                        case DISTANCE_ENOUGH:
                            // With enough distance, the arrows fade out and the tip-up text
                            // appears only when orientation is not enough; otherwise the current
                            // arrows and text stay as they are.
                            if (orientationState == Initialization.OrientationState.ORIENTATION_NOT_ENOUGH) {
                                ViewAnimator leftArrowAnimator = ViewAnimator.Companion.create(((ArScreen.CenterView) this.firstCapture).getDistanceLeftArrow(), Transition2.ALPHA_OUT);
                                leftArrowAnimator.setHideOnEnd(true);
                                leftArrowAnimator.start();
                                ViewAnimator rightArrowAnimator = ViewAnimator.Companion.create(((ArScreen.CenterView) this.firstCapture).getDistanceRightArrow(), Transition2.ALPHA_OUT);
                                rightArrowAnimator.setHideOnEnd(true);
                                rightArrowAnimator.start();

                                ViewStyleHelper.INSTANCE.setTextWithoutAnimation(((ArScreen.CenterView) this.firstCapture).getArTutoText(), ((ArScreen) this.thirdCapture).getResources().getString(R.string.guidance_3d_tip_up));
                            }
                            break;
                    }
                }
                break;

            case 1:
                // Builds an HTML report of missing and duplicated document files
                DataLayerRegistry.Companion companion = DataLayerRegistry.Companion;

                // Here firstCapture is the set of missing document ids, secondCapture the
                // duplicate entries, thirdCapture an optional HTML callback and fourthCapture an
                // error callback.
                final Set<DocumentLoader.Companion.DuplicatedDocumentInfo> duplicateFileables = (Set<DocumentLoader.Companion.DuplicatedDocumentInfo>) this.secondCapture;
                final List<Document> failedDocuments = companion.getDocumentData().documentForKey(((Set<Long>) this.firstCapture));

                // 4000 is only the starting capacity; the builder grows as entries are appended.
                final StringBuilder log = new StringBuilder(4000);
                log.append("<!DOCTYPE html><html><body>");

                // Admin links get a base only when a primary catalog exists; for example, catalog
                // id 42 gives the base ending in /admin/catalogs/42/, and with no catalog a null
                // base is passed to fileableLink.
                final Catalog catalog = companion.getCatalogData().findPrimaryCatalog(true);
                String catalogWebPage;

                if (catalog == null) {
                    catalogWebPage = null;
                } else {
                    catalogWebPage = new StringBuilder("https://catalog-admin.example/admin/catalogs/").append(catalog.getId()).append('/').toString();
                }

                // The missing-files heading and loop are skipped when the id set is empty, even if
                // documentForKey returned rows.
                if (!((Set<Object>) this.firstCapture).isEmpty()) {
                    log.append("<h1>Fichiers Manquants :</h1>");

                    for (Document failedDoc : failedDocuments) {
                        String fileUrl = failedDoc.url();

                        String fileName;

                        // A document without a URL gets a plain No URL label instead of a link,
                        // and the type text still follows.
                        if (fileUrl != null) {
                            fileName = ExceptionUtils.fileNameFrom(fileUrl);
                            log.append("<a target=\"_blank\" href=\"").append(fileUrl).append("\"> Fichier : ").append(fileName).append("</a> : ");
                        } else {
                            log.append("No URL : ");
                        }

                        DocumentFormatter formatter = DocumentFormatter.INSTANCE;
                        String fileType = failedDoc.fileType();
                        log.append(formatter.fileTypeName(fileType));

                        String fileableType = failedDoc.fileableType();
                        // The label pair's first element is the type key used to build the admin
                        // link, and its second is the display text appended after the file type
                        // name.
                        Pair2 fileableLabel = formatter.fileableLabel(fileableType);
                        String fileableType2 = (String) fileableLabel.first;

                        log.append((String) fileableLabel.second)
                                .append(" d'id ")
                                .append(failedDoc.fileableId())
                                .append(".");

                        String link = formatter.fileableLink(catalogWebPage, fileableType2, failedDoc.fileableId());

                        // When fileableLink gives null the entry simply ends without a link.
                        if (link != null) {
                            log.append(link);
                        }

                        log.append("<br/><br/>");
                    }
                }

                // Duplicate entries use the same label pair and link logic but show no file URL,
                // only the type, label and id.
                if (!duplicateFileables.isEmpty()) {
                    log.append("<h1>Eléments contenant des fichiers dupliquées :</h1>");

                    for (DocumentLoader.Companion.DuplicatedDocumentInfo duplicateFileable : duplicateFileables) {
                        DocumentFormatter formatter = DocumentFormatter.INSTANCE;
                        Pair2 fileableLabel = formatter.fileableLabel(duplicateFileable.getFileableType());
                        String fileableType2 = (String) fileableLabel.first;
                        String fileableType3 = (String) fileableLabel.second;
                        log.append(formatter.fileTypeName(duplicateFileable.getFileType()) + fileableType3 + " d'id " + duplicateFileable.getFileableId() + " est dupliqué.");

                        String link = formatter.fileableLink(catalogWebPage, fileableType2, duplicateFileable.getFileableId());
                        if (link != null) {
                            log.append(link);
                        }

                        log.append("<br/><br/>");
                    }
                }

                // The closing tags are always written, so empty inputs still yield a complete,
                // empty HTML page.
                log.append("</body></html>");

                // An existing report file is deleted before output is chosen, so an earlier report
                // is removed even when the HTML goes to the callback; if the file is absent, its
                // directory is created instead.
                File reportFile = DocumentFormatter.INSTANCE.getFailedDocumentsFile();

                if (reportFile.exists()) {
                    reportFile.delete();
                } else {
                    File dirFile = DocumentFormatter.INSTANCE.getReportDirectory();

                    if (!dirFile.exists()) {
                        dirFile.mkdirs();
                    }
                }

                // With a callback, the HTML goes only to it and nothing is written to disk; the
                // file is written only when no callback was given.
                if (((Function1<String, Unit>) this.thirdCapture) != null) {
                    ((Function1<String, Unit>) this.thirdCapture).invoke(log.toString());
                } else {
                    // A write failure is turned into an error state and passed to the fourth
                    // capture instead of being thrown out of run().
                    try {
                        Model.files().writeStringToFile(reportFile.getAbsolutePath(), log.toString());
                    } catch (IOException e) {
                        ((Function1) this.fourthCapture).invoke(ErrorReport.ErrorResult.fromException(e).getState());
                    }
                }
                break;

            // Here the captures are the spinner, the variant list, the furniture configuration
            // view and a callback, all handed to a new VariantSpinnerListener.
            default:
                ((Spinner) this.firstCapture).setOnItemSelectedListener(new VariantSpinnerListener((List) this.secondCapture, (ConfigurationViewFurniture) this.thirdCapture, (Function0) this.fourthCapture));
                break;
        }
    }

    /**
     * caseIndex comes last; the four captures come first, in the order run() reads them.
     */
    public MultiTaskRunnable(Object firstCapture, Object secondCapture, Object thirdCapture, Object fourthCapture, int caseIndex) {
        this.caseIndex = caseIndex;

        this.firstCapture = firstCapture;
        this.secondCapture = secondCapture;
        this.thirdCapture = thirdCapture;
        this.fourthCapture = fourthCapture;
    }
}
