/*
 * Shows a photo center-cropped and draws a circular marker over it for each photo point held in a
 * PhotoPointAdapter. Setting a photo or getting a size leads to loadPhoto, which starts two Glide
 * loads: an untransformed one whose intrinsic size feeds computeScale and then buildMarkers, and a
 * display load into this view whose listener moves loadState to LOADED. onDraw paints markers only
 * in that state, choosing each marker's look from the adapter's pressedId and activatedId, where
 * -1 means none. Touch down and up set and clear the pressed marker, while taps are resolved in
 * handleTap, which toggles the activated marker and tells every presenter.
 */
package com.talrerel.quadenix.android.util.views

import android.annotation.SuppressLint
import android.content.Context
import android.database.DataSetObservable
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ImageView
import androidx.core.view.GestureDetectorCompat
import app.deeplink.GlideUtils
import app.deeplink.TypefaceUtils
import app.deeplink.ViewStyleHelper
import app.files.FileCache
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.core.model.objects.server.Photo
import com.talrerel.quadenix.core.model.objects.server.PhotoPointOfInformation
import z5.Resolution
import java.util.HashSet
import kotlin.math.ceil
import kotlin.math.max
import ui.widgets.ImageDataObserver
import ui.widgets.PhotoPointCallback
import ui.widgets.PhotoPointPresenter
import ui.widgets.TapGestureListener

/**
 * Image view that displays a photo and draws its photo points as markers over it.
 */
