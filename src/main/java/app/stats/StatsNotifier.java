/*
 * Builds and updates a 2D statistics overlay. The constructor lays out a name and value label for
 * each CallFrequency and OperationTiming constant and a marker section. When a tracker is given,
 * it adds two labels that follow the tracker's tracking and orientation observables, then draws
 * two lines near the screen's top and bottom edges. update reads the enum counters at most once a
 * second and writes them, shortened by truncate, into the value labels kept in the two EnumMaps.
 */
package app.stats;

import app.ar.session.TrackingStateHolder;
import graphics.Color2;
import graphics.Colors;
import font.Font;
import font.FontFactory;
import app.layout.GridLayout2;
import app.layout.VerticalLayout;
import app.main.DeviceInfo2;
import app.math.vector.Vector32;
import app.math.vector.Vector22;
import app.observable.Observer;
import layout.LayoutGroup;
import app.panel.TitledNode;
import app.render3d.EnvironmentProgram;
import app.render3d.Representation3D;
import app.render4.Spatial;
import app.scene.node.TextNode;
import app.scene2d.Ui2D;
import mesh.LineMesh;
import app.tracking.Initialization;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.SimpleObj;
import ecs.EngineRegistry;
import util.AppUtils;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

public final class StatsNotifier
        extends SimpleObj {
    /**
     * Shared by both edge lines.
     */
    public static final Color2 overlayColor = new Color2(1f, 0f, 0f, 0.7f);
    /**
     * Wall-clock milliseconds of the last label refresh; starting at zero makes the first update
     * refresh at once.
     */
    public long lastUpdate;
    // Map associating stat's properties with labels in ORDER!
    public final EnumMap<CallFrequency, TextNode> callFrequencyLabels = new EnumMap<>(CallFrequency.class);
    /**
     * EnumMap iterates in declaration order, so labels are refreshed in the same order they were
     * built.
     */
    public final EnumMap<OperationTiming, TextNode> elapsedLabels = new EnumMap<>(OperationTiming.class);
    /**
     * May be null, in which case no tracking section is built; when set, it must be a
     * TrackingStateHolder or the casts below fail.
     */
    public final Initialization trackingState;

    /**
     * Builds the statistics overlay: call frequencies, elapsed times, marker state and,
     * when given, the AR tracking states.
     */
    public StatsNotifier(final Initialization arTrackingState) {
        super(null);
        this.setName("StatsNotifier");

        this.trackingState = arTrackingState;
        final DeviceInfo2 deviceInfo2 = (DeviceInfo2) AppUtils.getDeviceInfo();
        final int screenWidth = (int) deviceInfo2.getScreenWidth();
        final int screenHeight = (int) deviceInfo2.getScreenHeight();
        setSelectable(false);

        final LayoutGroup root = new LayoutGroup(null);

        final FontFactory fontProvider = AppUtils.createInstance(FontFactory.class);
        final Font smallFont = fontProvider.create(Font.TextFontConfig.of("fonts/Montserrat-Regular.ttf", 22, Colors.TEXT));
        final TitledNode computationLine = new TitledNode(root, smallFont, "Computation statistics");
        final VerticalLayout computationPane = new VerticalLayout(computationLine);
        this.callFrequencyLabels.clear();
        final TitledNode frequencyLine = new TitledNode(computationPane, smallFont, "Number of calls by seconds");
        final GridLayout2 frequencyPane = new GridLayout2(frequencyLine);
        // Each constant gets a name label and a value label starting at "0" in a grid; only the
        // value label is stored, keyed by its constant.
        for (final CallFrequency freq : CallFrequency.values()) {
            new TextNode(frequencyPane, smallFont, freq.getFancyName() + ": ");
            this.callFrequencyLabels.put(freq, new TextNode(frequencyPane, smallFont, "0"));
        }


        this.elapsedLabels.clear();
        final TitledNode periodLine = new TitledNode(computationPane, smallFont, "Operations Elapsed time");
        final GridLayout2 periodPane = new GridLayout2(periodLine);
        for (final OperationTiming period : OperationTiming.values()) {
            new TextNode(periodPane, smallFont, period.getFancyName() + ": ");
            this.elapsedLabels.put(period, new TextNode(periodPane, smallFont, "0"));
        }

        // The block is moved by its current y: with a height of 2000, topY is 1800, and a y of 200
        // gives a new y of 1600.
        final float topY = (float) screenHeight * 0.9f;
        computationLine.setPosition(0, topY - computationLine.position.y);

        final TitledNode markerLine = new TitledNode(root, smallFont, "Marker State");
        final VerticalLayout markerPane = new VerticalLayout(markerLine);
        new TextNode(markerPane, smallFont, "No Marker");
        final float centerY = (float) screenHeight * 0.1f;
        // At 10% of the height, e.g. 200 on a 2000-pixel screen.
        markerLine.setPosition(0, centerY);

        if (this.trackingState != null) {
            final TitledNode trackingLine = new TitledNode(root, smallFont, "AR Tracking State");
            // Two labels are added: the first follows trackingStateObservable and the second
            // orientationState, each through a TrackingStateObserver.
            final VerticalLayout trackingPane = new VerticalLayout(trackingLine);

            ((TrackingStateHolder) this.trackingState).trackingStateObservable.subscribe(new TrackingStateObserver<>(new TextNode(trackingPane, smallFont)));
            ((TrackingStateHolder) this.trackingState).orientationState.subscribe(new TrackingStateObserver<>(new TextNode(trackingPane, smallFont)));
            final Vector22 p = trackingLine.position;
            // Uses the same subtraction against the right edge, e.g. a width of 1080 and p.x of
            // 300 give an x of 780.
            trackingLine.setPosition(screenWidth - p.x, topY - p.y);
        }
        // The layout root is attached to this object as a Ui2D component.
        EngineRegistry.buildEntity(this, new Ui2D.UiParams(root));

        final LineMesh sh = new LineMesh();
        // Coordinates are centred on the screen, so x runs from -width/2 to width/2, and both
        // lines lie at z -1.
        final float left = -screenWidth * 0.5f;
        final float top = screenHeight * 0.5f;
        final float right = screenWidth * 0.5f;
        // Both lines reuse the same two vectors
        final Vector32 start = new Vector32(left, top, -1f);
        // Each line drops 30 units across the width: the top one from top to top-30, the bottom
        // one from bottom+30 to bottom.
        final Vector32 end = new Vector32(right, top - 30, -1f);
        sh.addLine(start, end, overlayColor);
        final float bottom = -screenHeight * 0.5f;
        start.set(left, bottom + 30, -1f);
        end.set(right, bottom, -1f);
        sh.addLine(start, end, overlayColor);
        EngineRegistry.buildEntity(this, sh);
        final Representation3D rep = (Representation3D) this.getComponent(EnvironmentProgram.stencilKey);
        if (rep != null) {
            rep.enabled = false;
        }
    }

    /**
     * Limit the decimal of a number.
     *
     * @param value
     *         input double
     * @param precision
     *         number of characters kept from the decimal point on
     *
     * @return String containing the number with limited precision
     */
    public static String truncate(
            final double value,
            final int precision
    ) {
        // String.valueOf may give E notation; only the mantissa is cut, and the exponent is
        // appended back. Example: 3.14159 with precision 2 keeps 1 + 2 = 3 characters, "3.1";
        // 1.2345E-5 with precision 3 gives "1.23E-5".
        final String number = String.valueOf(value);
        final int index = number.indexOf('.');
        // NaN and Infinity have no decimal point and come back unchanged.
        if (index > 0) {
            final int exp = number.indexOf('E');
            final String mantissa = exp > 0 ? number.substring(0, exp) : number;
            final String exponent = exp > 0 ? number.substring(exp) : "";
            return mantissa.substring(0, Math.min(mantissa.length(), index + precision)) + exponent;
        }
        return number;
    }

    /**
     * Refreshes the labels at most once per second.
     *
     * @param ent
     */
    @Override
    public final void update(final Spatial ent) {
        super.update(ent);
        // Refreshes only once more than 1000 ms have passed since the last refresh, whatever the
        // frame rate.
        if (System.currentTimeMillis() > this.lastUpdate + 1000) {
            this.lastUpdate = System.currentTimeMillis();
            final Map<CallFrequency, TextNode> callsVals = Collections.unmodifiableMap(this.callFrequencyLabels);
            for (final Map.Entry<CallFrequency, TextNode> entry : callsVals.entrySet()) {
                final CallFrequency freq = entry.getKey();
                // Precision 2 leaves one decimal, e.g. "60.0"; the elapsed times below keep five
                // decimals with precision 6.
                entry.getValue().setText(truncate(freq.getUpdateFrequency(), 2));
            }
            final Map<OperationTiming, TextNode> elapsedVals = Collections.unmodifiableMap(this.elapsedLabels);
            for (final Map.Entry<OperationTiming, TextNode> entry : elapsedVals.entrySet()) {
                final OperationTiming tick = entry.getKey();
                entry.getValue().setText(truncate(tick.getElapsedTime(), 6));
            }
        }
    }

    /**
     * Shows the name of each enum value it receives, so any value that is not an Enum fails the
     * cast; on completion it shows "No Tracking".
     */
    public static final class TrackingStateObserver<Data extends Enum> implements Observer {

        public final TextNode label;

        public TrackingStateObserver(final TextNode label) {
            this.label = label;
        }

        @Override
        public void onNext(final Object data) {
            final Enum state = (Enum) data;
            this.label.setText(state.name());
        }

        @Override
        public final void onComplete() {
            this.label.setText("No Tracking");
        }

    }
}
