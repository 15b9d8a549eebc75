/*
 * Computes, without writing anything, what an export of a configuration should contain:
 * exportDataFor returns ExportItem values, each holding a relative folder, the indented JSON text
 * of a description file, the local model files and the photo files to copy there. describe builds
 * that JSON from the configuration and a list of parts, while modelFiles and photoFiles turn
 * documents into local paths through Model.files().fileNoDownload and skip those with no file. An
 * accessories export gives one item per accessory, with a description listing only that accessory;
 * any other export gives a single item covering the structure, accessories and shades.
 */
package com.talrerel.quadenix.core.model.objects.runtime;

import com.talrerel.quadenix.core.model.application.Model;
import com.talrerel.quadenix.core.model.objects.server.Accessory;
import com.talrerel.quadenix.core.model.objects.server.BasePart;
import com.talrerel.quadenix.core.model.objects.server.Document;
import com.talrerel.quadenix.core.model.objects.server.Furniture;
import com.talrerel.quadenix.core.model.objects.server.Photo;
import com.talrerel.quadenix.core.model.objects.server.Shade;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What the export script writes of a configuration: for the configuration (or, for accessories
 * exports, each accessory), a folder with a description file, the model files and the photos.
 */
public final class ConfigurationExport {
    /**
     * Every item gets this same file name, so each item's folder holds its own description file.
     */
    private static final String DESCRIPTION_FILE = "description.json";
    /**
     * Joined to the item folder, e.g. folder "CAB01_P2" gives photos folder "CAB01_P2/photos".
     */
    private static final String PHOTOS_FOLDER = "photos";

    /**
     * Only static members are used, so no instance is ever made.
     */
    private ConfigurationExport() {
    }

    /** One folder of the export. */
    public static final class ExportItem {
        /**
         * Relative path: the furniture reference, "_" plus the possibility when one is given, then
         * "/" plus the accessory reference in accessories exports, e.g. "CAB01_P2/ACC7".
         */
        public final String folder;
        public final String fileName;
        /** The model files to copy into the folder. */
        public final List<String> files;
        public final String photosFolder;
        /** The photos to copy into the photos folder. */
        public final List<String> photos;
        /**
         * The JSON already indented by two spaces, returned as is by fileContent.
         */
        private final String content;

        /**
         * The lists are stored as given, not copied; photoFiles may hand in immutable lists.
         */
        ExportItem(final String folder, final String content, final List<String> files, final List<String> photos) {
            this.folder = folder;
            this.fileName = DESCRIPTION_FILE;
            this.content = content;
            this.files = files;
            this.photosFolder = folder + "/" + PHOTOS_FOLDER;
            this.photos = photos;
        }

        public String fileContent() { return content; }

        /**
         * False when the part had no photo or fileNoDownload gave no file for it.
         */
        public boolean hasPhotos() { return !photos.isEmpty(); }
    }

    /**
     * The items to export: the configuration, its folder named after the product (and the
     * possibility, when given); for accessories exports, one item per accessory. A part without
     * model file gets the empty model.
     */
    public static List<ExportItem> exportDataFor(final Configuration configuration, final String possibilityReference,
                                                 final String emptyModelPath, final boolean isAccessoriesExport)
            throws JSONException {
        final List<ExportItem> items = new ArrayList<>();
        final Furniture furniture = configuration.furniture();
        // Reference "CAB01" with possibility "P2" gives "CAB01_P2"; a null possibility gives just
        // "CAB01".
        final String base = furniture.internalReference()
                + (possibilityReference == null ? "" : "_" + possibilityReference);
        if (isAccessoriesExport) {
            // Items follow the iteration order of the accessories map; each one's description
            // still carries the configuration's reference, name and id.
            for (final Accessory accessory : configuration.accessories().values()) {
                items.add(new ExportItem(base + "/" + accessory.internalReference(),
                        describe(configuration, Collections.<BasePart<?, ?>>singletonList(accessory)).toString(2),
                        modelFiles(accessory.models(), emptyModelPath), photoFiles(accessory.photo())));
            }
        } else {
            // Accessories come before shades, which sets the order of both the "parts" array and
            // the model files.
            final List<BasePart<?, ?>> parts = new ArrayList<>(configuration.accessories().values());
            parts.addAll(configuration.shades().values());
            final List<String> models = new ArrayList<>();
            // The structure is optional; when present its models lead the list.
            if (configuration.structure() != null) {
                models.addAll(modelFiles(configuration.structure().models(), emptyModelPath));
            }
            for (final BasePart<?, ?> part : parts) {
                // With an empty model path given, each part lacking a local model adds that path
                // once, so several such parts repeat it.
                models.addAll(modelFiles(part.models(), emptyModelPath));
            }
            final List<String> photos = new ArrayList<>();
            // Only the furniture's photos are used here; part photos appear only in accessories
            // exports.
            for (final Photo photo : furniture.photos()) {
                photos.addAll(photoFiles(photo));
            }
            items.add(new ExportItem(base, describe(configuration, parts).toString(2), models, photos));
        }
        return items;
    }

    /**
     * The top-level keys describe the configuration, and "parts" lists the given parts in order.
     */
    private static JSONObject describe(final Configuration configuration, final List<BasePart<?, ?>> parts)
            throws JSONException {
        final JSONObject description = new JSONObject();
        description.put("reference", configuration.furniture().internalReference());
        description.put("name", configuration.name());
        description.put("configuration_id", configuration.getConvert()
                .configurationId(com.talrerel.quadenix.core.model.objects.runtime.configurationconverter
                        .ConfigurationConverter.ConfigurationIdStyle.CLASSIC));
        final JSONArray partsJson = new JSONArray();
        for (final BasePart<?, ?> part : parts) {
            final JSONObject partJson = new JSONObject();
            // Anything that is not a Shade is written as "accessory".
            partJson.put("type", part instanceof Shade ? "shade" : "accessory");
            partJson.put("reference", part.internalReference());
            partJson.put("name", part.name());
            partJson.put("parent_id", part.relationship().location().parentId);
            partJson.put("target_id", part.relationship().compatibility().targetId);
            partsJson.put(partJson);
        }
        description.put("parts", partsJson);
        return description;
    }

    /** The local files of the models; the empty model where there is none. */
    private static List<String> modelFiles(final List<Document> models, final String emptyModelPath) {
        final List<String> files = new ArrayList<>();
        for (final Document model : models) {
            final String file = Model.files().fileNoDownload(model);
            if (file != null) {
                files.add(file);
            }
        }
        // The empty model stands in only when no document gave a file, including an empty models
        // list; a null empty path leaves the list empty.
        if (files.isEmpty() && emptyModelPath != null) {
            files.add(emptyModelPath);
        }
        return files;
    }

    /**
     * Gives zero or one path: none for a null photo or when no local file is found.
     */
    private static List<String> photoFiles(final Photo photo) {
        if (photo == null) {
            return Collections.emptyList();
        }
        final String file = Model.files().fileNoDownload(photo.asDocument());
        return file == null ? Collections.<String>emptyList() : Collections.singletonList(file);
    }
}
