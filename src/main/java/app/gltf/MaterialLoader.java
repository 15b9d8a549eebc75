/*
 * Declares the abstract material-loading step, typed by source and content, and parses alpha mode
 * strings.
 */
package app.gltf;

import collection.InnerArray;
import material.GltfMaterial;
import source.DataSource;

public abstract class MaterialLoader<P extends DataSource, DataContent> {

    public enum AlphaMode
    {
        ALPHA_NONE,
        ALPHA_MODE_DEFAULT,
        ALPHA_MODE_ADD,
        ALPHA_MODE_MULT,
    }

    public abstract InnerArray<GltfMaterial> loadMaterials(DataContent dataContent, P content, int rootElement);

    /**
     * Compares without regard to case: "add" gives ALPHA_MODE_ADD, "Mult" gives ALPHA_MODE_MULT,
     * anything else gives ALPHA_MODE_DEFAULT; ALPHA_NONE is never returned.
     */
    public static AlphaMode parseAlphaMode(String alpha)
    {
        if(alpha.equalsIgnoreCase("ADD")){
            return AlphaMode.ALPHA_MODE_ADD;
        }
        else if(alpha.equalsIgnoreCase("MULT")){
            return AlphaMode.ALPHA_MODE_MULT;
        }
        else {
            return AlphaMode.ALPHA_MODE_DEFAULT;
        }
    }

}
