/*
 * Serves as the app's libGDX listener and as a GsonFactories registry that maps service interfaces
 * to providers. The constructor registers one provider per interface. The renderer-building
 * providers call back into the static provide methods, which read renderContext, so they must be
 * asked only after create() has set it. The later lifecycle callbacks forward to hook lists and
 * the size publisher in RenderDefaults, and getConfig hands out the single DeviceInfo2.
 */
package app.main;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;

import app.ar.screen.RenderDefaults;
import app.factory.ProviderRegistry;
import registry.ServiceRegistry;
import app.render4.Spatial;
import app.render4.SpriteBatch2;
import app.render4.TextureHolder;

import asset.AssetLoader2;

import core.Config2;
import core.GsonFactories;

import font.FontFactory;

import app.render.pipeline.ShaderSceneRenderer;
import pipeline.RenderPipeline;

import render.CanvasRenderer;
import render.ModelSceneRenderer;
import render.ShaderRenderer;
import render.SimpleTextureBinder;


/**
 * Main service provider for all implementations needed by the app
 */
public final class MainListener extends GsonFactories implements ApplicationListener {

    /**
     * Null until create() runs. Each renderer built by createModelLoader, createMeshLoader or
     * createRenderer receives whatever value this field holds at that moment.
     */
    public RenderContext renderContext;
    public final ProviderRegistry selectionModel = new ProviderRegistry();
    public final RenderPassFactory renderPassFactory = RenderPassFactory.INSTANCE;
    public final DeviceInfo2 deviceInfo = new DeviceInfo2();

    /**
     * Each registered provider builds a new object on each create() call, except MultiProvider
     * kinds 1 and 2, which return the shared selectionModel and renderPassFactory.
     */
    public MainListener() {
        this.register(Spatial.Steppable.class, ServiceProvider.zero);
        this.register(Spatial.Movable.class, ObjectProvider.one);
        this.register(RenderPipeline.class, new SingleProvider(this, 0));
        this.register(ShaderSceneRenderer.class, new MultiProvider(this, 0));
        this.register(SpriteBatch2.class, new SingleProvider(this, 1));
        this.register(ServiceRegistry.class, new MultiProvider(this, 1));
        this.register(TextureHolder.class, ServiceProvider.one);
        this.register(FontFactory.class, new MultiProvider(this, 2));
        this.register(AssetLoader2.ManagedAssetManager.class, ServiceProvider.two);
        this.register(AssetLoader2.LoadableAssetManager.class, ObjectProvider.zero);
    }

    @Override
    public final void create() {
        this.renderContext = new RenderContext(new SimpleTextureBinder());
        RenderDefaults.emptyFill.runAll();
    }

    @Override
    public final void setupInput() {
        final var inputHandler = new InputMultiplexer();
        // Adding the handler after installing the multiplexer still works, because Gdx.input holds
        // the multiplexer itself and it reads its processor list on each event.
        Gdx.input.setInputProcessor(inputHandler);
        inputHandler.addProcessor(new InputHandler());
    }

    @Override
    public final void resize(final int width, final int height) {
        // Does not apply a viewport here; it only publishes the new size as a Vec2 on
        // RenderDefaults.pool.
        RenderDefaults.pool.publish(new RenderDefaults.Vec2(width, height));
    }

    @Override
    public final void render() {
        RenderDefaults.renderTick.runAll();
    }

    @Override
    public final void pause() {
        RenderDefaults.hoverTint.runAll();
    }

    @Override
    public final void resume() {
        RenderDefaults.selectTint.runAll();
    }

    @Override
    public final void dispose() {
        RenderDefaults.dragTint.runAll();
    }

    @Override
    public final void log(final String logMessage) {
        Gdx.app.log("LibGDX log", logMessage);
    }

    @Override
    public final Config2 getConfig() {
        // Always returns the same DeviceInfo2, so every caller shares its cached density bucket.
        return deviceInfo;
    }

    /**
     * These static entry points let the providers in this package reach the private create and get
     * methods below.
     */
    public static ShaderSceneRenderer provideMeshLoader(final MainListener game) {
        return game.createMeshLoader();
    }

    public static ProviderRegistry provideSelectionModel(final MainListener game) {
        return game.getSelectionModel();
    }

    public static FontFactory provideRenderPassFactory(final MainListener game) {
        return game.getRenderPassFactory();
    }

    public static SpriteBatch2 provideRenderer(final MainListener game) {
        return game.createRenderer();
    }

    public static RenderPipeline provideModelLoader(final MainListener game) {
        return game.createModelLoader();
    }

    private RenderPipeline createModelLoader() {
        return new ShaderRenderer(renderContext);
    }

    private ShaderSceneRenderer createMeshLoader() {
        return new ModelSceneRenderer(renderContext);
    }

    private SpriteBatch2 createRenderer() {
        return new CanvasRenderer(renderContext);
    }

    /**
     * Every ProviderRegistry request gets this same object.
     */
    private ProviderRegistry getSelectionModel() {
        return this.selectionModel;
    }

    private FontFactory getRenderPassFactory() {
        return this.renderPassFactory;
    }
}
