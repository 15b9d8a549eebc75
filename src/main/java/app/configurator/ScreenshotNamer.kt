/*
 * Builds screenshot file names and folder paths from a configuration's furniture, accessories,
 * shades, modules and theme, and fills TextContent recap pages with project, configuration and
 * shade text. screenshotNames is the main entry point. It picks an extension, then derives a name
 * and a folder for each ScreenshotType and naming string, using furnitureKey, accessoryKey,
 * buildName, shadesText and appendAccessories, which all rely on joinReferences. Some naming
 * branches also write a reference.json file through writeReferenceJson. The page fillers share one
 * ordering rule: setOverlay sets shadow to false, so shadow must be set to true after it.
 */
package app.configurator

import app.configurator3.ScreenshotController
import model.TextContent
import texture.TextureData
import app.util.DateUtils.generateUniqueName as imageFileName
import coroutines.ExceptionUtils.toFileSystemName as toFileSystemCompatibleString
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.enums.application.DirectoryType
import com.talrerel.quadenix.core.model.enums.application.Strings
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.InstanceState
import com.talrerel.quadenix.core.model.objects.runtime.LocalTag
import com.talrerel.quadenix.core.model.objects.runtime.Project
import com.talrerel.quadenix.core.model.objects.server.Accessory
import com.talrerel.quadenix.core.model.objects.server.BasePart
import com.talrerel.quadenix.core.model.objects.server.BaseTarget
import com.talrerel.quadenix.core.model.objects.server.ServerTag
import com.talrerel.quadenix.core.model.objects.server.Shade
import com.talrerel.quadenix.core.model.utils.parts.PartsText
import coroutines.ExceptionUtils.toFileSystemName
import json.JsonWriter2
import java.io.File
import java.util.Locale
import java.util.TreeSet
import util.DateFormatter

object ScreenshotNamer {

    /**
     * Returns a new StringBuilder on each call so callers can append to it without affecting other
     * keys; for example, internal reference "TAB" and id 12 give "TAB_12" after the conversion.
     */
    fun furnitureKey(conf: Configuration): StringBuilder {
        val furniture = conf.furniture()
        return StringBuilder(toFileSystemCompatibleString("${furniture.internalReference()}_${furniture.id()}"))
    }

    /**
     * Same key shape as furnitureKey, built from the accessory's internal reference and id.
     */
    fun accessoryKey(accessory: Accessory) =
        StringBuilder(toFileSystemCompatibleString("${accessory.internalReference()}_${accessory.id()}"))

    /**
     * The default name is appended to the key with no separator, and buildName starts with "-"
     * when there are accessories. So "TAB_12" with accessories A1 and A2 and no shades gives
     * "TAB_12-A1_A2", and with nothing at all it gives "TAB_12nothing".
     */
    fun fileSystemName(conf: Configuration) =
        toFileSystemCompatibleString(
            furnitureKey(conf)
                .append(buildName(conf, "NAMING_DEFAULT", false, false, false))
                .toString())

    /**
     * The result is made of an optional "x" prefix, then the accessory tree from
     * appendAccessories, then the shades, then an optional open/closed suffix. naming only changes
     * the prefix, the first separator, the level-2 filter and the suffix.
     */
    fun buildName(
        conf: Configuration,
        naming: String,
        reference: Boolean,
        sort: Boolean,
        includeOverridable: Boolean
    ): String {
        val name = StringBuilder(100)
        if (naming == "NAMING_MDM") {
            name.append("x")
        }
        // Accessories (-1 is the link id of the furniture itself)
        appendAccessories(name, conf, conf.accessoriesOnParent(-1L), "-", naming, reference, sort)
        // Shades
        val shadesText = shadesText(conf, reference, sort, includeOverridable, true)
        // shadesText is called with includeEmpty true, so an empty shade list adds nothing here
        // instead of the "no_shades" marker.
        if (shadesText.isNotEmpty()) {
            name.append("-").append(shadesText)
        }
        if (naming == "NAMING_MDM" || naming == "NAMING_MDM_NO_X") {  // add O or C for Open or Closed
            val accessories = conf.accessoriesOnParent(-1L)
            val accessory = accessories.firstOrNull()
            // The name is lowercased with the English locale and 'é' is replaced, so "Porte
            // Fermée" becomes "porte fermee" and gets "-C". "ouvert" is tested first, so a name
            // containing both words gets "-O". Only the first accessory on the furniture is
            // checked; no accessory or no name means no suffix.
            var h = accessory?.name()?.lowercase(Locale.ENGLISH)?.replace('é', 'e') ?: ""
            if (h.contains("ouvert")) {
                name.append("-O")
            }
            else if (h.contains("ferme")) {
                name.append("-C")
            }
        }
        // With "NAMING_MDM" this never applies, because the "x" prefix is already there.
        if (name.isEmpty()) {
            name.append("nothing")
        }
        return name.toString()
    }

