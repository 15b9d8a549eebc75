/*
 * Module that drives a PageController from ticks, touch input and resume, and reports the id from
 * registering ModuleFactory.KIND_ZERO; isActive is always false. Construction pauses the
 * EngineManager singleton, and reset releases it.
 */
package app.module;

import app.engine.EngineManager;
import app.page.PageController;
import app.render2.RenderView;
import app.scene7.SceneManager;
import app.math.vector.Vector22;
import provider.AbstractJsonProvider;
import app.touch.TouchEvent;

public final class ZeroModule extends TouchEvent {
    public static final int VALUE = SceneManager.register(ModuleFactory.KIND_ZERO);
    public final AbstractJsonProvider state = new AbstractJsonProvider(3, null);
    public final PageController engine = new PageController();

    public ZeroModule() {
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
        // Float coordinates are cast to int, truncating toward zero.
        this.engine.handleInput((int) input.x, (int) input.y);
    }

    @Override
    public void onResume() {
        this.engine.reset();
    }

    @Override
    public void reset() {
        this.engine.stop();
        // Unlike OneModule and TwoModule, reset also clears the controller's dirty flag before
        // unpausing.
        this.engine.dirty = false;
        EngineManager.getInstance().paused = false;
        super.reset();
    }
}
