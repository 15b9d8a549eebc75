/*
 * Touch-driven module that forwards ticks, input and resume to a SeriesHolder, reports a fixed
 * type id and is never active. Building one pauses the global EngineManager, and only reset
 * unpauses it.
 */
package app.module;

import app.chart.SeriesHolder;
import app.engine.EngineManager;
import app.render2.RenderView;
import app.scene7.SceneManager;
import app.math.vector.Vector22;
import provider.AbstractJsonProvider;
import app.touch.TouchEvent;

public final class OneModule extends TouchEvent {
    /**
     * Registering the factory when the class is initialized gives the id that getTypeId returns.
     */
    public static final int VALUE = SceneManager.register(ModuleFactoryB.KIND_ZERO);
    public final AbstractJsonProvider state = new AbstractJsonProvider(3, null);
    public final SeriesHolder engine = new SeriesHolder();

    public OneModule() {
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
        // Coordinates are truncated toward zero, e.g. (12.7, -0.5) becomes (12, 0).
        this.engine.handleInput((int) input.x, (int) input.y);
    }

    @Override
    public void onResume() {
        this.engine.reset();
    }

    @Override
    public void reset() {
        this.engine.stop();
        EngineManager.getInstance().paused = false;
        super.reset();
    }
}
