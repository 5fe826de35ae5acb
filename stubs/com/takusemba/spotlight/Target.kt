// Stand-in for Spotlight's com.takusemba.spotlight.Target (com.takusemba:spotlight, not served).
package com.takusemba.spotlight

import android.view.View
import com.takusemba.spotlight.effet.Effect
import com.takusemba.spotlight.shape.Shape

/**
 * One step of a spotlight: the anchor view to highlight, the shape of the hole around it, an
 * effect drawn around the hole and an overlay view shown over the dimmed screen.
 */
class Target(val anchor: View?, val shape: Shape?, val effect: Effect?, val overlay: View?) {

    class Builder {
        private var anchor: View? = null
        private var shape: Shape? = null
        private var effect: Effect? = null
        private var overlay: View? = null

        fun setAnchor(anchor: View): Builder = apply { this.anchor = anchor }

        fun setShape(shape: Shape): Builder = apply { this.shape = shape }

        fun setEffect(effect: Effect): Builder = apply { this.effect = effect }

        fun setOverlay(overlay: View): Builder = apply { this.overlay = overlay }

        fun build(): Target = Target(anchor, shape, effect, overlay)
    }
}
