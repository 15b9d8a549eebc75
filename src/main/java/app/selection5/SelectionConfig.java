/*
 * Holds the shared selection settings: the default color, the render flags the passes set while
 * drawing, and the selection groups, each with its own stencil key, color and scale.
 */
package app.selection5;

import app.render3d.EnvironmentProgram;

import graphics.Color2;

import pipeline.RenderFlags;

public final class SelectionConfig {

    // Default selection color.
    public static final Color2 selectionColor = new Color2(0.388f, 0.925f, 0.329f, 1f);

    // Render state shared by the selection passes.
    public static final RenderFlags currentGroup =
            new RenderFlags<>(SelectionConfig.SelectionGroup.SELECTION_GROUP_1);

    /**
     * SelectionSystem's passes set this to false for the stencil write and true for the fill and
     * border draws, and set currentGroup to the group being drawn.
     */
    public static final RenderFlags blendFlag = new RenderFlags<>(Boolean.FALSE);
    public static final RenderFlags fillFlag = new RenderFlags<>(Boolean.TRUE);

    public enum SelectionGroup {
        // Groups are rendered in reverse declaration order.
        SELECTION_GROUP_1(SelectionConfig.getSelectionColor(), 2f),
        SELECTION_GROUP_2(SelectionConfig.getSelectionColor(), 2f),
        ;

        private final int stencilKey;
        private final Color2 color;
        private float scale;

        /**
         * Enum constants are built in declaration order, so GROUP_1 takes the first key from
         * nextStencilKey and GROUP_2 the next; the color goes into a fresh Color2, so setColor
         * changes only this group, not selectionColor.
         */
        SelectionGroup(final Color2 color, final float scale) {
            this.stencilKey = EnvironmentProgram.nextStencilKey();
            this.color = new Color2();
            this.color.set(color);
            this.scale = scale;
        }

        public final Color2 getColor() {
            return this.color;
        }

        public final float getScale() {
            return this.scale;
        }

        public final int getStencilKey() {
            return this.stencilKey;
        }

        public final void setColor(final Color2 color) {
            this.color.set(color);
        }

        public final void setScale(final float scale) {
            this.scale = scale;
        }
    }

    public static Color2 getSelectionColor() {
        return selectionColor;
    }

    private SelectionConfig() {
    }
}
