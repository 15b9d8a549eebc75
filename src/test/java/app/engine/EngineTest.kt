/*
 * Drives the 3D engine headlessly under Robolectric, where libGDX's headless application supplies
 * the Gdx globals. Internal files resolve under src/main/assets, the graphics size is fixed at 640
 * x 480, and the GL only counts draw calls. start builds the engine once per sandbox: screen
 * renderer, MainListener as AppUtils.factory, create, resize, one frame. Each test then builds
 * commands or sends input and calls listener.render, since both take effect during frames. place
 * loads a model through ModelLoader, renders one frame and returns the one new object, so objects
 * from earlier tests stay in the scene unless removed. Other tests call the glTF, GLB, binary and
 * mesh loaders and the model converter directly.
 */
package app.engine

import app.ar.screen.ArScreenRenderer
import app.asset2.AssetKey
import app.asset2.TypedAsset
import app.command2.ModelLoader
import app.commands.CommandPoiVisibility
import app.commands.CommandShowInfoPoi
import app.events.ObjectSelector
import app.main.InputHandler
import app.camera.CameraPoseData
import app.android.GlideCacheManager
import app.configurator3.ConfiguratorController
import com.talrerel.quadenix.core.model.application.Model
import app.commands.CommandSetPageSize
import app.commands.CommandSimpleAction
import scene.SceneComponent
import app.observable.Observer
import app.gltf.BinaryDecoder
import app.json2.Json
import app.json2.JsonObject
import app.model.loader.AbstractModelLoader.LoadException
import app.model.loader.GlbRendererLoader
import gltf.loader.BinaryModelLoader
import gltf.loader.MeshLoader
import material.MaterialUsage
import model.convert.MaterialDataConverter
import shade.InnerShade
import source.BinaryChunk
import source.BinaryData
import source.ModelData
import texture.Texture2
import texture.TextureData
import app.dimension2.DimensionSet
import app.function.ScaleBoundsTask
import app.quadenix.scene.DimensionViewType
import app.render5.ArrowBuilder
import app.render5.EllipseBuilder
import app.visualization.scene.SceneController
import app.visualization.scene.TextStyle
import model.TextContent
import scene.SceneState
import shape.Arrow
import shape.Ellipse
import app.main.MainListener
import app.math.quaternion.Quaternion2
import app.math.vector.Vector32
import app.model.PointOfInterest
import app.model.TaggedNode
import app.render.BasePointRender
import app.render3d.EnvironmentProgram
import app.render3d.Representation3D
import app.scene4.PanelObj
import poi.ConfigPoint
import poi.InfoPoint
import poi.PoiObject
import poi.PoiStyle
import render.effect.PostProcessEffect
import app.manipulation.ToolbarConfig
import app.scene.ObjectCollection
import app.scene4.Furniture2
import app.scene4.ViewFinder
import camera.CameraScreen
import collection.InnerArray
import com.badlogic.gdx.ApplicationAdapter
import com.badlogic.gdx.Files
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Graphics
import com.badlogic.gdx.Input
import com.badlogic.gdx.files.FileHandle
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.math.collision.BoundingBox
import com.badlogic.gdx.backends.headless.HeadlessApplication
import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D
import ecs.EngineRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import render.model.ModelSource
import stubs.gl.NoGpuGL20
import util.AppUtils
import material.GltfMaterial
import model.Mesh2
import model.Model2
import model.Node2
import scene.node.Node2.Container
import model.VertexAttribute2
import model.convert.ModelDataConverter
import render2.Renderer
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

