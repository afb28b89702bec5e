package app.core

// Whether a tool task (0 clean, 1 boost, 2 cool, 3 battery) done within the protect time is hidden.
interface ChargeService {
    fun isTaskHidden(type: Int): Boolean
}
