package app.core

// code 1 with the newer version, 0 none, -1 failure.
interface UpdateListener {
    fun onResult(updateInfo: UpdateInfo?, code: Int)
}
