/*
 * Activity base that sets its layout on create unless the id is 0; Adapter only holds a
 * ComponentBase.
 */
package app.core

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

open class ComponentBase(private val layoutId: Int) : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (layoutId != 0) {
            setContentView(layoutId)
        }
    }
}

class Adapter(val host: ComponentBase)
