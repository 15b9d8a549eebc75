/*
 * Module that routes ticks, touch input and resume to an OverlayPresenter, with a type id obtained
 * by registering ModuleFactory.KIND_ONE, and it is never active. The EngineManager singleton stays
 * paused from construction until reset.
 */
package app.module;

import app.engine.EngineManager;
import app.render2.RenderView;
import app.scene7.SceneManager;
import app.ui.presenters.OverlayPresenter;
import app.math.vector.Vector22;
import provider.AbstractJsonProvider;
import app.touch.TouchEvent;

public final class TwoModule extends TouchEvent {
    public static final int VALUE = SceneManager.register(ModuleFactory.KIND_ONE);
    public final AbstractJsonProvider state = new AbstractJsonProvider(3, null);
    public final OverlayPresenter engine = new OverlayPresenter();

    public TwoModule() {
        EngineManager.getInstance().paused = true;
    }

    @Override
    public int getTypeId() {
        return VALUE;
    }

    @Override
    public RenderView getRenderView() {
        return this.state;
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public void onTick() {
        this.engine.tick();
    }

    @Override
    public void onInput(Vector22 input) {
        // Casting drops the fraction, so 3.9 becomes 3.
        this.engine.handleInput((int) input.x, (int) input.y);
    }

    @Override
    public void onResume() {
        this.engine.reset();
    }

    @Override
    public void reset() {
        // The presenter is stopped before the engine is unpaused, and then the base reset runs.
        this.engine.stop();
        EngineManager.getInstance().paused = false;
        super.reset();
    }
}