/**
 * The 3D engine as the configurator's screen wires it (ArScreenRenderer's steps on MainListener's
 * lifecycle): a glTF model loaded, placed in the scene, selected, and drawn, with a GL that draws nothing.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class EngineTest {
    /** The GL stand-in, counting the draw calls that reach it. */
    class CountingGL : NoGpuGL20() {
        /**
         * Counts draw calls across all frames; frameDraws reads the difference over one render.
         */
        var draws = 0
        /**
         * Both index overloads and glDrawArrays count, and none of them draws anything.
         */
        override fun glDrawElements(mode: Int, count: Int, type: Int, indices: Buffer?) { draws++ }
        override fun glDrawElements(mode: Int, count: Int, type: Int, indices: Int) { draws++ }
        override fun glDrawArrays(mode: Int, first: Int, count: Int) { draws++ }
    }

    companion object {
        // One engine per sandbox: its registries and frame lists are static, as in the app.
        lateinit var listener: MainListener
        lateinit var gl: CountingGL
        lateinit var screen: ArScreenRenderer
        /**
         * Incremented for each placed model, so every Model3D gets a distinct startTime within the
         * sandbox.
         */
        var instances = 0L
        /**
         * Absolute path of the test resource cube.gltf; its cube.bin lies beside it, and the
         * temp-folder tests copy it.
         */
        val cube: String = File(EngineTest::class.java.getResource("/engine/cube.gltf")!!.toURI()).absolutePath

        fun start() {
            // Every test's @Before calls start; after the first call the listener exists and start
            // returns at once.
            if (::listener.isInitialized) return
            // Creating the headless application sets the Gdx globals that are wrapped below.
            HeadlessApplication(object : ApplicationAdapter() {})
            // The app's internal files are its assets (the APK's).
            val files = Gdx.files
            // Delegates every call to the headless files, except that Internal handles become
            // AssetHandle.
            Gdx.files = object : Files by files {
                override fun internal(path: String): FileHandle = AssetHandle(File(path))
                override fun getFileHandle(path: String, type: Files.FileType): FileHandle =
                    if (type == Files.FileType.Internal) internal(path) else files.getFileHandle(path, type)
            }
            // The GL view's size (the headless graphics have none).
            val graphics = Gdx.graphics
            // The tap tests rely on the height of 480 to flip y, and the touch tests on points
            // such as (300, 240) lying inside the view.
            Gdx.graphics = object : Graphics by graphics {
                override fun getWidth() = 640
                override fun getHeight() = 480
                override fun getBackBufferWidth() = 640
                override fun getBackBufferHeight() = 480
            }
            gl = CountingGL()
            // Gdx.gl and Gdx.gl20 both point at the counting GL, so a draw through either is
            // counted.
            Gdx.gl = gl
            Gdx.gl20 = gl
            // As ArCameraFragment does for the viewer mode.
            screen = ArScreenRenderer(CameraScreen.SCREEN_TYPE, 0, null, ViewFinder.ViewFinderOptions(ViewFinder.ViewFinderMode.VIEW_FINDER_CLOCK), false)
            listener = MainListener()
            // The listener is installed as AppUtils.factory before create runs.
            AppUtils.factory = listener
            listener.create()
            listener.resize(640, 480)
            // The first frame runs here, so tests start from an engine that has rendered once.
            listener.render()
        }

        /** An internal file: its path stays the asset's, its content is in src/main/assets. */
        class AssetHandle(path: File) : FileHandle(path, Files.FileType.Internal) {
            /**
             * The handle keeps the asset-relative path, so path() reads as in the app, while
             * file() reads the bytes from src/main/assets.
             */
            override fun file(): File = File("src/main/assets", path())
            /**
             * child, sibling and parent also return AssetHandle, so files found relative to a
             * model stay under src/main/assets.
             */
            override fun child(name: String): FileHandle = AssetHandle(File(file, name))
            override fun sibling(name: String): FileHandle = AssetHandle(File(file.parentFile, name))
            /**
             * A path with no parent falls back to File("") instead of null.
             */
            override fun parent(): FileHandle = AssetHandle(file.parentFile ?: File(""))
        }

        /** Loads the cube into the scene through the load command and returns its object. */
        fun placeCube(): Furniture2 = place(cube, "cube") {}

        /** Loads the model file into the scene through the load command, after [prepare], and returns its object. */
        fun place(path: String, label: String, prepare: (Model3D) -> Unit): Furniture2 {
            // Snapshotting the collection first lets the new object be found as the one not there
            // before.
            val objects = EngineRegistry.findEngine<ObjectCollection>(ObjectCollection.componentId)
            val before = objects.toSet()
            var done = false
            val model = Model3D(TypedAsset.modelAsset<Any>(path, null, false), null, Model3D.Type.furniture, label)
            // The configuration's instance id.
            model.startTime = ++instances
            // As ModelBuilder2 gives a furniture: its dimension view and scale bar.
            val view = SceneController.SceneConfig(DimensionViewType.FURNITURE_DIMENSION)
            // Attributes are keyed by each value's own id.
            model.attributes[view.id] = view
            val scale = ScaleBoundsTask.ScaleState()
            model.attributes[scale.id] = scale
            // prepare runs after the attributes are set and before the load command.
            prepare(model)
            // Success sets done, and a failure is rethrown from the callback, failing the test
            // with the loader's exception.
            ModelLoader.loadModels3D(listOf(model), true, { done = true }, { throw it })
            listener.render()
            // The load must finish within that single frame; otherwise done stays false and the
            // assertion fails.
            assertTrue(done)
            // single fails if the load added no object or more than one.
            return objects.single { it !in before }
        }
    }

    @Before
    fun setUp() = start()

    @Test
    fun glTFModelLoadsThroughTheEngineLoader() {
        // Loads the glTF through the engine settings directly, without the scene.
        val model: ModelSource = EngineManager.getSettings().load(TypedAsset.modelAsset<Any>(cube, null, false))
        val mesh = model.model.meshes.single()
        // A cube: 8 shared vertices and 12 triangles of 3 indices, so 36.
        assertEquals(8, mesh.numVertices)
        assertEquals(36, mesh.numIndices)
        // Its one node keeps the file's name as id.
        assertEquals("cube", model.model.nodes.single().id)
    }

    @Test
    fun loadCommandPlacesTheModelInTheScene() {
        val placed = placeCube()
        val box = placed.externalModelBB
        // Metres in the file, millimetres in the scene.
        assertEquals(1000f, box.extents.x, 0.1f)
        assertEquals(1000f, box.extents.y, 0.1f)
        assertEquals(1000f, box.extents.z, 0.1f)
    }

    @Test
    fun downloadedBm3ModelLoadsAsTheConfiguratorLoadsIt() {
        // The app's files: the configurator unpacks a bm3 in their temp folder.
        Model.initialize(null, GlideCacheManager(RuntimeEnvironment.getApplication()), null)
        // A product's model as the replacement server serves it (a zip of the model's JSON and binary).
        val file = File("stubs/server/data/files/models/furniture-2.bm3").absolutePath
        // The configurator's model step runs in prepare, before the load command, as for a
        // downloaded product.
        val configurator = ConfiguratorController()
        val placed = place(file, "furniture-2") { configurator.model.loadModels(configurator, listOf(it)) }
        val box = placed.externalModelBB
        // The 0.8 x 0.72 x 0.58 m box, in millimetres.
        assertEquals(800f, box.extents.x, 0.1f)
        assertEquals(720f, box.extents.y, 0.1f)
        assertEquals(580f, box.extents.z, 0.1f)
        // The scene's first object is the cube in the other tests.
        placed.remove()
        // The frame applies the removal.
        listener.render()
    }

    @Test
    fun loadCommandReportsAModelThatDoesNotLoad() {
        // The collection is compared as a list, so a failed load must add nothing at all.
        val objects = EngineRegistry.findEngine<ObjectCollection>(ObjectCollection.componentId)
        val before = objects.toList()
        var error: Exception? = null
        // A path beside the cube where no file exists.
        val missing = File(File(cube).parentFile, "missing.gltf").absolutePath
        val model = Model3D(TypedAsset.modelAsset<Any>(missing, null, false), null, Model3D.Type.furniture, "missing")
        // Success fails the test; the error callback keeps the exception.
        ModelLoader.loadModels3D(listOf(model), true, { fail("loaded") }, { error = it })
        listener.render()
        // The load's failure reaches the callback as FurnitureCreationException.
        assertTrue(error.toString(), error is Furniture2.FurnitureException.FurnitureCreationException)
        assertEquals(before, objects.toList())
    }

    @Test
    fun selectCommandSelectsThePlacedObject() {
        val placed = placeCube()
        val trackball = screen.sceneController!!.camera.getTrackballManipulator()
        val box = placed.getWorldBoundingBox().getCenter()
        // Distance from the trackball's centre to the cube's centre before selecting, in scene
        // millimetres.
        val before = trackball.getCenter().distance(box)
        // The command is not handed to anything here: it is built, its fields are set, and the
        // next render runs it. The fields ask for the placed object with every point of interest
        // shown.
        CommandPoiVisibility(0).apply {
            selectionId = placed.furnitureId
            targetId = -1L
            data = ToolbarConfig(ToolbarConfig.UiMode.ALL_POI, ToolbarConfig.ToolbarStyle.VERTICAL)
            clearAll = true
        }
        listener.render()
        // ObjectSelector is found among the scene view's processes, and its current selection
        // holds the furniture.
        val selector = screen.sceneController!!.sceneView.findProcess(ObjectSelector::class.java)
        assertSame(placed, selector.selectionState.current.furniture)
        // The camera turns to the selected object and ends centred on it.
        settle()
        // before > 1 proves the camera started away from the cube, so the centring is the
        // selection's doing; it ends within 1 mm.
        assertTrue(before > 1f)
        assertEquals(0f, trackball.getCenter().distance(box), 1f)
    }

    @Test
    fun tapOnNothingClearsTheSelection() {
        val placed = placeCube()
        CommandPoiVisibility(0).apply {
            selectionId = placed.furnitureId
            targetId = -1L
            data = ToolbarConfig(ToolbarConfig.UiMode.ALL_POI, ToolbarConfig.ToolbarStyle.VERTICAL)
            clearAll = true
        }
        settle()
        val selector = screen.sceneController!!.sceneView.findProcess(ObjectSelector::class.java)
        assertSame(placed, selector.selectionState.current.furniture)
        // A tap in the view's corner, away from the object.
        val input = InputHandler()
        // (5, 5) is near the top-left corner of the 640 x 480 view, a point that hits no object.
        input.touchDown(5, 5, 0, Input.Buttons.LEFT)
        input.touchUp(5, 5, 0, Input.Buttons.LEFT)
        listener.render()
        // A tap that hits nothing clears both the current selection and the selected flag.
        assertEquals(null, selector.selectionState.current)
        assertTrue(!selector.selected)
    }

    @Test
    fun selectCommandWithoutUiSelectsNothing() {
        val placed = placeCube()
        val selector = screen.sceneController!!.sceneView.findProcess(ObjectSelector::class.java)
        // Cleared first, so a selection left by an earlier test does not mask the result.
        selector.clearSelection()
        CommandPoiVisibility(0).apply {
            selectionId = placed.furnitureId
            targetId = -1L
            data = ToolbarConfig(ToolbarConfig.UiMode.NO_UI, ToolbarConfig.ToolbarStyle.VERTICAL)
            clearAll = true
        }
        // Two frames so the command has run; with NO_UI it selects nothing.
        repeat(2) { listener.render() }
        assertEquals(null, selector.selectionState.current)
    }

    @Test
    fun frameDrawsThePlacedModel() {
        // Draw calls of one frame before and after placing; more after shows the cube is drawn.
        val before = frameDraws()
        placeCube()
        assertTrue(frameDraws() > before)
    }

    @Test
    fun dragTurnsTheCameraAroundTheScene() {
        // Animations left by earlier tests are settled first, so the start position is stable.
        settle()
        val camera = screen.sceneController!!.camera.getCamera()
        val center = screen.sceneController!!.camera.getTrackballManipulator().getCenter()
        val before = camera.getPosition()
        // A one-finger drag across the view, as the GL view's input reaches the engine.
        val input = InputHandler()
        // Finger 0 goes down at (300, 240) and drags right in 8 steps of 15 px to x = 420, with a
        // frame after each step.
        input.touchDown(300, 240, 0, Input.Buttons.LEFT)
        for (step in 1..8) {
            input.touchDragged(300 + 15 * step, 240, 0)
            listener.render()
        }
        input.touchUp(420, 240, 0, Input.Buttons.LEFT)
        // Ten more frames let any motion after the release finish.
        repeat(10) { listener.render() }
        val after = camera.getPosition()
        // A move of more than 1 mm counts as a turn.
        assertTrue("$before -> $after", before.distance(after) > 1f)
        // A turn keeps the distance to the centre.
        assertEquals(before.distance(center), after.distance(center), 1f)
    }

    @Test
    fun pinchZoomsTheCameraIn() {
        placeCube()
        settle()
        val camera = screen.sceneController!!.camera.getCamera()
        val center = screen.sceneController!!.camera.getTrackballManipulator().getCenter()
        val before = camera.getPosition().distance(center)
        // Two fingers moving apart.
        val input = InputHandler()
        // Two pointers start 40 px apart at x = 300 and 340 and each moves 10 px outward per step;
        // after 8 steps they are at 220 and 420, 200 px apart.
        input.touchDown(300, 240, 0, Input.Buttons.LEFT)
        input.touchDown(340, 240, 1, Input.Buttons.LEFT)
        for (step in 1..8) {
            input.touchDragged(300 - 10 * step, 240, 0)
            input.touchDragged(340 + 10 * step, 240, 1)
            listener.render()
        }
        input.touchUp(220, 240, 0, Input.Buttons.LEFT)
        input.touchUp(420, 240, 1, Input.Buttons.LEFT)
        repeat(10) { listener.render() }
        val after = camera.getPosition().distance(center)
        // Spreading the fingers brings the camera closer to the trackball centre.
        assertTrue("$before -> $after", after < before)
    }

    @Test
    fun screenshotShowsTheDimensions() {
        placeCube()
        // As ShowDimensionsOp asks for a screenshot with its dimensions.
        CommandSetPageSize(1).payload = SceneState(TextContent(), SceneState.SceneMode.CUSTOM, CameraPoseData(), TextStyle.MEDIUM_STYLE)
        listener.render()
        // The SceneController engine's handler holds the dimension display, which is shown after
        // the frame.
        val display = EngineRegistry.findEngine<SceneController>(SceneController.TYPE_ID).handler
        assertTrue(display.getStatus().isShown())
        // The 1 m cube, in the scale bar's centimetres.
        val labels = display.model as DimensionSet
        // The cube's 1000 mm on each axis reads 100.0cm on all three labels.
        assertEquals(listOf("100.0cm", "100.0cm", "100.0cm"), listOf(labels.firstLabel, labels.secondLabel, labels.thirdLabel).map { it.label.text })
        // The shot is taken when the app asks for it, then the scene leaves the screenshot state.
        val scene = EngineRegistry.findEngine<SceneComponent>(SceneComponent.TYPE_ID)
        var shots = 0
        // Counts the pixel frames emitted as screenshots.
        scene.pendingState.subscribe(object : Observer<TextureData.Pixels> {
            override fun onComplete() {}
            override fun onNext(shot: TextureData.Pixels) { shots++ }
        })
        // Another command built without being handed on; two frames later exactly one shot has
        // been emitted and the scene state is disabled.
        CommandSimpleAction(3)
        repeat(2) { listener.render() }
        assertEquals(1, shots)
        assertTrue(!scene.state.enabled)
    }

    /** Frames until the camera's animations (timed in real time) have ended. */
    private fun settle() {
        // Polls the trackball's animator; the do-while renders at least one frame even when
        // nothing is animating.
        val animator = screen.sceneController!!.camera.getTrackballManipulator().getCameraAnimator()
        // Stops after 5 s of wall-clock time, even if an animation is still running.
        val end = System.currentTimeMillis() + 5000
        do {
            // Sleeping between frames lets real time pass, which is what the animations advance
            // on.
            Thread.sleep(20)
            listener.render()
        } while (animator.isRunnning() && System.currentTimeMillis() < end)
    }

    private fun frameDraws(): Int {
        // Draw calls counted by the GL during exactly one render.
        val start = gl.draws
        listener.render()
        return gl.draws - start
    }

    @Test
    fun arrowAndEllipsePartsAreBuiltAtTheirSize() {
        fun size(build: (ModelBuilder) -> Unit): Vector3 {
            // A new ModelBuilder for each part; begin and end bracket the build, and the model's
            // bounding box gives its size on each axis.
            val builder = ModelBuilder()
            builder.begin()
            build(builder)
            return builder.end().calculateBoundingBox(BoundingBox()).getDimensions(Vector3())
        }
        // A 1 m arrow along z has a cone around its tip.
        val arrow = size { ArrowBuilder().build(Arrow().apply { end.set(0f, 0f, 1f) }, it) }
        // A bare line along z would have no width; more than 0.05 across x and y shows the cone
        // was built.
        assertTrue("$arrow", arrow.x > 0.05f && arrow.y > 0.05f)
        // The ellipse lies across its normal (y).
        val ellipse = size { EllipseBuilder().build(Ellipse(), it) }
        // The default Ellipse spans 1 along x and along z.
        assertEquals(1f, ellipse.x, 1e-3f)
        assertEquals(1f, ellipse.z, 1e-3f)
    }

    @Test
    fun glTFModelWhoseBufferNameHasCapitalsLoads() {
        // Each loader test writes into its own temp folder, so the shared cube resource is left
        // unchanged.
        val folder = java.nio.file.Files.createTempDirectory("model").toFile()
        // The binary is copied under a capitalised name and the glTF's uri is changed to match, so
        // the load succeeds only if the name's case is kept.
        File(File(cube).parentFile, "cube.bin").copyTo(File(folder, "Cube.bin"))
        val path = File(folder, "Cube.gltf")
        path.writeText(File(cube).readText().replace("\"cube.bin\"", "\"Cube.bin\""))
        val model: ModelSource = EngineManager.getSettings().load(TypedAsset.modelAsset<Any>(path.absolutePath, null, false))
        assertEquals(8, model.model.meshes.single().numVertices)
    }

    @Test
    fun glTFPrimitiveWithoutIndicesAndChildNodeLoadsInPlace() {
        val folder = java.nio.file.Files.createTempDirectory("model").toFile()
        File(File(cube).parentFile, "cube.bin").copyTo(File(folder, "cube.bin"))
        val path = File(folder, "cube.gltf")
        // The replacements rely on the exact formatting of cube.gltf; a fragment that does not
        // match changes nothing. Removing "indices": 2, drops the primitive's index accessor. The
        // second replacement gives the node child 1, a leg node that reuses mesh 0 moved 0.5 along
        // x.
        path.writeText(File(cube).readText().replace("\"indices\": 2,", "")
            .replace("\"mesh\": 0\n  }", "\"mesh\": 0,\n   \"children\": [1]\n  },\n  {\"name\": \"leg\", \"mesh\": 0, \"translation\": [0.5, 0, 0]}"))
        // Loading must succeed without indices and still build the child node.
        val model: ModelSource = EngineManager.getSettings().load(TypedAsset.modelAsset<Any>(path.absolutePath, null, false))
        // Without indices the vertices are drawn in order.
        assertEquals(8, model.model.meshes[0].numIndices)
        // The root's scale of 1000 already carries the child's 0.5 m to 500 mm.
        assertEquals(0.5f, model.model.getNode("leg", true).translation.x, 1e-4f)
    }

    @Test
    fun glTFNodePlacedByAMatrixKeepsItsPlace() {
        val folder = java.nio.file.Files.createTempDirectory("model").toFile()
        File(File(cube).parentFile, "cube.bin").copyTo(File(folder, "cube.bin"))
        val path = File(folder, "cube.gltf")
        // The leg's matrix is column-major, as glTF stores it: 2 on the diagonal is a scale of 2
        // and the fourth column's 0.5 a move along x, which the loader must split into translation
        // and scale.
        path.writeText(File(cube).readText().replace("\"mesh\": 0\n  }", "\"mesh\": 0,\n   \"children\": [1]\n  },\n" +
            "  {\"name\": \"leg\", \"mesh\": 0, \"matrix\": [2, 0, 0, 0, 0, 2, 0, 0, 0, 0, 2, 0, 0.5, 0, 0, 1]}"))
        val model: ModelSource = EngineManager.getSettings().load(TypedAsset.modelAsset<Any>(path.absolutePath, null, false))
        val leg = model.model.getNode("leg", true)
        assertEquals(0.5f, leg.translation.x, 1e-4f)
        assertEquals(2f, leg.scale.y, 1e-4f)
    }

    @Test
    fun nodeDrawingTheSecondPartOfAMeshGetsThatPart() {
        // One mesh of two parts, a triangle facing each way, and a node that draws the second.
        fun part(id: String, vararg order: Int) = Mesh2.MeshPart2().apply {
            // Each part is a triangle list named by its id, with its own index order.
            name = id; primitiveType = Mesh2.MeshPart2.PrimitiveType.TRIANGLE; indices = order }
        val data = Model2(AssetKey("panel", Renderer::class.java, false))
        data.addMesh(Mesh2().apply {
            name = "panel"
            attributes = arrayOf(VertexAttribute2.position(), VertexAttribute2.normal())
            // Three vertices of 6 floats each (position, then normal), 18 floats in all; every
            // normal is (0, 0, 1).
            vertices = floatArrayOf(0f, 0f, 0f, 0f, 0f, 1f, 1f, 0f, 0f, 0f, 0f, 1f, 0f, 1f, 0f, 0f, 0f, 1f)
            // front is 0, 1, 2 and back is 0, 2, 1: the same triangle with opposite winding.
            parts = InnerArray<Mesh2.MeshPart2>().apply { add(part("front", 0, 1, 2)); add(part("back", 0, 2, 1)) }
        })
        data.addMaterials(listOf(GltfMaterial(GltfMaterial.ShadingModel.PHONG).apply { names.add("white") }))
        // The node part names the mesh part back, not the mesh panel, so the converter must
        // resolve the part by that name.
        data.addNode(Node2().apply { id = "back"; parts.add(Node2.NodePart2().apply { meshId = "back"; materialId = "white" }) })
        val model = ModelDataConverter().convert(data, null).model
        // Only the second part ends up on the node.
        assertEquals(listOf("back"), model.getNode("back").parts.map { it.meshPart.id })
    }

    @Test
    fun glTFModelWithExtrasButNoRendererVersionLoads() {
        val folder = java.nio.file.Files.createTempDirectory("model").toFile()
        File(File(cube).parentFile, "cube.bin").copyTo(File(folder, "cube.bin"))
        val path = File(folder, "cube.gltf")
        // Adds an empty extra object before version in the asset, so extras exist but name no
        // renderer version.
        path.writeText(File(cube).readText().replace("\"version\"", "\"extra\": {}, \"version\""))
        val model: ModelSource = EngineManager.getSettings().load(TypedAsset.modelAsset<Any>(path.absolutePath, null, false))
        assertEquals(8, model.model.meshes.single().numVertices)
    }

    @Test
    fun bm3WithFolderEntriesLoadsAsTheConfiguratorLoadsIt() {
        // As in the other bm3 test, Model is initialized before the configurator's step runs.
        Model.initialize(null, GlideCacheManager(RuntimeEnvironment.getApplication()), null)
        // The same product's model, zipped by a tool that also stores a folder as an entry before its files.
        val file = File.createTempFile("furniture-2", ".bm3")
        ZipFile("stubs/server/data/files/models/furniture-2.bm3").use { source ->
            ZipOutputStream(file.outputStream()).use { zip ->
                zip.putNextEntry(ZipEntry("textures/"))
                // A name ending in / is a folder entry with no data, and wood.txt is one more
                // file; both come before the model's own entries.
                zip.putNextEntry(ZipEntry("textures/wood.txt"))
                zip.write("wood".toByteArray())
                // Every entry of the served bm3 is copied after them, under its own name.
                for (entry in source.entries()) {
                    zip.putNextEntry(ZipEntry(entry.name))
                    source.getInputStream(entry).use { it.copyTo(zip) }
                }
            }
        }
        val configurator = ConfiguratorController()
        val placed = place(file.absolutePath, "furniture-2") { configurator.model.loadModels(configurator, listOf(it)) }
        // The width matches the unchanged bm3's 800 mm, so the extra entries do not change the
        // model.
        assertEquals(800f, placed.externalModelBB.extents.x, 0.1f)
        // Removed so the scene keeps the same objects as before this test.
        placed.remove()
        listener.render()
    }

    @Test
    fun modularAccessoryPointShowsTheModularTexture() {
        val placed = placeCube()
        // A removable model makes the point that names it modular.
        placed.modelSpecs.add(Model3D.Descriptor("shelf", false, false, true))
        // A point node tagged shelf, the name of the descriptor added above.
        val node = TaggedNode("poi", "poi", true, false).apply { tags.add("shelf") }
        val point = ConfigPoint(node, placed.anchors, placed)
        // The point's render component, looked up by PostProcessEffect.typeId, takes the
        // ADD_MODULAR style.
        assertEquals(PoiStyle.ADD_MODULAR, point.getComponent<BasePointRender>(PostProcessEffect.typeId).config)
    }

    @Test
    fun infoPointFacesAlongItsRotation() {
        val placed = placeCube()
        // Turned a quarter about x, the point's z axis (its up) points to -y.
        val info = PointOfInterest("1", "info").apply { rotation.set(Quaternion2(Vector32.UNIT_X, 90f)) }
        // A +90 degree turn about x takes z (0, 0, 1) to (0, -1, 0), so up is -y with no z left.
        val up = InfoPoint(info, placed).up
        assertEquals(-1f, up.y, 1e-4f)
        assertEquals(0f, up.z, 1e-4f)
    }

    @Test
    fun tapOnAnInfoPointFocusesIt() {
        val placed = placeCube()
        val point = InfoPoint(PointOfInterest("2", "info"), placed)
        // As the info button asks: the object is focused and its info points fade in.
        CommandShowInfoPoi().poiId = placed.furnitureId
        // Frames until the camera has finished moving to the object, so the point's screen
        // position is final.
        settle()
        // A tap on the point (the view's y runs down).
        val x = point.screenPosition.x.toInt()
        // The screen position's y counts up from the bottom, and touch y counts down from the top
        // of the 480 px view.
        val y = 480 - point.screenPosition.y.toInt()
        val input = InputHandler()
        input.touchDown(x, y, 0, Input.Buttons.LEFT)
        input.touchUp(x, y, 0, Input.Buttons.LEFT)
        listener.render()
        // The tap on the point puts it in the focus state.
        assertEquals(PoiObject.PoiState.POI_FOCUS, point.state)
    }

    @Test
    fun configPointWhoseAnchorNamesNoModelIsBuilt() {
        // A furniture without model specs keeps its tagged points.
        val placed = placeCube()
        // The tag A1 names no model spec, since the cube has none.
        val node = TaggedNode("poi", "poi", true, false).apply { tags.add("A1") }
        val point = ConfigPoint(node, placed.anchors, placed)
        // Construction succeeds, and the point is neither a slot nor modular.
        assertTrue(!point.hasSlot && !point.modular)
    }

    @Test
    fun modelWhosePartsCannotBeReadFailsToLoad() {
        // An index buffer that runs past the 36 bytes of the binary.
        val data = ModelData<Renderer>().apply { streams = arrayOf(ByteArrayInputStream(ByteArray(36))) }
        // The one geometry uses index buffer 0, whose offset of 100 lies past the 36 bytes of the
        // only stream.
        val json = Json.parse("""{"geometries":[{"indexBuffers":[0]}],"vertexBuffers":[{"format":1,"size":36}],
            "indexBuffers":[{"offset":100,"size":6}]}""").asObject()
        val model = Model2(AssetKey("mesh", Renderer::class.java, false))
        model.addMaterials(listOf(GltfMaterial(GltfMaterial.ShadingModel.PBR).apply { names.add("material-0") }))
        // parseModel throws LoadException instead of reading out of range.
        assertThrows(LoadException::class.java) { MeshLoader(null, data, json).parseModel(model, JsonObject(), Node2()) }
        // A binary model with no header strings, version 2.0, no materials, one mesh whose attribute is a bone weight.
        val bytes = ByteArrayOutputStream()
        // DataOutputStream writes each value as a 4-byte big-endian int, 24 bytes in all.
        DataOutputStream(bytes).apply { listOf(0, 200, 0, 1, 1, 64).forEach { writeInt(it) } }
        // The loader reads these bytes as the header and mesh table, and the bone-weight attribute
        // makes read throw LoadException.
        val binary = BinaryModelLoader(BinaryDecoder(), BinaryData(""), DataInputStream(ByteArrayInputStream(bytes.toByteArray())))
        assertThrows(LoadException::class.java) { binary.read(Model2(AssetKey("binary", Renderer::class.java, false))) }
    }

    @Test
    fun glbMaterialKeepsItsSamplerWrapAsTheTextFormDoes() {
        // The JSON names a renderer version in the asset's extras, one image, a sampler with only
        // wrapS set, and a material whose base colour uses that texture.
        val json = """{"asset":{"version":"2.0","extra":{"Talrerel Renderer Version":[2,1]}},"images":[{"uri":"wood.png"}],
            "samplers":[{"wrapS":33648}],"textures":[{"source":0,"sampler":0}],
            "materials":[{"name":"wood","pbrMetallicRoughness":{"baseColorTexture":{"index":0}}}]}""".toByteArray()
        // GLB layout, little-endian: a 12-byte header (magic, version 2, total length), then an
        // 8-byte chunk header (chunk length, chunk type), then the JSON, so the total length is 20
        // + json.size.
        val glb = ByteBuffer.allocate(20 + json.size).order(ByteOrder.LITTLE_ENDIAN)
            .putInt(0x46546C67).putInt(2).putInt(20 + json.size).putInt(json.size).putInt(0x4E4F534A).put(json)
        val asset = TypedAsset("wood.glb", BinaryChunk<InnerShade>(), glb, InnerShade::class.java, false)
        // The material goes through MaterialDataConverter, and the base colour texture lands under
        // DIFFUSE_TEXTURE_USAGE.
        val model = GlbRendererLoader(MaterialDataConverter()).load(asset) as Model2
        val texture = model.materials[0].properties[MaterialUsage.DIFFUSE_TEXTURE_USAGE] as GltfMaterial.TextureProperty
        // The sampler's wrapS is kept as MIRRORED_REPEAT.
        assertEquals(Texture2.WrapMode.MIRRORED_REPEAT, texture.value.wrapS)
    }

    @Test
    fun restoringDefaultMaterialsGivesBackTheBackedUpMaterial() {
        // A panel on a newly placed cube, with the material named white.
        val panel = PanelObj(placeCube(), 100f, 10f, 100f, "white")
        // The first container in the panel's scene whose material (parent) is set.
        val part: Container = panel.getComponent<Representation3D>(EnvironmentProgram.stencilKey).scene.container.first { it.parent != null }
        val material = part.parent
        // As a shade does (Representation3D.applyTo): a new material of the same name.
        part.parent = material.copy()
        panel.restoreDefaultMaterials()
        // Restoring gives back the original material instance, not an equal copy.
        assertSame(material, part.parent)
    }
}
