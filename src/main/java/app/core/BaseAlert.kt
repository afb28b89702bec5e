package app.core

import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity

/**
 * A popup shown as an Activity over its layout. adContainer is where the alert's ad goes; the
 * ad stand-in shows nothing in it. onClose is the hook for closing without taking the reward.
 */
open class BaseAlert(private val layoutId: Int) : AppCompatActivity() {

    open val adContainer: ViewGroup?
        get() = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
    }

    open fun onClose() {}
}
