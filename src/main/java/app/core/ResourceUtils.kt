/*
 * Kotlin extensions that read resources through the application and show a string as a toast.
 */
package app.core

import android.text.TextUtils
import android.widget.Toast

val Int.dimension: Float get() = MyFactory.getApplication().resources.getDimension(this)


/**
 * Uses the theme-less getColor, so theme attributes are not resolved here; getThemeColor handles
 * those.
 */
val Int.color: Int get() = MyFactory.getApplication().resources.getColor(this)


val Int.string: String get() = MyFactory.getApplication().resources.getString(this)


val CharSequence?.isEmpty: Boolean get() = TextUtils.isEmpty(this)


val CharSequence?.isNotEmpty: Boolean get() = !isEmpty

/**
 * Any exception from making or showing the toast is swallowed, so a failed toast never reaches the
 * caller.
 */
fun String.showToast(duration: Int = Toast.LENGTH_SHORT) {
    try {
        Toast.makeText(MyFactory.getApplication(), this, duration).show()
    } catch (e: Exception) {

    }
}

fun Int.getThemeColor(): Int =  ThemeColorResolver.resolve(MyFactory.getApplication(), this)