    /**
     * Joins every shade of the configuration through joinReferences. An empty result becomes
     * "no_shades" unless includeEmpty is set, in which case "" is returned.
     */
    fun shadesText(
        conf: Configuration,
        reference: Boolean = false,
        sort: Boolean = false,
        includeOverridable: Boolean = false,
        includeEmpty: Boolean = false
    ): String {
        val shadesText = joinReferences(conf.shades().values, reference, sort, includeOverridable)
        return if (shadesText.isEmpty() && !includeEmpty) {
            "no_shades"
        }
        else {
            shadesText
        }
    }


    /**
     * Appends the references of the accessories, then recursively those of the accessories attached to them.
     * With naming "NAMING_MDM" or "NAMING_MDM_NO_X", the accessories of level 2 are filtered on their reference.
     *
     * @param name The string builder to put the accessories in.
     * @param conf The configuration containing the accessories.
     * @param accessories The list of accessories to append to the StringBuilder
     * @param separator The separator to use between accessories.
     * @param naming The type of naming to use.
     * @param reference True to use References instead of internal references.
     * @param sort Sort the names.
     * @param level The nesting level of the accessories, 1 for those on the furniture.
     */
    fun appendAccessories(
        name: StringBuilder,
        conf: Configuration,
        accessories: List<Accessory>,
        separator: String,
        naming: String,
        reference: Boolean = false,
        sort: Boolean = false,
        level: Int = 1
    ) {
        // The recursion ends at the first level that has no accessories.
        if (accessories.isEmpty()) {
            return
        }
        // Only level 1 under "NAMING_MDM_NO_X" skips the separator, so that name starts directly
        // with the references. Every other level adds the separator before its references; for a
        // chain A1 → B1 → C1 with "-", the text is "-A1-B1-C1".
        if (level != 1 || naming != "NAMING_MDM_NO_X") {
            name.append(separator)
        }
        // Children are collected from the unfiltered list, so a level-2 accessory removed by the
        // filter below still has its own children appended at level 3.
        val nextAccessories = accessories.map {
            conf.accessoriesOnParent(it.relationship().id())
        }.flatten()
        val filter =
            if (naming == "NAMING_MDM" || naming == "NAMING_MDM_NO_X") {
                if (level == 2) {
                    // Keeps only level-2 accessories whose reference parses as a Long: "1234" is
                    // kept and "A12" is dropped. The separator for this level has already been
                    // appended by this point.
                    accessories.filter { it.reference().toLongOrNull() != null }
                }
                else {
                    accessories
                }
            }
            else {
                accessories
            }
        // joinReferences runs with includeOverridable false here, so no parent-target filtering
        // happens for accessories.
        name.append(joinReferences(filter, reference, sort))
        appendAccessories(name, conf, nextAccessories, separator, naming, reference, sort, level + 1)
    }


