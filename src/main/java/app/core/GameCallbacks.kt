package app.core

// Game SDK stand-in: the callbacks EPConfig is given; the stand-in SDK never calls back.
class GameCallbacks private constructor() {
    companion object {
        @JvmStatic
        fun create(): GameCallbacks = GameCallbacks()
    }
}
