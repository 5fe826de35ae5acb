// Stand-in for Moloco SDK's protobuf-generated com.moloco.sdk.UserIntent (only UserAdInteractionExt's Button.Type, Position, Size).
package com.moloco.sdk

class UserIntent {
    class UserAdInteractionExt {
        class Button {
            enum class Type { NONE, CLOSE, SKIP, DEC_SKIP, MUTE, UNMUTE, CTA, REPLAY, AD_BADGE }
        }

        class Position private constructor(val x: Float, val y: Float) {
            class Builder {
                /**
                 * Java sees setX and setY here returning nothing, while protobuf-generated builder
                 * setters return the builder for chaining.
                 */
                var x: Float = 0f
                var y: Float = 0f
                fun build() = Position(x, y)
            }

            companion object {
                @JvmStatic fun newBuilder() = Builder()
            }
        }

        class Size private constructor(val width: Int, val height: Int) {
            class Builder {
                var width: Int = 0
                var height: Int = 0
                fun build() = Size(width, height)
            }

            companion object {
                @JvmStatic fun newBuilder() = Builder()
            }
        }
    }
}