    /**
     * Creates the text for a shade and an [InstanceState]
     * @param shade The shade to turn to text.
     * @param aState The [InstanceState] of the shade's parent.
     * @return The text if there is something to add,
     *         or null if there is nothing to add
     */
    fun shadeDescription(shade: Shade, aState: InstanceState): String? {
        // Prepare tags
        val tags: Collection<ServerTag> = shade.tags()
        // nbParameters is used only to decide whether " / " follows an item: a separator is added
        // while nbAdded stays below it. With opacity and one tag, the text is "(<opaque text> /
        // <tag>) ".
        val nbParameters = tags.size + (if (aState.isOpaque) 1 else 0) + (if (aState.isRotated) 1 else 0)
        if (nbParameters > 0) {
            val builder = StringBuilder(20)
            builder.append("(")
            var nbAdded = 0

            // Transparency
            if (aState.isOpaque) {
                builder.append(Model.instance().text(Strings.RECAP_OPAQUE))
                nbAdded++
                if (nbAdded < nbParameters) {
                    builder.append(" / ")
                }
            }

            // Rotation
            val conf: Configuration = shade.configuration()
            // The rotation is shown only when rotationOffset is non-null and nonzero as a float.
            val rotation = conf.rotationOffset(shade)
            if (rotation != null && rotation.toFloat() != 0.0f) {
                builder.append(PartsText.shadeRotationAsText(rotation!!))
                if (++nbAdded < nbParameters) {
                    builder.append(" / ")
                }
            }

            // Tags
            if (tags.isNotEmpty()) {
                for (tag in tags) {
                    builder.append(tag.displayableFullName())
                    if (++nbAdded < nbParameters) {
                        builder.append(" / ")
                    }
                }
            }
            // The trailing space keeps descriptions apart when fillShades concatenates several of
            // them into one detail string.
            builder.append(") ")
            return builder.toString()
        }
        return null
    }

    /**
     * @param recap The page to fill.
     * @param project The project to describe.
     */
    fun fillProjectPage(recap: TextContent, project: Project) {
        recap.apply {
            // setOverlay resets shadow to false, so it must run before shadow is set to true.
            setOverlay(this)
            shadow = true
            // Everything on the project page goes into entry 0 of the recap.
            setTitle(0, project.name())
            val lastUpdate = DateFormatter.formatDate(project.getLastUpdateDate())
            // The SUBTITLE section must already exist, or the !! throws. The subtitle list at
            // index 0 is copied, or created when absent, then gets the formatted last-update date
            // appended and is written back.
            val subtitles = sections[TextContent.Section.SUBTITLE]!!
            val lines = subtitles[0]?.toMutableList() ?: ArrayList()
            lines.add(lastUpdate)
            subtitles[0] = lines
            sections[TextContent.Section.SUBTITLE] = subtitles

            // The customer line and the login line are each added only when the project has a tag
            // of that category, and only the first such tag is used.
            project.firstTagOfCategory(LocalTag.ProjectTagCategory.CUSTOMER_NAME)?.let {
                addDetail(0, "${Model.instance().capitalizedWithColon(Strings.SCREENSHOT_PROJECT_CUSTOMER)} ${it.name()}")
            }

            project.firstTagOfCategory(LocalTag.ProjectTagCategory.USER_LOGIN)?.let {
                addDetail(0, "${Model.instance().capitalizedWithColon(Strings.SCREENSHOT_PROJECT_LOGIN)} ${it.name()}")
            }
        }
    }

    /**
     * @param recap The page to fill.
     * @param project The project of the configuration.
     * @param withTheme Set if we want the themes or not.
     */
    fun fillBasicConfigurations(recap: TextContent, project: Project, withTheme: Boolean) {
        // shadow stays true here because the overlay is set inline at the end instead of calling
        // setOverlay.
        recap.shadow = true
        // Each basic configuration gets one index. setTitle post-increments count, so its subtitle
        // and detail use count - 1 to land on the same entry.
        var count = 0
        project.basicConfigurations().forEach {
            recap.run {
                setTitle(count++, it.furniture().name())
                addSubtitle(count - 1, it.reference())
                val theme = it.themeInstance().theme()
                if (withTheme && theme != null) {
                    // For theme "Oak" with reference "OK1", the detail is "Oak (OK1)". An empty
                    // reference gives just "Oak".
                    val themeName = StringBuilder(theme.name())
                    if (theme.reference().isNotEmpty()) {
                        themeName.append(" (").append(theme.reference()).append(")")
                    }
                    addDetail(count - 1, themeName.toString())
                }
            }
        }
        // Same as setOverlay, written out here so that shadow stays true.
        val overlay: String = Model.instance().text(Strings.SCREENSHOT_OVERLAY)
        recap.hasFooter = overlay.isNotEmpty()
        recap.footer = overlay
    }

