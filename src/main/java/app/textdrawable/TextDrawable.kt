/*
 * Draws text as an Android Drawable, either laid out with StaticLayout or along a Path. The
 * constructor seeds size, colour and typeface from the theme's textAppearance. Every setter that
 * changes geometry then funnels into updateLayout, which rebuilds the layout, resets textBounds
 * and invalidates. Colour comes from a ColorStateList resolved against the drawable state, so a
 * state change repaints only when the resolved colour differs. One TextPaint serves both layout
 * building and drawing, so its text properties must be set before updateLayout runs for the layout
 * to match what is drawn.
 */
package app.textdrawable

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.Layout
import android.text.Layout.Alignment
import android.text.StaticLayout
import android.text.TextPaint
import android.util.TypedValue
import androidx.annotation.RequiresApi
import kotlin.math.ceil

@RequiresApi(5)
internal class TextDrawable(context: Context) : Drawable() {
    companion object {
        private const val TYPEFACE_BOLD = 1
        private const val TYPEFACE_ITALIC = 2
        private const val TYPEFACE_BOLD_ITALIC = TYPEFACE_BOLD or TYPEFACE_ITALIC

        /**
         * Horizontal skew used to fake italics when the resolved typeface's style lacks the italic
         * bit.
         */
        internal const val ITALIC_SKEW_X = -0.25f
        /**
         * Read from the theme to find which textAppearance style, if any, supplies the defaults.
         */
        private val THEME_ATTRIBUTES = intArrayOf(android.R.attr.textAppearance)
        /**
         * Order matters: init matches getIndex results 0 to 3 against this array, so size,
         * typeface, style and colour must stay in these slots.
         */
        private val TEXT_APPEARANCE_ATTRIBUTES = intArrayOf(
            android.R.attr.textSize, android.R.attr.typeface, android.R.attr.textStyle, android.R.attr.textColor)
        /**
         * Opaque black in ARGB, the fallback colour when the text appearance gives none.
         */
        internal const val BLACK = -0x1000000
    }

    private val paint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Null while a path is set; draw dereferences it only on the branch with no path.
     */
    private var layout: StaticLayout? = null

    private var text: CharSequence = ""
    private var alignment: Alignment = Alignment.ALIGN_NORMAL
    private var path: Path? = null

    private val resources: Resources = context.resources

    /**
     * A new horizontal scale changes the text width, so the layout is rebuilt; an equal value is
     * ignored to avoid a needless rebuild.
     */
    var textScaleX: Float
        get() {
            return paint.textScaleX
        }
        set(value) {
            if (paint.textScaleX != value) {
                paint.textScaleX = value
                updateLayout()
            }
        }

    /**
     * in  px
     */
    val textSize: Float
        get() {
            return paint.textSize
        }
    private var colorStateList: ColorStateList? = null
    /**
     * Serves as the source of the intrinsic size. Both updateLayout and onBoundsChange overwrite
     * it, so whichever ran last decides what is reported.
     */
    private var textBounds: Rect = Rect()

    /**
     * Reports -1, meaning no intrinsic size, whenever the bounds are empty, for example after a
     * path is set.
     */
    override fun getIntrinsicHeight(): Int {
        return if (textBounds.isEmpty) {
            -1
        } else {
            (textBounds.bottom - textBounds.top)
        }
    }

    override fun getIntrinsicWidth(): Int {
        return if (textBounds.isEmpty) {
            -1
        } else {
            (textBounds.right - textBounds.left)
        }
    }

    override fun getOpacity(): Int {
        return android.graphics.PixelFormat.TRANSLUCENT
    }

    /**
     * Copies the host's bounds, so after setBounds the intrinsic size reports those bounds instead
     * of the measured text until the next updateLayout.
     */
    override fun onBoundsChange(bounds: Rect) {
        textBounds.set(bounds)
    }

    override fun isStateful(): Boolean {
        return colorStateList!!.isStateful()
    }

    /**
     * Returns true only when the resolved colour changed, which tells the framework a redraw is
     * needed.
     */
    override fun onStateChange(state: IntArray): Boolean {
        return updateTextColor(state)
    }

    init {
        paint.density = resources.displayMetrics.density
        paint.isDither = true
        // Default size in pixels, used when the theme supplies no textSize.
        var textSize = 15
        var textColors: ColorStateList? = null
        val attrs = context.theme.obtainStyledAttributes(THEME_ATTRIBUTES)
        // A result of -1 means the theme has no textAppearance, so the defaults below stay in
        // effect.
        val textAppearanceId = attrs.getResourceId(0, -1)
        attrs.recycle()
        var textAppearance: TypedArray? = null
        var typefaceIndex = -1
        var styleIndex = -1
        if (textAppearanceId != -1) {
            textAppearance = context.obtainStyledAttributes(textAppearanceId, TEXT_APPEARANCE_ATTRIBUTES)
        }
        if (textAppearance != null) {
            val n = textAppearance.indexCount
            for (i in 0 until n) {
                val attr = textAppearance.getIndex(i)
                // attr is the position in TEXT_APPEARANCE_ATTRIBUTES, so 0 is textSize and 3 is
                // textColor.
                when (attr) {
                    0 -> textSize = textAppearance.getDimensionPixelSize(attr, textSize)
                    1 -> typefaceIndex = textAppearance.getInt(attr, typefaceIndex)
                    2 -> styleIndex = textAppearance.getInt(attr, styleIndex)
                    3 -> textColors = textAppearance.getColorStateList(attr)
                }
            }
            textAppearance.recycle()
        }
        if (textColors == null) {
            textColors = ColorStateList.valueOf(BLACK)
        }
        setTextColorList(textColors)
        // Triggers a layout rebuild only if this size differs from the paint's current size.
        setTextSizeInternal(textSize.toFloat())
        var tf: Typeface? = null
        // Maps the typeface attribute to the built-in families. Any other value, including unset,
        // leaves tf null, which means the default family.
        when (typefaceIndex) {
            1 -> tf = Typeface.SANS_SERIF
            2 -> tf = Typeface.SERIF
            3 -> tf = Typeface.MONOSPACE
        }
        setTypefaceStyle(tf, styleIndex)
    }

