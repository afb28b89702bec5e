package app.core

// Whether the charge config was requested since a refresh was last wanted.
interface ChargeLogic {
    fun isRequested(): Boolean

    fun setRequested(requested: Boolean)
}