    fun fillShades(recap: TextContent, project: Project) {
        // Must come before shadow = true, because setOverlay sets it to false.
        setOverlay(recap)
        recap.shadow = true
        // count is the entry index. Each furniture shade and each accessory takes one entry, and
        // one extra index is skipped after each configuration. For example, 2 furniture shades and
        // 1 accessory use entries 0, 1 and 2, and the next configuration starts at 4. The
        // furniture title shares its entry with the first shade.
        var count = 0

        project.basicConfigurations().forEach {
            // Configurations without furniture produce no entries and use no index.
            if (!it.hasFurniture()) {
                return@forEach
            }
            val shadesByParentId = it.shadesByParentId()

            recap.setTitle(count, it.furniture().name())
            // Key -1 holds the shades placed directly on the furniture, and instanceState(-1L)
            // gives the matching state for their descriptions.
            val furnitureShades = shadesByParentId[-1L]
            val state = it.instanceState(-1L)
            furnitureShades?.run {
                forEach { shade ->
                    recap.addSubtitle(count, shade.name())
                    shadeDescription(shade, state)?.let { details ->
                        recap.addDetail(count, details)
                    }
                    ++count
                }
            }

            // Every accessory gets an entry even without shades. With shades, the subtitle reads
            // like "Door : Red, Blue", and the detail concatenates each shade's description.
            it.accessories().values.forEach { acc ->
                val name = StringBuilder(20)
                val details = StringBuilder(30)
                name.append(acc.name())
                val accessoryShades = shadesByParentId[acc.relationship().id()]
                val accessoryState = it.instanceState(acc.relationship().id())
                accessoryShades?.run {
                    name.append(" : ")
                    forEachIndexed { i, shade ->
                        name.append(shade.name())
                        shadeDescription(shade, accessoryState)?.let { descr -> details.append(descr) }
                        if (i < this.size - 1) {
                            name.append(", ")
                        }
                    }
                }
                recap.addSubtitle(count, name.toString())
                if (details.isNotEmpty()) {
                    recap.addDetail(count, details.toString())
                }
                ++count
            }
            ++count
        }
    }

    /**
     * @param recap The object to set the overlay on.
     */
    fun setOverlay(recap: TextContent) {
        // Sets shadow to false, which is why callers that want a shadow set it only after calling
        // this. The footer is enabled only when the overlay text is not empty.
        recap.shadow = false
        val overlay: String = Model.instance().text(Strings.SCREENSHOT_OVERLAY)
        recap.hasFooter = overlay.isNotEmpty()
        recap.footer = overlay
    }

    fun joinReferences(
        collection: Collection<BasePart<*, *>>,
        reference: Boolean,
        sort: Boolean,
        includeOverridable: Boolean = false,
    ): String {
        // With includeOverridable true, only parts whose parent target is overridable are kept,
        // and parts without a parent target are dropped. With false, all parts are kept.
        val filtered = collection.filter {
            if (includeOverridable) {
                it.parentTarget<BaseTarget>()?.overridable() == true
            }
            else {
                true
            }
        }
        val references: Collection<String> = filtered.map {
            if (reference) {
                it.reference()
            }
            else {
                it.internalReference()
            }
        }.map {
            // Each reference is converted and then cut to at most 200 characters.
            toFileSystemName(it).take(200)
        }.let {
            // Sorting uses a TreeSet, which also removes duplicate references.
            if (sort) it.toCollection(TreeSet<String>()) else it
        }
        val names = references.joinToString("_")
        // When the joined text is longer than 200 characters, the ids of the same filtered parts
        // are joined instead. When sort is set, they are sorted as strings, so "10" comes before
        // "9". This fallback has no length cap.
        return if (names.length > 200) {
            filtered.map {
                it.id().toString()
            }.let {
                if (sort) it.toCollection(TreeSet<String>()) else it
            }.joinToString("_")
        }
        else {
            names
        }
    }

