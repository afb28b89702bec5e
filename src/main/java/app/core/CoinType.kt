package app.core

// What a coin receive is for; value is the backend's number for it.
enum class CoinType(val value: Int) {
    CHARGE_INCOME_TYPE(1),
    BUBBLE_TYPE(2),
    DOUBLE_TYPE(3),
    NEW_USER_TYPE(4),
    SIGN_IN_TYPE(5),
    MAIN_CLEAN_TYPE(6),
    INSPIRE_VIDEO_TYPE(7);

    fun value(): Int = value
}

typealias BubbleType = CoinType
