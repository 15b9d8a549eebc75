/*
 * Provider whose create() dispatches on kind to a MainListener factory method. Kind 0 builds a new
 * mesh loader, 1 returns the listener's shared selection model, and every other value returns its
 * font factory singleton.
 */
package app.main;

import core.GsonFactories.Provider;

/**
 * Class to provide instances created by an application instance
 */
public final class MultiProvider implements Provider {

    public final MainListener game;
    public final int kind;

    public MultiProvider(final MainListener game, int kind) {
        this.kind = kind;
        this.game = game;
    }

    @Override
    public final Object create() {
        return switch (kind) {
            case 0 -> MainListener.provideMeshLoader(game);
            case 1 -> MainListener.provideSelectionModel(game);
            default -> MainListener.provideRenderPassFactory(game);
        };
    }
}