    /**
     * Returns (folder, image name). The folder is projectFolder joined with the chosen subfolder,
     * and the image name is converted for the file system.
     */
    fun screenshotNames(
        screenshotType: ScreenshotType,
        conf: Configuration?,
        recap: Configuration?,
        naming: String = "NAMING_DEFAULT",
        projectFolder: String? = null,
        fileName: String? = null,
        writeRef: Boolean = true
    ): Pair<String, String> {
        // A transparent generator gives PNG output; otherwise the output is JPEG.
        val ext = if (ModelConfiguration.isScreenshotGeneratorTransparent) ".png" else ".jpg"
        // fileName sits before the extension, so every automatic name places it between its own
        // name and the extension; for example, "no_shades" with fileName "front" gives
        // "no_shadesfront.jpg".
        val screenshotExtension = if (fileName != null) fileName + ext else ext
        // Plain screenshots, and any type called with a null conf, get a generated name and no
        // subfolder.
        val contentOfScreenshot: Pair<String, String?> = if ((screenshotType == ScreenshotType.SCREENSHOT) || (conf == null)) {
            val name = imageFileName(screenshotExtension)
            name to null
        }
        else {
            // recap, when given, only replaces conf for the furniture key, the export name and the
            // theme-branch reference. Accessories, shades, modules and the theme itself are still
            // read from conf.
            val confOfScreenshot = recap ?: conf
            when (screenshotType) {
                ScreenshotType.AUTOMATIC_ACCESSORY -> {
                    val accessory = conf.accessoriesOnParent(-1L).firstOrNull()
                    when (naming) {
                        "NAMING_FLAT_REFERENCE" -> {
                            val name = StringBuilder()
                            val path = StringBuilder()
                            val acc = conf.accessoriesOnParent(-1L).firstOrNull()
                            if (acc != null) {
                                // Uses the default separator logic, so the name starts with "-";
                                // for example, "-A1-B1.jpg" for A1 carrying B1.
                                appendAccessories(path, conf, listOf(acc), "-", naming, false, false)
                            } else {
                                path.append("no_accessory")
                            }
                            name.append(path.toString()).append(screenshotExtension).toString() to null
                        }
                        "NAMING_REFERENCE" -> {
                            val name = StringBuilder()
                            val path = StringBuilder()
                            val acc = conf.accessoriesOnParent(-1L).firstOrNull()
                            if (acc != null) {
                                // Only the first accessory on the furniture is named, with no
                                // children.
                                path.append(acc.internalReference())
                            } else {
                                path.append("no_accessory")
                            }
                            name.append(path.toString()).append(screenshotExtension).toString() to null
                        }
                        "NAMING_INCLUDE_SHADES" -> {
                            // The image is named after the shades, and the folder is the accessory
                            // key, or the furniture key under "Furniture - " when there is no
                            // accessory.
                            val shadesText = shadesText(conf, reference = false, sort = true, includeOverridable = false, includeEmpty = false)
                            shadesText + screenshotExtension to if (accessory == null) {
                                "Furniture - ${furnitureKey(confOfScreenshot)}"
                            } else {
                                "${accessoryKey(accessory)}"
                            }
                        }
                        "NAMING_MDM", "NAMING_MDM_NO_X" -> {
                            // buildName is called with references, sorting and the overridable
                            // filter; the folder is the furniture key.
                            val name = buildName(conf, naming, reference = true, includeOverridable = true, sort = true) + screenshotExtension
                            name to furnitureKey(confOfScreenshot).toString()
                        }
                        else -> {
                            val path: String =
                                if (accessory == null) {
                                    "Furniture - ${furnitureKey(confOfScreenshot)}"
                                } else {
                                    val accKey = accessoryKey(accessory).toString()
                                    // When writeRef is set, the accessory's internal reference is
                                    // recorded in a reference.json file under
                                    // projectFolder/accKey. The image itself is always named
                                    // "icone".
                                    if (writeRef) writeReferenceJson(projectFolder.joinPath(accKey), accessory.internalReference())
                                    accKey
                                }

                            "icone" + screenshotExtension to path
                        }
                    }
                }
                ScreenshotType.AUTOMATIC_CONFIGURATION -> {
                    when (naming) {
                        "NAMING_FLAT_REFERENCE", "NAMING_REFERENCE" -> {
                            // Both reference namings use only the furniture's internal reference
                            // and no subfolder.
                            conf.furniture().internalReference() + screenshotExtension to null
                        }
                        "NAMING_MDM_NO_X", "NAMING_MDM" -> {
                            val name = buildName(conf, naming, reference = true, includeOverridable = true, sort = true) + screenshotExtension
                            name to furnitureKey(conf).toString()
                        }
                        "NAMING_INCLUDE_SHADES" -> {
                            shadesText(conf, reference = false, sort = true, includeOverridable = true, includeEmpty = false) + screenshotExtension to furnitureKey(
                                confOfScreenshot
                            ).toString()
                        }
                        else -> {
                            // The accessory tree is appended to the furniture key with "/"
                            // separators, so each nesting level becomes a subfolder, such as
                            // "TAB_12/A1/B1". Several accessories on one level are joined with "_"
                            // in a single folder name.
                            val path = furnitureKey(confOfScreenshot).also { key ->
                                appendAccessories(
                                    key,
                                    conf,
                                    conf.accessoriesOnParent(-1L),
                                    "/",
                                    naming,
                                    reference = false,
                                    sort = false
                                )
                            }
                            // The default shadesText settings apply here, so an empty shade list
                            // gives "no_shades".
                            shadesText(conf) + screenshotExtension to path.toString()
                        }
                    }
                }
                ScreenshotType.AUTOMATIC_FURNITURE -> {
                    when (naming) {
                        "NAMING_FLAT_REFERENCE", "NAMING_REFERENCE" -> {
                            (recap?.exportName
                                ?.takeUnless { it.isBlank() }
                                ?: confOfScreenshot.furniture().internalReference()) + screenshotExtension to null
                        }
                        else -> {
                            // A non-blank exportName from recap replaces the "<internal
                            // reference>_<id>" image name; the folder is always the furniture key.
                            val folder = furnitureKey(confOfScreenshot).toString()
                            (recap?.exportName
                                ?.takeUnless { it.isBlank() }
                                ?: "${confOfScreenshot.furniture().internalReference()}_${confOfScreenshot.furniture().id()}") +
                                screenshotExtension to folder.also {
                                // When writeRef is set, the furniture's internal reference is
                                // written into that folder's reference.json.
                                if (writeRef) writeReferenceJson(projectFolder.joinPath(it), confOfScreenshot.furniture().internalReference())
                            }
                        }
                    }
                }
                ScreenshotType.AUTOMATIC_MODULE_PAIRING -> {
                    val key = furnitureKey(confOfScreenshot).toString()
                    val modules = conf.allModules()

                    if (modules.size > 1) {
                        // Modules are ordered from left to right so that the joined names and
                        // references follow their position.
                        modules.sortWith { m0, m1 -> compareValues(m0.moduleIndexFromLeft(), m1.moduleIndexFromLeft()) }
                    }

                    // Finds the module with the lowest level. The strict < keeps the leftmost one
                    // on ties; for example, levels 2, 1, 1 at indexes 0, 1, 2 give index 1. index
                    // stays null only when there are no modules.
                    var level = Long.MAX_VALUE
                    var index = null as Int?
                    modules.forEach { module ->
                        val moduleLevel = module.moduleRootModifiable().level()
                        if (moduleLevel < level) {
                            index = module.moduleIndexFromLeft()
                            level = moduleLevel
                        }
                    }

                    // Joins the modules, each one described by the given accessory text
                    val joinModules = { matcher: (Accessory) -> String ->
                        modules.joinToString(" - ") { module ->
                            matcher(module.moduleRootModifiable() as Accessory)
                        }
                    }
                    val moduleNames = joinModules { accessory -> accessory.rawConfigChoice }
                    val moduleRefs = joinModules { accessory -> accessory.internalReference() }
                    // Gives "names -- refs -- index", or "names -- refs" when index is null.
                    val lowestRef = index?.let { "$moduleNames -- $moduleRefs -- $index" } ?: "$moduleNames -- $moduleRefs"
                    lowestRef + screenshotExtension to key
                }
                ScreenshotType.AUTOMATIC_THEME -> {
                    val theme = conf.themeInstance().theme()
                    // "no_theme_0" is used when there is no theme, regardless of naming.
                    val name = if (theme == null) "no_theme_0"
                    else when (naming) {
                        "NAMING_FLAT_REFERENCE", "NAMING_REFERENCE" -> {
                            confOfScreenshot.furniture().internalReference()
                        }
                        else -> {
                            "${theme.name()}_${theme.id()}"
                        }
                    }
                    (name + screenshotExtension) to furnitureKey(confOfScreenshot).toString()
                }
                else -> throw IllegalArgumentException("Unsuported screenshot type $screenshotType")
            }
        }
        // A null folder makes joinPath return just projectFolder.
        val (imgName, folder) = contentOfScreenshot
        // Only the image name goes through the conversion; the folder path is used as built.
        return Pair(projectFolder.joinPath(folder), toFileSystemCompatibleString(imgName))
    }