class InteractiveImageView(context: Context, attrs: AttributeSet) : TalrerelImageView(context, attrs),
    PhotoPointCallback {
    /**
     * Ordinals index markerDrawables and markerPaints, whose sizes come from values().size, so
     * reordering the constants changes which paint and drawable each state uses.
     */
    enum class MarkerState {
        NORMAL,
        PRESSED,
        ACTIVATED
    }

    /**
     * INIT means no size and no photo, PENDING means a photo was set before a size, SIZED means a
     * size but no photo or a failed display load, and LOADED is the only state in which markers
     * are drawn.
     */
    enum class FadeType {
        INIT, SIZED, LOADING, PENDING, LOADED
    }

    /**
     * path is the filled circle, hitBounds is its bounding box used for touches and taps, and
     * drawBounds is where the state drawable is centered on the point.
     */
    class MarkerShape {
        val path: Path = Path()
        val hitBounds: Rect = Rect()
        val drawBounds: Rect = Rect()
    }

    private var photo: Photo? = null
    /**
     * Any slot may stay null, in which case only the paint is drawn for that state; the first
     * non-null slot also sets the marker size in buildMarkers.
     */
    val markerDrawables = arrayOfNulls<Drawable>(MarkerState.values().size)
    private val markerPaints = arrayOfNulls<Paint>(MarkerState.values().size)
    private val observer = ImageDataObserver(this)
    private var adapter: PhotoPointAdapter? = null
    /**
     * Keyed by photo point id; insertion order follows the adapter, so where markers overlap, the
     * first one in that order wins a hit test.
     */
    private val markerShapes = LinkedHashMap<Int, MarkerShape>()
    private val imageSize = Resolution(0, 0)
    /**
     * Pixels of the image cropped away on each side, in image coordinates.
     */
    private val offset = Resolution(0, 0)
    /**
     * View pixels per image pixel.
     */
    private var scale = 1f
    /**
     * Kept so that the next loadPhoto can clear the previous size request before its callback
     * rebuilds markers for an older photo.
     */
    private var sizeTarget: CustomTarget<Drawable>? = null
    val presenters: MutableSet<PhotoPointPresenter> = HashSet()
    private val gestureDetector = GestureDetectorCompat(
        context,
        TapGestureListener(this)
    )
    private var loadState: FadeType
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // No adapter, or the display load has not finished: only the image is drawn.
        val adapter = adapter ?: return
        if (loadState != FadeType.LOADED) return

        // Draw the markers
        for ((id, shape) in markerShapes) {
            var state = MarkerState.NORMAL

            // Two mutually exclusive states
            if (id == adapter.pressedId) {
                state = MarkerState.PRESSED
            } else if (id == adapter.activatedId) {
                state = MarkerState.ACTIVATED
            }
            // The circle is painted first and the drawable goes on top of it.
            val paint = markerPaints[state.ordinal]
            if (paint != null) {
                canvas.drawPath(shape.path, paint)
            }
            val drawable = markerDrawables[state.ordinal]
            if (drawable != null) {
                drawable.bounds = shape.drawBounds
                drawable.draw(canvas)
            }
        }
    }

    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(width, height, oldWidth, oldHeight)
        // The scale depends on the view size, so a size change with a photo set loads it again and
        // rebuilds the markers.
        if (photo == null) {
            loadState = FadeType.SIZED
        } else {
            loadState = FadeType.LOADING
            loadPhoto()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Every event reaches the gesture detector first, so taps are recognized whatever the
        // switch below returns.
        gestureDetector.onTouchEvent(event)
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                val x = event.x
                val y = event.y
                // Only the first marker whose box holds the point becomes pressed; if none does,
                // pressedId is left as it was.
                adapter?.also { adapter ->
                    for ((id, shape) in markerShapes) {
                        if (shape.hitBounds.contains(x.toInt(), y.toInt())) {
                            adapter.pressedId = id
                            invalidate()
                            break
                        }
                    }
                }
                // Returning true on down is what lets the view receive the rest of the gesture.
                return true
            }

            MotionEvent.ACTION_UP -> {
                adapter?.also {
                    // Up clears the pressed marker even when the finger has moved off it.
                    it.pressedId = -1
                    invalidate()
                }
                return true
            }

            MotionEvent.ACTION_CANCEL -> {
                adapter?.also {
                    it.pressedId = -1
                    invalidate()
                }
                return true
            }

            else -> return super.onTouchEvent(event)
        }
    }

    /**
     * Sets the data adapter associated with the photo points.
     * @param adapter Adapter
     */
    fun setAdapter(adapter: PhotoPointAdapter) {
        // The old adapter loses this view's observer, so its later changes reach this view no
        // more.
        this.adapter?.unregisterObserver(observer)
        this.adapter = adapter
        this.adapter!!.registerObserver(observer)
        // Notifies every registered observer at once, this view's observer included.
        adapter.notifyChanged()
    }

    /**
     * Sets the photo this view will display.
     * @param photo Photo
     */
    fun setPhoto(photo: Photo) {
        this.photo = photo
        markerShapes.clear()

        // We might not have a size yet so we might do nothing. We will draw when we have a size.
        if (loadState == FadeType.INIT || loadState == FadeType.PENDING) {
            loadState = FadeType.PENDING
            return
        }

        // We already have a size so we can draw right away.
        loadState = FadeType.LOADING
        loadPhoto()
    }

    /**
     * Loads the photo twice: untransformed, to learn its size and build the markers,
     * and with GLIDE_OPTIONS, to display it in this view.
     */
    private fun loadPhoto() {
        // This background shows until the display load succeeds and clears it.
        setBackgroundColor(TypefaceUtils.getColorCompat(context, R.color.background))
        markerShapes.clear()
        sizeTarget?.let { Glide.with(context).clear(it) }
        sizeTarget = Glide.with(context)
            .load(FileCache.localPathOrUrl(photo!!.asDocument()))
            .apply(DONT_TRANSFORM_OPTIONS)
            .into(object : CustomTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    imageSize.width = resource.intrinsicWidth
                    imageSize.height = resource.intrinsicHeight
                    // Uses the view's current width and height, which is why loading waits for a
                    // size.
                    computeScale(this@InteractiveImageView)
                    buildMarkers()
                }

                // When the size load fails, markerShapes stays empty and no markers are drawn.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    // no-op
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                    // no-op
                }
            })
        GlideUtils.withThumbnail(
            Glide.with(context)
                .load(FileCache.localPathOrUrl(photo!!.asDocument()))
                .apply(GLIDE_OPTIONS)
        )
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    // Back to SIZED so that onDraw skips markers; returning false lets Glide still
                    // update the target itself.
                    loadState = FadeType.SIZED
                    setBackgroundColor(
                        TypefaceUtils.getColorCompat(
                            this@InteractiveImageView.context, R.color.background
                        )
                    )
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    // Whichever load finishes last leads to the redraw that shows markers:
                    // buildMarkers invalidates, and Glide sets the drawable on this view.
                    loadState = FadeType.LOADED
                    ViewStyleHelper.clearBackground(this@InteractiveImageView)
                    return false
                }
            }).into(this)
    }

    /**
     * Builds the shapes and closed paths for the photopoints
     */
    fun buildMarkers() {
        // Shapes are rebuilt from scratch on each call, using the latest scale and offset.
        markerShapes.clear()
        adapter?.also { adapter ->
            // Build the marker path and store it mapped by the photopoint id
            for ((id, value) in adapter.photoPoints) {
                // The location's width and height are used as the x and y of the point in image
                // pixels.
                val poi = value.location
                val shape = MarkerShape()

                // The center of the POI taking into consideration the image display size compared to the actual image size
                val centerX = poi!!.width.let {
                    ((it - offset.width) * scale).toInt()
                }
                val centerY = ((poi.height - offset.height) * scale).toInt()
                // Size comes from the first non-null drawable in NORMAL, PRESSED, ACTIVATED order,
                // else 5x5.
                val drawable = markerDrawables[MarkerState.NORMAL.ordinal]
                    ?: (markerDrawables[MarkerState.PRESSED.ordinal]
                        ?: markerDrawables[MarkerState.ACTIVATED.ordinal])
                var width = 5
                var height = width
                if (drawable != null) {
                    width = drawable.intrinsicWidth
                    height = drawable.intrinsicHeight
                }
                val diameter = max(height, width).toFloat()
                shape.path.addCircle(
                    centerX.toFloat(),
                    centerY.toFloat(),
                    diameter / 1.5f,
                    Path.Direction.CW
                )
                shape.path.close()

                // Integer halves: a 31 wide drawable gives drawBounds 30 wide.
                val halfWidth = width / 2
                val halfHeight = height / 2
                shape.drawBounds[centerX - halfWidth, centerY - halfHeight, centerX + halfWidth] =
                    centerY + halfHeight
                // The box around the circle is the hit area, so its corners outside the circle
                // still count as hits.
                val bounds = RectF()
                shape.path.computeBounds(bounds, false)
                shape.hitBounds[bounds.left.toInt(), bounds.top.toInt(), bounds.right.toInt()] =
                    bounds.bottom.toInt()
                markerShapes[id] = shape
            }
        }
        invalidate()
    }

    /**
     * The activated photo point will be highlighted. If the identifier cannot be found
     * then nothing will be highlighted.
     */
    override fun onPhotoPoint(identifier: PhotoPointOfInformation?) {
        adapter?.also {
            if (identifier != null) {
                if (it.photoPoints.containsKey(identifier.id)) {
                    it.activatedId = identifier.id
                } else {
                    it.activatedId = -1
                }
            } else {
                it.activatedId = -1
            }
        }
        invalidate()
    }

    /**
     * Simple abstraction to get information about photopoints
     */
    class PhotoPointAdapter : DataSetObservable() {
        /**
         * Insertion order here becomes marker order and therefore hit-test priority.
         */
        val photoPoints: MutableMap<Int, PhotoPointOfInformation> = LinkedHashMap()
        var pressedId: Int

        init {
            pressedId = -1
        }

        var activatedId: Int

        init {
            activatedId = -1
        }
    }

    companion object {
        /**
         * The adapter's photo points changed: the markers are built again and redrawn.
         */
        fun onDataSetChanged(view: InteractiveImageView) {
            view.buildMarkers()
            view.invalidate()
        }

        /**
         * Loads the display image at three quarters of the target size; marker math relies only on
         * the untransformed load, so this factor does not affect it.
         */
        private val GLIDE_OPTIONS: RequestOptions = RequestOptions().sizeMultiplier(0.75f)
            .placeholder(R.drawable.placeholder_photo_error)
        /**
         * With no transformation the drawable keeps the image's own proportions, which
         * computeScale needs.
         */
        private val DONT_TRANSFORM_OPTIONS: RequestOptions = RequestOptions().dontTransform()

        /**
         * Computes the scale factor at which the image fills the whole view, and the offset
         * of the part of the image that is cropped away on the larger side.
         *
         * @param view InteractiveImageView
         */
        private fun computeScale(view: InteractiveImageView) {

            // Ratio of the view size to the image size on each axis
            val scale = PointF(1f, 1f)
            scale.x = view.width.toFloat() / view.imageSize.width.toFloat()
            scale.y = view.height.toFloat() / view.imageSize.height.toFloat()
            // The larger ratio fills the view on both axes, matching the CENTER_CROP scale type
            // set in init.
            view.scale = max(scale.x, scale.y)

            // Compute the offset of the cropped width or height
            view.offset.width = 0
            view.offset.height = 0
            // The axis with the smaller ratio is cropped: image 500x1000 in 400x400 gives ratios
            // 0.8 and 0.4, scaledHeight ceil(0.5*1000) = 500 and offset.height (1000-500)/2 = 250.
            if (scale.x > scale.y) {
                val scaledHeight = ceil(scale.y / scale.x * view.imageSize.height.toFloat()).toInt()
                view.offset.height = (view.imageSize.height - scaledHeight) / 2
            } else {
                val scaledWidth = ceil(scale.x / scale.y * view.imageSize.width.toFloat()).toInt()
                view.offset.width = (view.imageSize.width - scaledWidth) / 2
            }
        }

        /**
         * Handles a tap at the given view coordinates: toggles the activation of the tapped
         * photo point and notifies the presenters.
         * @param view InteractiveImageView
         * @param x float
         * @param y float
         * @return false when no adapter is set
         */
        fun handleTap(view: InteractiveImageView, x: Float, y: Float): Boolean {
            // Without an adapter the tap is reported as not handled.
            val adapter = view.adapter ?: return false

            // Find the tapped identifier and notify listeners.
            var tappedEntry: MutableMap.MutableEntry<Int, MarkerShape>? = null
            // The first marker in map order whose hit box holds the point is taken.
            for (entry in view.markerShapes.entries) {
                if (entry.value.hitBounds.contains(x.toInt(), y.toInt())) {
                    tappedEntry = entry
                    break
                }
            }
            // A tap away from every marker deselects and sends null to each presenter.
            if (tappedEntry == null) {

                // Deselect all photopoints
                adapter.activatedId = -1
                for (presenter in view.presenters) {
                    presenter.requestPhotoPoint(view, null)
                }
                return true
            }
            val tappedId = tappedEntry.key
            // Tapping the marker that is already activated turns it off.
            if (adapter.activatedId == tappedId) {

                // The tapped item is activated so un-activate it
                adapter.activatedId = -1
                for (presenter in view.presenters) {
                    presenter.requestPhotoPoint(view, null)
                }
            } else {

                // Verify requested photo point is present
                if (adapter.photoPoints.containsKey(tappedId)) {
                    adapter.activatedId = tappedId
                } else {
                    adapter.activatedId = -1
                }
                for (presenter in view.presenters) {
                    presenter.requestPhotoPoint(view, adapter.photoPoints[tappedId])
                }
            }
            // Redraw to show the new activated marker.
            view.invalidate()
            return true
        }
    }

    init {
        useRequestManager = true
        // Must stay CENTER_CROP, since computeScale assumes this scaling when placing markers.
        scaleType = ImageView.ScaleType.CENTER_CROP
        markerPaints[MarkerState.NORMAL.ordinal] = Paint().also { paint ->
            paint.color = TypefaceUtils.getColorCompat(context, R.color.icons_trend_poi)
            paint.isAntiAlias = true
        }
        markerPaints[MarkerState.PRESSED.ordinal] = Paint().also { paint ->
            paint.color = TypefaceUtils.getColorCompat(context, R.color.icons_trend_poi_pressed)
            paint.isAntiAlias = true
        }
        markerPaints[MarkerState.ACTIVATED.ordinal] = Paint().also { paint ->
            paint.color = TypefaceUtils.getColorCompat(context, R.color.icons_trend_poi_activated)
            paint.isAntiAlias = true
        }
        setBackgroundColor(TypefaceUtils.getColorCompat(context, R.color.background))
        // During construction the view has normally not been laid out and photo is still null,
        // which leads to INIT.
        if (0 != width && 0 != height) {
            loadState = FadeType.SIZED
            if (null != photo) {
                loadPhoto()
            }
        } else {
            loadState = if (null != photo) FadeType.PENDING else FadeType.INIT
        }
    }
}
