package app.core

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * An Activity that sets its layout (when the id is not 0) in onCreate.
 */
open class ComponentBase(private val layoutId: Int) : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (layoutId != 0) {
            setContentView(layoutId)
        }
    }
}

/**
 * Holds the component it was made for.
 */
class Adapter(val host: ComponentBase)