    fun writeReferenceJson(folderPath: String, reference: String) {
        // folderPath is resolved under the script-results directory. require throws
        // IllegalArgumentException when the folder neither exists nor can be created.
        val folder = File(Model.files().directoryFor(DirectoryType.SCRIPT_RESULTS), folderPath)
        require(folder.exists() || folder.mkdirs()) {
            "Could not create json file directory : $folder"
        }
        val file = File(folder, "reference.json")
        val json = JsonWriter2().apply {
            writeString("reference", reference)
        }.build()
        Model.files().writeStringToFile(file.absolutePath, json)

    }

    /**
     * "/" is inserted only when the receiver is non-empty and add is not blank. For example,
     * null.joinPath("a") gives "a", "p".joinPath(null) gives "p", and "p".joinPath("b") gives
     * "p/b".
     */
    fun String?.joinPath(add: String?): String {
        val builder = StringBuilder()

        if (this != null) {
            builder.append(this)
        }
        if (builder.isNotEmpty() && !add.isNullOrBlank()) {
            builder.append("/")
        }
        if (add != null) {
            builder.append(add)
        }

        return builder.toString()
    }

    /**
     * Holds the pixels and settings of one screenshot request. Its naming default matches the one
     * in screenshotNames.
     */
    class ScreenshotRequest(val pixmap: TextureData.Pixels) {
        var naming = "NAMING_DEFAULT"
        var configuration: Configuration? = null
        var exportConfiguration: Configuration? = null
        var options = ScreenshotController.Options()
        var resultDirectory: String? = null
        var outputName: String? = null
    }

    /**
     * In screenshotNames, SCREENSHOT always gets a generated name, while PROJECT with a non-null
     * conf reaches the unsupported-type exception.
     */
    enum class ScreenshotType(val isAutomatic: Boolean = false, val isProjectScreenshot: Boolean = false) {
        AUTOMATIC_ACCESSORY(true, false),
        AUTOMATIC_CONFIGURATION(true, false),
        AUTOMATIC_FURNITURE(true, false),
        AUTOMATIC_MODULE_PAIRING(true, false),
        AUTOMATIC_THEME(true, false),
        PROJECT(false, true),
        SCREENSHOT(false, false),
    }

    /**
     * The layout of the project recap.
     */
    enum class RecapLayout {
        NONE,
        CUSTOMER_PROJECT,
        FURNITURES,
        FURNITURE_THEMES,
        SHADE_ORIENTED,
        SIMPLE_TEXT
    }
}
