package scale;

import app.geometry.OrientedBox;
import app.main.DeviceInfo2;
import app.math.vector.Vector32;
import app.scalebar.ScaleBar;
import app.scene.node.TextNode;
import app.scene2d.Ui2D;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.SimpleObj;
import ecs.EngineRegistry;
import font.Font;
import font.FontFactory;
import graphics.Colors;
import layout.LayoutGroup;
import util.AppUtils;

import java.util.Locale;

/**
 * On-screen label with the size of the scene's bounding box (width x height x depth, in metres),
 * centred across the screen at screenY. SceneScaleHandler shows it, hides it and feeds it the box.
 */
public final class ScaleNotifier extends SimpleObj {
    /** Height of the label on the screen, in pixels. */
    public float screenY;
    public final TextNode label;
    /** Extents of the last box given, in scene units (mm). */
    private final Vector32 extents = new Vector32(0f, 0f, 0f);

    public ScaleNotifier() {
        super(null);
        this.setName("ScaleNotifier");
        setSelectable(false);
        final LayoutGroup root = new LayoutGroup(null);
        final FontFactory fontProvider = AppUtils.createInstance(FontFactory.class);
        final Font font = fontProvider.create(Font.TextFontConfig.of("fonts/Montserrat-Regular.ttf", 22, Colors.TEXT));
        this.label = new TextNode(root, font, "");
        EngineRegistry.buildEntity(this, new Ui2D.UiParams(root));
    }

    /**
     * Shows the extents of box; a null box keeps the last extents and only places the label again
     * (after screenY changed).
     */
    public void updateBounds(final OrientedBox box) {
        if (box != null) {
            extents.cpy(box.getExtents());
        }
        final ScaleBar.DistanceUnit unit = ScaleBar.DistanceUnit.METRIC_M;
        label.setText(String.format(Locale.US, "%.2f x %.2f x %.2f %s",
                extents.x * unit.conversionFromMm, extents.y * unit.conversionFromMm,
                extents.z * unit.conversionFromMm, unit.symbol));
        final float screenWidth = ((DeviceInfo2) AppUtils.getDeviceInfo()).getScreenWidth();
        label.setPosition((screenWidth - label.size.x) * 0.5f, screenY);
    }
}
