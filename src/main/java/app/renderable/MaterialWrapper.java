/*
 * Adapts a libGDX Material to Node2.Element2 and exposes its attributes as Property values.
 * Iteration casts each attribute to AttributeSource and takes its asValue. The query methods (any,
 * first, contains, filter, map, reduce) run over that iterator through the shared iterable
 * helpers. createLink only reads an attribute that already exists for a MaterialUsage. createValue
 * adds the attribute from a preset factory when the material lacks it.
 */
package app.renderable;

import static material.MaterialUsage.*;

import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.Material;

import app.iterable.FilterableIterable;
import app.iterable.IterableOps;
import app.iterable.MappedIterable;
import app.iterable.Mappable;
import app.iterable.PredicateFilteredIterable;
import app.iterable.Reducible;
import app.iterable.Reductions;
import app.iterable.Sequence;
import app.material.NamedMaterial;
import app.asset2.AssetKey;
import collection.InnerArray;
import material.AttributeSource;
import material.BasePreset;
import material.ExtendedPreset;
import material.UsageAttributes;
import scene.node.Node2;
import scene.node.Property;
import material.MaterialUsage;

import java.util.Iterator;

public final class MaterialWrapper implements Node2.Element2 {

    /**
     * The material is held by reference, so renaming through this wrapper renames the material
     * itself.
     */
    public final Material material;
    public final AssetKey assets;

    public MaterialWrapper(Material material, AssetKey key) {
        this.material = material;
        this.material.id = material.id;
        assets = key;
    }

    /**
     * Wrapping renames the given material to name.
     */
    public MaterialWrapper(Material material, String name, AssetKey key) {
        this.material = material;
        this.material.id = name;
        assets = key;
    }

    public static Material materialOf(MaterialWrapper wrapper) {
        return wrapper.material;
    }

    @Override
    public final String id() {
        return material.id;
    }

    @Override
    public final void setName(String id) {
        material.id = id;
    }

    /**
     * The copy wraps a NamedMaterial built from this material and keeps the same id and asset key.
     */
    @Override
    public final Node2.Element2 copy() {
        return new MaterialWrapper(new NamedMaterial(this.material), material.id, assets);
    }

    @Override
    public final boolean any(FilterableIterable.Predicate2 predicate) {
        // any and first both rely on firstMatch; first casts the match to Property.
        return IterableOps.firstMatch(predicate, this) != null;
    }

    @Override
    public final boolean contains(Property<?> property) {
        return IterableOps.containsElement(this, property);
    }

    @Override
    public final Sequence filter(FilterableIterable.Predicate2 predicate) {
        return new PredicateFilteredIterable(predicate, this);
    }

    @Override
    public final Property<?> first(FilterableIterable.Predicate2 predicate) {
        return (Property<?>) IterableOps.firstMatch(predicate, this);
    }

    @Override
    public final Object reduce(Reducible.Reducer reducer, Object o) {
        // Folds the attribute properties, starting from o.
        return Reductions.fold(this, reducer, o);
    }

    @Override
    public final Iterator<Property<?>> iterator() {
        return new AttributeIterator();
    }

    /**
     * Each Attribute in the material must also be an AttributeSource, or next throws
     * ClassCastException.
     */
    public final class AttributeIterator implements Iterator<Property<?>> {

        public final Iterator<Attribute> iterator = MaterialWrapper.materialOf(MaterialWrapper.this).iterator();

        public AttributeIterator() {

        }

        @Override
        public final boolean hasNext() {
            return this.iterator.hasNext();
        }

        @Override
        public Property<?> next() {
            return ((AttributeSource) this.iterator.next()).asValue();
        }
    }

    @Override
    public final Sequence resolve() {
        return new InnerArray<>(this);
    }

    @Override
    public final Sequence map(Mappable.Mapper input) {
        return new MappedIterable(
                this,
                input
        );
    }

    @Override
    public final <Data> Property<Data> createLink(MaterialUsage usage) {
        // Returns null when the usage has no type id or the material lacks that attribute. It
        // never adds one.
        final Long typeId = UsageAttributes.typeIdFor(usage);
        if (typeId == null || !this.material.has(typeId)) {
            return null;
        }
        return ((AttributeSource) this.material.get(typeId)).asValueFor(usage);
    }

