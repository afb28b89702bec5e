/*
 * Helpers for strings, colors, sizes, drawables and toasts. All of them read through the
 * application, so callers need no context. Every toast here goes through ToastUtils, which shows
 * it on the main thread.
 */
package app.core

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.TypedValue
import android.widget.Toast
import androidx.core.content.ContextCompat

/**
 * With no args the plain getString is used, so a string that contains a literal percent sign is
 * not run through format.
 */
fun getString(id: Int, vararg args: Any?): String =
    if (args.isEmpty()) MyFactory.getApplication().getString(id) else MyFactory.getApplication().getString(id, *args)

fun colorOf(id: Int): Int = ContextCompat.getColor(MyFactory.getApplication(), id)

fun isEmpty(text: CharSequence?): Boolean = TextUtils.isEmpty(text)

/**
 * Adding 0.5 before truncating rounds to the nearest pixel; for example, 10 dp at density 2.75
 * gives 27.5 + 0.5 = 28 px.
 */
val Int.dp: Int
    get() = (this * MyFactory.getApplication().resources.displayMetrics.density + 0.5f).toInt()

fun showToast(text: String) {
    ToastUtils.show(null, text)
}

object ThemeColorResolver {
    @JvmStatic
    fun resolve(context: Context, id: Int): Int {
        val value = TypedValue()
        // An attribute that resolves gives either a color resource id or a raw color in data. An
        // id that is not a theme attribute is read directly as a color resource.
        if (context.theme.resolveAttribute(id, value, true)) {
            return if (value.resourceId != 0) ContextCompat.getColor(context, value.resourceId) else value.data
        }
        return ContextCompat.getColor(context, id)
    }
}

object ResourceUtils {
    @JvmStatic
    fun getString(id: Int): String = MyFactory.getApplication().getString(id)

    @JvmStatic
    fun getDrawable(id: Int): Drawable? = ContextCompat.getDrawable(MyFactory.getApplication(), id)
}

object ToastUtils {
    private val handler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun show(context: Context?, text: CharSequence?) {
        // Null or empty text shows nothing.
        if (text.isNullOrEmpty()) return
        val ctx = context?.applicationContext ?: MyFactory.getApplication()
        val show = Runnable {
            try {
                Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
            }
        }
        // On the main thread the toast shows at once; on any other thread it is posted to the main
        // looper.
        if (Looper.myLooper() == Looper.getMainLooper()) show.run() else handler.post(show)
    }

    @JvmStatic
    fun show(text: CharSequence?) = show(null, text)

    @JvmStatic
    fun showToast(text: CharSequence?) = show(null, text)

    @JvmStatic
    fun getColor(id: Int): Int = ContextCompat.getColor(MyFactory.getApplication(), id)

    @JvmStatic
    fun getString(id: Int): String = MyFactory.getApplication().getString(id)
}

object ToastUtil {
    @JvmStatic
    fun show(text: CharSequence?) = ToastUtils.show(null, text)
}
