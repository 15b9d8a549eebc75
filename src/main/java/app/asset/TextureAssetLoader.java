/*
 * Loads Texture2 assets through a ProjectsCollector over a TextureLoader. Only the file name is
 * passed as input, and the TextureSource records whether the file is an existing internal one. The
 * loader has no dependencies.
 */
package app.asset;

import app.model.loader.ProjectsCollector;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

import texture.Texture2;
import texture.GltfTexture;
import model.convert.TextureLoader;
import source.TextureSource;

public final class TextureAssetLoader extends BaseAssetLoader<Texture2, GltfTexture, String, TextureSource> {
    public TextureAssetLoader(FileHandleResolver fileHandleResolver, boolean async) {
        super(fileHandleResolver, Texture2.class, new ProjectsCollector(new TextureLoader()), new TextureSource(), async);
    }

    @Override
    public Array collectDependencies(GltfTexture gltfTexture, boolean z) {
        return null;
    }

    @Override
    public String readInput(FileHandle fileHandle, TextureSource textureSource) {
        // For embedded images without an extension, the extension is the text after the last dot
        // of the path, e.g. tex/wood.png gives png; with no dot, lastIndexOf gives -1 and the
        // whole path is used.
        if (textureSource.image instanceof TextureSource.EmbeddedImage) {
            TextureSource.EmbeddedImage embeddedImage = (TextureSource.EmbeddedImage) textureSource.image;
            if (embeddedImage.extension == null) {
                String path = fileHandle.path();
                ((TextureSource.EmbeddedImage) textureSource.image).extension = path.substring(path.lastIndexOf(46) + 1);
            }
        }
        textureSource.internal = fileHandle.type() == Files.FileType.Internal && fileHandle.exists();
        return fileHandle.name();
    }
}
