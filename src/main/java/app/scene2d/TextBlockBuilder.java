/*
 * Builds a scene tree for a TextContent: a background panel holding one vertical group per depth
 * level, plus an optional footer caption. All fonts are created once in the constructor, and on
 * iOS portrait their sizes are halved. create reads four section maps keyed by depth and fills
 * each group with a header (titles, then subtitles) and a detail part (descriptions, then
 * details). It then recolours every label and positions the panel and the root.
 */
package app.scene2d;

import app.layout.VerticalLayout;
import app.main.DeviceInfo2;
import app.scene.node.SceneNode;
import app.scene.node.TextNode;
import graphics.Color2;
import graphics.Palette;
import event.Factory;
import font.Font;
import font.FontFactory;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.Map;
import model.TextContent;
import model.TextContent.Section;
import panel.BackgroundLayout;
import util.AppUtils;

public final class TextBlockBuilder implements Factory<TextContent, SceneNode> {
    /**
     * Set on every label's font in create, except the footer caption.
     */
    public static final Color2 textColor = new Color2(0x212121FF);
    public final Font titleFont;
    public final Font subtitleFont;
    public final Font descriptionFont;
    public final Font detailsFont;
    public final Font captionFont;
    public final int maxWidth;
    public final int spacing;

    /**
     * Every font except the caption comes from here, using the same typeface with dark text.
     */
    public static Font loadFont(FontFactory generator, int fontSize) {
        final Font font = generator.create(Font.TextFontConfig.of(
            "fonts/Montserrat-Regular.ttf",
            fontSize,
            Palette.DARK
        ));
        return font;
    }

    public TextBlockBuilder(int titleSize, int subtitleSize, int descriptionSize, int detailSize, int captionSize, int maxWidth) {
        final FontFactory generator = AppUtils.createInstance(FontFactory.class);
        // Halve every font size on this device configuration
        if (((DeviceInfo2) AppUtils.getDeviceInfo()).isIosPortrait()) {
            // Integer division truncates, so a size of 15 becomes 7.
            titleSize /= 2;
            subtitleSize /= 2;
            descriptionSize /= 2;
            detailSize /= 2;
            captionSize /= 2;
        }

        titleFont = TextBlockBuilder.loadFont(generator, titleSize);
        subtitleFont = TextBlockBuilder.loadFont(generator, subtitleSize);
        descriptionFont = TextBlockBuilder.loadFont(generator, descriptionSize);
        detailsFont = TextBlockBuilder.loadFont(generator, detailSize);
        // The caption is light text with a dark outline, so it stays readable over other content.
        captionFont = generator.create(Font.TextFontConfig.outlined(
            "fonts/Montserrat-Regular.ttf",
            captionSize,
            Palette.LIGHT,
            1,
            Palette.DARK
        ));
        this.maxWidth = maxWidth;
        this.spacing = 10;
    }

    /**
     * Returns 0 for an empty set and ignores negative keys, so the derived depth is never below 0.
     */
    public static int maxKey(Iterable<Integer> keys) {
        int max = 0;
        for (int key : keys) {
            if (key > max) {
                max = key;
            }
        }
        return max;
    }

    @Override
    public SceneNode create(TextContent info) {
        final EnumMap<Section, Map<Integer, Iterable<String>>> sections = info.sections;
        // All four sections must map to a non-null map, even an empty one, because keySet is
        // called on each without a check.
        final Map<Integer, Iterable<String>> title = sections.get(Section.TITLE);
        final Map<Integer, Iterable<String>> subtitle = sections.get(Section.SUBTITLE);
        final Map<Integer, Iterable<String>> description = sections.get(Section.DESCRIPTION);
        final Map<Integer, Iterable<String>> details = sections.get(Section.DETAILS);

        // Example: title keys {0, 2} and detail keys {1} give depth 2, so groups are built for 2,
        // 1 and 0.
        int depth = 0;
        depth = Math.max(maxKey(title.keySet()), depth);
        depth = Math.max(maxKey(subtitle.keySet()), depth);
        depth = Math.max(maxKey(description.keySet()), depth);
        depth = Math.max(maxKey(details.keySet()), depth);

        final BackgroundLayout root = new BackgroundLayout(null);
        // The panel is only built when some section has entries; otherwise root holds at most the
        // footer.
        if (!title.isEmpty() || !subtitle.isEmpty() || !description.isEmpty() || !details.isEmpty()) {
            final BackgroundLayout bgNode = new BackgroundLayout(root);
            bgNode.spacing = spacing;
            bgNode.maxWidth = maxWidth;
            // Without a shadow the background colour is left unchanged; with one it becomes
            // BACKGROUND at 0.3 shadow alpha.
            if (!info.shadow) {
                bgNode.background.shadowAlpha = 0f;
            } else {
                bgNode.background.setColor(Palette.BACKGROUND);
                bgNode.background.shadowAlpha = 0.3f;
            }

            final VerticalLayout content = new VerticalLayout(bgNode);
            // Groups sit 20 apart, while lines inside a group use 10.
            content.spacing = 2*spacing;
            // Deepest level first
            for (int depthIdx = depth; depthIdx >= 0; --depthIdx) {
                final VerticalLayout depthClumpNode = new VerticalLayout(content);
                depthClumpNode.spacing = spacing;
                // get returns null for a depth the section lacks, hence the null checks below.
                final Iterable<String> detail = details.get(depthIdx);
                final Iterable<String> desc = description.get(depthIdx);
                final Iterable<String> sub = subtitle.get(depthIdx);
                final Iterable<String> tit = title.get(depthIdx);

                final VerticalLayout headerNode = new VerticalLayout(depthClumpNode);
                if (tit != null) {
                    for (final String t : tit) {
                        new TextNode(headerNode, titleFont, t);
                    }
                }
                if (sub != null) {
                    for (final String s : sub) {
                        new TextNode(headerNode, subtitleFont, s);
                    }
                }

                final VerticalLayout detailNode = new VerticalLayout(depthClumpNode);
                if (desc != null) {
                    for (final String d : desc) {
                        new TextNode(detailNode, descriptionFont, d);
                    }
                }
                if (detail != null) {
                    for (final String d : detail) {
                        new TextNode(detailNode, detailsFont, d);
                    }
                }
            }
            // The panel is placed at (0, 50), while the caption goes at (0, 0).
            bgNode.setPosition(0, 50);
        }

        // Apply the text colour to every label in the tree
        final Iterator<SceneNode> iterator = root.iterator();
        while (iterator.hasNext()) {
            final SceneNode node = iterator.next();
            if (!isLabelNode(node)) {
                continue;
            }
            ((TextNode) node).font.setColor(textColor);
        }

        if (info.hasFooter) {
            final TextNode caption = new TextNode(root, captionFont, info.footer);
            caption.setPosition(0, 0);
        }

        // The whole block is offset 75 along x.
        root.setPosition(75, 0);

        return root;
    }

    private static boolean isLabel(SceneNode node) {
        return node instanceof TextNode;
    }

    public static boolean isLabelNode(SceneNode node) {
        return isLabel(node);
    }
}
