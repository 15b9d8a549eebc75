/*
 * Runs post-process effects as an engine. Effect components are built by factories looked up by
 * the option bit in their EffectKey. Each update draws every enabled effect into one shared sprite
 * batch in two passes: renderBefore for all of them, then a flush and restart, then renderAfter
 * for all of them. Child layers find the registered instance when they are constructed, add
 * themselves to its children and reuse its batch. On the web platform an extra step then forces
 * the alpha channel of the whole screen to opaque.
 */
package render.effect;

import ecs.Component2;
import ecs.Engine;
import ecs.EngineRegistry;
import ecs.Entity;
import ecs.HierarchicalEngine;

import java.util.HashMap;

import app.main.DeviceInfo2;
import core.Config2;
import app.render4.Spatial;
import app.render4.SpriteBatch2;
import app.cache.ResourceModule;
import collection.InnerArray;
import util.AppUtils;

public final class PostProcessEffect extends HierarchicalEngine{

    public static abstract class EffectLayer<Key extends Engine.EngineKey,Value extends HierarchicalEngine.ChildComponent>
        extends HierarchicalEngine.ChildEngine<Key,Value>{
            /**
             * Each layer reports this engine's type id as its only dependency.
             */
            public static final int[]typeIds={PostProcessEffect.typeId};
            public final SpriteBatch2 batch;
            public EffectLayer(){
                // The engine must already be registered and findable under typeId when a layer is
                // constructed, because its batch is read and the layer is added to its children
                // right here. The cast assumes the registry returns a PostProcessEffect.
                final PostProcessEffect effect=(PostProcessEffect)EngineRegistry
                    .findEngine(PostProcessEffect.typeId);
                batch=getBatch(effect);
                effect.children.add(this);
            }
            @Override public final int[]getDependencies(){return typeIds;}
    }

    public static class EffectKey extends Engine.EngineKey{
        /**
         * Holds the option bit returned by Effect.registerOption, which is also the key into the
         * factories map.
         */
        public final Long id;
        public EffectKey(final Long id){super(PostProcessEffect.typeId);this.id=id;}
        public static Long getId(final EffectKey key){return key.id;}
    }

    public static final int[]dependencyIds={ResourceModule.TYPE_ID};
    public static interface EffectFactory<Key extends EffectKey>{
        public Effect<Key> create(final Entity entity,final Key arg);
    }
    /**
     * Keys are single bits, 1L shifted by the option name's index in keyNames, and are filled in
     * by Effect.registerOption.
     */
    public static final HashMap<Long,EffectFactory>factories=new HashMap<Long,EffectFactory>();
	public static final InnerArray<String>keyNames=new InnerArray<String>();

    /**
     * The type id is assigned during class initialization by registering a factory that builds a
     * new PostProcessEffect.
     */
    public static final int typeId=EngineRegistry.register(new EngineRegistry.EngineFactory(){
            @Override public Engine create(final EngineRegistry reference){
                return new PostProcessEffect();
            }
    });

    public final SpriteBatch2 batch;

    public PostProcessEffect(){
        this.batch=AppUtils.createInstance(SpriteBatch2.class);
        this.batch.updateProjection();
    }

    @Override public final void dispose(){
        super.dispose();
        this.batch.dispose();
    }

    @Override public Component2 createComponent(final Entity entity,final Engine.EngineKey arg){
        // The argument must be an EffectKey, or the cast throws ClassCastException. An option bit
        // with no registered factory yields a null component rather than an error.
        final EffectKey opts=(EffectKey)arg;
        return factories.containsKey(EffectKey.getId(opts))
            ?factories.get(EffectKey.getId(opts)).create(entity,opts):null;
    }

    @Override public final int getComponentType(){return PostProcessEffect.typeId;}
    @Override public final int[]getDependencies(){return PostProcessEffect.dependencyIds;}
    @Override public final void onUpdate(final Spatial target,final boolean isVisible){
        this.batch.setTarget(target);
        this.batch.enableBlending();
        // The raw cast treats every component as an Effect. Both loops walk the components in the
        // same order, and disabled effects are skipped in both passes.
        for(final Effect effect:(Iterable<Effect>)(Iterable)components){
            if(effect.isEnabled()){
                effect.renderBefore(batch);
            }
        }
        // Flushing and beginning a new batch splits the passes, so everything drawn by
        // renderBefore reaches the target before any renderAfter drawing starts.
        this.batch.flush();
        this.batch.beginBatch();
        this.batch.enableBlending();
        for(final Effect effect:(Iterable<Effect>)(Iterable)components){
            if(effect.isEnabled()){
                effect.renderAfter(batch);
            }
        }
        this.batch.unbind();
        final DeviceInfo2 device=(DeviceInfo2)AppUtils.getDeviceInfo();
        // On the web the alpha channel is filled to opaque over the whole screen.
        if(device.getPlatform()==Config2.Platform.WEB){
            // The same alpha fill is repeated twice, with full state setup and reset on each run.
            for(int i=0;i<2;i++){
                batch.setTarget(target);
                batch.enableDepthTest();
                batch.disableDepthWrite();
                batch.enableBlending();
                // Only the alpha channel is writable here, so the colors already drawn are kept
                // while the screen-sized rectangle writes alpha.
                batch.setColorMask(false,false,false,true);
                batch.setColor(0f,0f,0f,1f);
                batch.fillRect(0f,0f,device.getScreenWidth(),device.getScreenHeight());
                batch.flush();
                batch.disableDepthTest();
                batch.reset();
                // Restoring the full color mask after the reset keeps later drawing from being
                // limited to alpha.
                batch.setColorMask(true,true,true,true);
            }
        }
    }

    public static SpriteBatch2 getBatch(final PostProcessEffect effect){
        return effect.batch;
    }
}
