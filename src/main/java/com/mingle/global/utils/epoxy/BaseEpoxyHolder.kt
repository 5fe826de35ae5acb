/*
 * Epoxy holder base that keeps the bound item view and defines a lazy delegate that caches the
 * initializer's result on the first read.
 */
package com.mingle.global.utils.epoxy

import android.view.View

import com.airbnb.epoxy.EpoxyHolder

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

abstract class BaseEpoxyHolder: EpoxyHolder() {
    lateinit var view: View

    override fun bindView(itemView: View) {
        view = itemView
    }

    private class Lazy<V>() : ReadOnlyProperty<BaseEpoxyHolder, V> {
        /**
         * A private sentinel marks "not yet computed", so a null result is still cached and not
         * recomputed.
         */
        private var value: Any? = EMPTY
        private var initializer: (BaseEpoxyHolder.(KProperty<*>) -> V)? = null

        override fun getValue(thisRef: BaseEpoxyHolder, property: KProperty<*>): V {
            if (value == EMPTY) {
               value = initializer!!.invoke(thisRef,property)
            }

            return value as V
        }

        private object EMPTY
    }
}
