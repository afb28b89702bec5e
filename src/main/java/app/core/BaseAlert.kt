/*
 * Alert activity base that sets its layout on create; adContainer defaults to null and onClose
 * does nothing.
 */
package app.core

import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity

open class BaseAlert(private val layoutId: Int) : AppCompatActivity() {

    open val adContainer: ViewGroup?
        get() = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
    }

    open fun onClose() {}
}
