/*
 * Converts a loaded Model2 into a libGDX model, turns off face culling on all its materials and
 * adds the model's nodes under one node named after the model key.
 */
package app.render5;

import app.assets3.ModelPartType;
import material.IntSource;
import shape.ModelPart;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g3d.attributes.IntAttribute;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import model.Model2;
import model.convert.ModelDataConverter;
import render.model.ModelSource;
import texture.CachedTextureLoader;

public final class ModelFileBuilder implements ModelPartType.PartBuilder {
    @Override public void build(ModelPart part, ModelBuilder builder) {
        final Model2 modelToConvert = (Model2) part;
        // A new CachedTextureLoader is made for each conversion.
        final ModelSource model = new ModelDataConverter().convert(modelToConvert, new CachedTextureLoader());
        {
            model.model.materials.forEach(material -> {
                // GL_NONE culling draws both sides of every face.
                material.set(new IntSource(IntAttribute.CullFace, GL20.GL_NONE));
            });
        }
        builder.node(modelToConvert.key.name, model.model);
    }
}