    fun getText(): CharSequence? {
        return text
    }

    fun getAlignment(): Alignment {
        return alignment
    }

    fun getTypeface(): Typeface? {
        return paint.typeface
    }

    fun setText(t: CharSequence?) {
        // Null becomes the empty string, and the layout is rebuilt even when the text is
        // unchanged.
        text = t ?: ""
        updateLayout()
    }

    fun setAlignment(align: Alignment) {
        if (alignment != align) {
            alignment = align
            updateLayout()
        }
    }

    fun setTextColor(color: Int) {
        setTextColorList(ColorStateList.valueOf(color))
    }

    fun setTextColorList(colors: ColorStateList?) {
        colorStateList = colors
        // Resolves the colour against the drawable's current state right away, so the paint is
        // correct before the next draw.
        updateTextColor(state)
    }

    fun setPath(path: Path) {
        // Compared by identity, so editing the same Path object in place does not trigger a
        // rebuild.
        if (this.path !== path) {
            this.path = path
            updateLayout()
        }
    }


    override fun draw(canvas: Canvas) {
        val p = path
        if (p == null) {
            layout!!.draw(canvas)
        } else {
            // Starts the text at the path's beginning with no vertical offset; textBounds play no
            // part in this branch.
            canvas.drawTextOnPath(text.toString(), p, 0f, 0f, paint)
        }
    }

    /**
     * in sp
     */
    fun setTextSizeSp(size: Float) {
        setTextSizeWithUnit(TypedValue.COMPLEX_UNIT_SP, size)
    }

    /**
     * in the given TypedValue unit
     */
    fun setTextSizeWithUnit(unit: Int, size: Float) {
        // For example, 12 sp with a scaled density of 2.0 gives 24 px.
        setTextSizeInternal(TypedValue.applyDimension(unit, size, resources.displayMetrics))
    }

    private fun setTextSizeInternal(size: Float) {
        if (size != paint.textSize) {
            paint.textSize = size
            updateLayout()
        }
    }

    fun setTypeface(tf: Typeface?) {
        if (paint.typeface !== tf) {
            paint.typeface = tf
            updateLayout()
        }
    }

    fun setTypefaceStyle(tf: Typeface?, style: Int) {
        // style is the bold/italic bit mask. A value of 0 or -1 (unset) takes the else branch,
        // which clears any fake bold and skew.
        if (style > 0) {
            val tf2 = if (tf == null) Typeface.defaultFromStyle(style) else Typeface.create(tf, style)


            setTypeface(tf2)

            // now compute what (if any) algorithmic styling is needed
            val typefaceStyle = tf2?.style ?: 0
            // Bits that were requested but are not provided by the typeface get emulated. For
            // example, style 3 with a typeface whose style is 1 gives need 2, so only the skew is
            // applied.
            val need = style and typefaceStyle.inv()
            paint.isFakeBoldText = (need and Typeface.BOLD) == Typeface.BOLD
            paint.textSkewX = if ((need and Typeface.ITALIC) == Typeface.ITALIC) ITALIC_SKEW_X else 0f
        } else {
            paint.isFakeBoldText = false
            paint.textSkewX = 0f
            setTypeface(tf)
        }
    }

    override fun setAlpha(alpha: Int) {
        if (paint.alpha != alpha) {
            paint.alpha = alpha
        }
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        if (paint.colorFilter !== colorFilter) {
            paint.colorFilter = colorFilter
        }
    }

    /**
     * With a path, no layout is kept and the bounds are emptied, so the intrinsic size reports -1.
     * Otherwise the layout is as wide as the text's desired width, rounded up to whole pixels.
     */
    private fun updateLayout() {
        val p = path
        if (p != null) {
            layout = null
            textBounds.setEmpty()
        } else {
            // For example, a desired width of 42.3 px gives a 43 px layout, so the text is not
            // wrapped.
            val w = Layout.getDesiredWidth(text, paint)
            layout = StaticLayout(text, paint, ceil(w).toInt(), alignment, 1.0f, 0.0f, false)
            textBounds.set(0, 0, layout!!.width, layout!!.height)
        }
        invalidateSelf()
    }

    private fun updateTextColor(state: IntArray): Boolean {
        // Uses -1 when no entry in the list matches the given state.
        val color = colorStateList!!.getColorForState(state, -1)
        if (paint.color != color) {
            paint.color = color
            return true
        }
        return false
    }
}
