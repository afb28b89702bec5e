package app.core

// The stored config JSON (null when none) and the scene-ready flag.
interface IConfigMgr {
    fun getJsonConfig(): String?

    fun setSceneReady(ready: Boolean)
}
