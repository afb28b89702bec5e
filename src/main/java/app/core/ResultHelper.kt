package app.core

import com.alvaza.chargebao.bean.BaseBean

// Reads the backend's envelope: no answer or any code but 0 is a failure.
object ResultHelper {

    const val CODE_COIN_SHORT = 1001

    @JvmStatic
    fun isFailed(result: BaseBean<*>?): Boolean = result == null || result.code != 0

    // Runs block on success; on failure shows msg unless it is empty.
    @JvmStatic
    fun onSuccess(result: BaseBean<*>?, msg: String, block: () -> Unit) {
        if (!isFailed(result)) block() else if (msg.isNotEmpty()) msg.showToast()
    }

    @JvmStatic
    fun errorMessage(code: Int, default: String): String = when (code) {
        CODE_COIN_SHORT -> "金币不足"
        1002 -> "已经领取过了"
        else -> default
    }
}
