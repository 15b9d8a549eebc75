package render.effect;

import ecs.Component2;
import app.geometry2.Ray2;
import app.math.vector.Vector22;
import app.render4.SpriteBatch2;
import collection.InnerArray;

public abstract class Effect<Option extends PostProcessEffect.EffectKey>implements Component2{

    public static class EffectDefault extends Ray2.HitDistance{
        public EffectDefault(){
            super(-1f);
        }
        public EffectDefault(float horizontal,float vertical){
            super(1f);
        }
        public static final EffectDefault DEFAULT = new EffectDefault();
    }

    public boolean enabled;
    public Vector22 position;

    public Effect(){
        // New effects start enabled at the origin.
        position = new Vector22(0f, 0f);
        enabled = true;
    }

	/**
	 * Registers an option name with its factory. Each name gets one bit, taken
	 * from its index in the registered names; a name already registered keeps its bit.
	 * @param name the unique identifier of the option
	 * @param effect the factory that creates effects for the option
	 */
	public static <Option extends PostProcessEffect.EffectKey> long registerOption(final String name,final PostProcessEffect.EffectFactory<Option>effect){
	    final InnerArray<String> keyNames=PostProcessEffect.keyNames;
	    final int index=keyNames.indexOf(name);
	    if(index<0){
	        // The bit comes from the count before the name is added. The first name gets 1, the
	        // second 2, the third 4.
	        final long bit=1L<<keyNames.size;
	        keyNames.add(name);
	        PostProcessEffect.factories.put(bit,effect);
	        return bit;
	    }
	    // A name that is already registered keeps its bit, and its first factory is not replaced.
	    return 1L<<index;
	}

    public void setPosition(final float horizontal,final float vertical){
        // The existing vector is updated in place, so holders of position see the change.
        this.position.x = horizontal;
        this.position.y = vertical;
    }

    @Override public final void deactivate(){
        enabled = false;
    }
    @Override public final void activate(){
        enabled = true;
    }
    public boolean isEnabled(){
        return enabled;
    }

    abstract public void renderBefore(final SpriteBatch2 target);
    abstract public void renderAfter(final SpriteBatch2 target);
    abstract public Vector22 getPosition();
    abstract public EffectDefault createEffect(final float horizontal,final float vertical);

    /**
     * Every effect reports the post-process engine type, the engine that draws it.
     */
    @Override public final int getComponentId(){return PostProcessEffect.typeId;}
    @Override public void dispose(){}
}
