package app.core

// Records a tool task as done (hidden for the protect time) and says whether its row may go.
interface TreasureModel {
    fun canRemove(type: Int): Boolean
}
