/*
 * Provider that asks its MainListener for a renderer. Kind 0 returns a new ShaderRenderer as the
 * render pipeline and any other value a new CanvasRenderer, both built on the listener's current
 * render context.
 */
package app.main;

import core.GsonFactories.Provider;

/**
 * Class to provide instances created by an application instance
 */
public final class SingleProvider implements Provider {

    public final MainListener game;
    public final int kind;

    public SingleProvider(final MainListener game, int kind) {
        this.kind = kind;
        this.game = game;
    }

    @Override
    public final Object create() {
        return switch (kind) {
            case 0 -> MainListener.provideModelLoader(game);
            default -> MainListener.provideRenderer(game);
        };
    }
}
