/*
 * Builds a ConstraintLayout with a rounded background, set up once from XML attributes in the
 * initializer. If a background image is given, the decoded bitmap is drawn through
 * RoundCornerDrawable with the corner radius. Otherwise a MaterialShapeDrawable with rounded
 * corners is filled with the given colour, or with a card colour derived from the theme, and
 * carries the elevation. Clipping to the outline then crops the view and its children.
 */
package com.mingle.global.widgets.roundedcorner

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.BitmapFactory
import android.graphics.Color
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import com.mingle.global.R

class ConstraintRoundCorner @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(
    context,
    attrs,
    defStyleAttr
) {
    /**
     * Attribute array used to read the theme's colorBackground when no backgroundColor attribute
     * is set.
     */
    private val colorBackgroundAttr = intArrayOf(android.R.attr.colorBackground)

    init {
        val a = context.obtainStyledAttributes(
            attrs,
            R.styleable.ConstraintRoundCorner,
            defStyleAttr,
            0
        )
        val backgroundTint = if (a.hasValue(R.styleable.ConstraintRoundCorner_backgroundColor)) {
            a.getColorStateList(R.styleable.ConstraintRoundCorner_backgroundColor)
        } else {
            // Pick a light or dark card background depending on the theme's background brightness
            val ta = this.getContext().obtainStyledAttributes(colorBackgroundAttr)
            // Defaults to 0 when the theme defines no colorBackground; its HSV value is then 0, so
            // the dark card colour is chosen, while white gives value 1.0 > 0.5 and the light one.
            val baseColor: Int = ta.getColor(0, 0)
            ta.recycle()
            val hsv = FloatArray(3)
            Color.colorToHSV(baseColor, hsv)
            ColorStateList.valueOf(
                if (hsv[2] > 0.5f)
                    resources.getColor(androidx.cardview.R.color.cardview_light_background)
                else
                    resources.getColor(androidx.cardview.R.color.cardview_dark_background)
            )
        }
        // Both default to 0, which gives square corners and no shadow when the attributes are
        // absent.
        val cornerRadius = a.getDimension(R.styleable.ConstraintRoundCorner_cornerRadius, 0f)
        val elevation = a.getDimension(R.styleable.ConstraintRoundCorner_elevation, 0f)

        // The image branch does not use backgroundTint, and elevation reaches only the view below,
        // not the drawable.
        if (a.hasValue(R.styleable.ConstraintRoundCorner_backgroundImage)) {
            val background = a.getResourceId(R.styleable.ConstraintRoundCorner_backgroundImage, 0)

            ViewCompat.setBackground(
                this, RoundCornerDrawable(
                    BitmapFactory.decodeResource(resources, background), cornerRadius, 0
                )
            )
        } else {
            val shapeAppearanceModel: ShapeAppearanceModel =
                ShapeAppearanceModel()
                    .toBuilder()
                    .setAllCorners(0, cornerRadius)
                    .build()
            val shapeDrawable =
                MaterialShapeDrawable(shapeAppearanceModel)
            shapeDrawable.setFillColor(backgroundTint)
            shapeDrawable.setElevation(elevation)
            shapeDrawable.initializeElevationOverlay(context)
            ViewCompat.setBackground(this, shapeDrawable)
        }

        // Recycled only after every attribute has been read, because the typed array must not be
        // used afterwards.
        a.recycle()

        this.clipToOutline = true
        this.elevation = elevation
    }
}