    /**
     * Reads like createLink when the attribute exists. Otherwise it creates the attribute from the
     * usage's factory, sets it on the material and returns its property. For example,
     * DIFFUSE_USAGE on a material without that attribute builds the attribute from
     * ExtendedPreset.DIFFUSE_COLOR.
     */
    @Override
    public final <Data> Property<Data> createValue(MaterialUsage usage) {
        final Long typeId = UsageAttributes.typeIdFor(usage);
        if (typeId != null && material.has(typeId)) {
            return ((AttributeSource) material.get(typeId)).asValueFor(usage);
        } else {
            // The shared static usage-to-factory map is filled on the first miss and only while it
            // is empty. If any entry was put there earlier, this fill is skipped.
            if (UsageAttributes.factoryByUsage.isEmpty()) {
                UsageAttributes.factoryByUsage.put(DIFFUSE_USAGE, ExtendedPreset.DIFFUSE_COLOR);
                UsageAttributes.factoryByUsage.put(DIFFUSE_COEF_USAGE, BasePreset.DIFFUSE_COEFF);
                UsageAttributes.factoryByUsage.put(SPECULAR_USAGE, BasePreset.SPECULAR_COLOR);
                UsageAttributes.factoryByUsage.put(SPECULAR_COEF_USAGE, ExtendedPreset.SPECULAR_COEFF);
                UsageAttributes.factoryByUsage.put(SHININESS_USAGE, BasePreset.SHININESS);
                UsageAttributes.factoryByUsage.put(OPACITY_USAGE, ExtendedPreset.BLENDING);
                UsageAttributes.factoryByUsage.put(BLENDING_USAGE, BasePreset.BLENDING);
                UsageAttributes.factoryByUsage.put(REFLECTION_USAGE, ExtendedPreset.REFLECTION_COLOR);
                UsageAttributes.factoryByUsage.put(DIFFUSE_TEXTURE_USAGE, BasePreset.DIFFUSE_TEXTURE);
                UsageAttributes.factoryByUsage.put(SPECULAR_TEXTURE_USAGE, ExtendedPreset.SPECULAR_TEXTURE);
                UsageAttributes.factoryByUsage.put(SHININESS_TEXTURE_USAGE, BasePreset.SHININESS_TEXTURE);
                UsageAttributes.factoryByUsage.put(OPACITY_TEXTURE_USAGE, ExtendedPreset.ALPHA_MASK_TEXTURE);
                UsageAttributes.factoryByUsage.put(REFLECTION_TEXTURE_USAGE, BasePreset.REFLECTION_TEXTURE);
                UsageAttributes.factoryByUsage.put(TEXTURE_ROTATION_USAGE, ExtendedPreset.TEXTURE_ROTATION);
                UsageAttributes.factoryByUsage.put(ENVIRONMENT_COEFF, BasePreset.ENVIRONMENT_COEFF);
                UsageAttributes.factoryByUsage.put(ROUGHNESS_USAGE, ExtendedPreset.ROUGHNESS);
                UsageAttributes.factoryByUsage.put(METALLIC_USAGE, BasePreset.METALLIC);
                UsageAttributes.factoryByUsage.put(METALLIC_ROUGHNESS_TEXTURE_USAGE, ExtendedPreset.METALLIC_ROUGHNESS_TEXTURE);
                UsageAttributes.factoryByUsage.put(ATLAS_TEXTURE_USAGE, BasePreset.ATLAS_TEXTURE);
                UsageAttributes.factoryByUsage.put(NB_ATLAS_TEXTURE_USAGE, ExtendedPreset.NB_ATLAS_TEXTURE);
                UsageAttributes.factoryByUsage.put(FALLOFF_TEXTURE_USAGE, ExtendedPreset.FALLOFF_TEXTURE);
                UsageAttributes.factoryByUsage.put(AMBIENT_USAGE, BasePreset.AMBIENT_COLOR);
                UsageAttributes.factoryByUsage.put(EMISSIVE_USAGE, ExtendedPreset.EMISSIVE_COLOR);
                UsageAttributes.factoryByUsage.put(ALPHA_MASK_USAGE, BasePreset.ALPHA_MASK);
                UsageAttributes.factoryByUsage.put(DOUBLE_SIDED_USAGE, ExtendedPreset.DOUBLE_SIDED);
                UsageAttributes.factoryByUsage.put(AMBIENT_TEXTURE_USAGE, BasePreset.AMBIENT_TEXTURE);
                UsageAttributes.factoryByUsage.put(EMISSIVE_TEXTURE_USAGE, ExtendedPreset.EMISSIVE_TEXTURE);
                UsageAttributes.factoryByUsage.put(NORMAL_TEXTURE_USAGE, BasePreset.NORMAL_TEXTURE);
                UsageAttributes.factoryByUsage.put(BUMP_TEXTURE_USAGE, ExtendedPreset.BUMP_TEXTURE);
                // UNKNOWN_USAGE maps to no factory, so createValue returns null for it and leaves
                // the material untouched.
                UsageAttributes.factoryByUsage.put(UNKNOWN_USAGE, null);
            }
            final UsageAttributes.AttributeFactory factory = UsageAttributes.factoryByUsage.get(usage);
            // A usage missing from the map also gives null here.
            if (factory == null) {
                return null;
            }
            // The factory's result must be both an AttributeSource and a libGDX Attribute.
            // Material.set replaces any attribute of the same type.
            final AttributeSource source = factory.create();
            final Attribute attribute = (Attribute) source;
            material.set(attribute);
            // noinspection unchecked
            return source.asValueFor(usage);
        }
    }
}
