/*
 * Dialog that shows an UpdateInfo's version name and content. Its update button opens downloadUrl
 * with ACTION_VIEW through the host activity and then dismisses. When updateType() is 1, the
 * dialog cannot be cancelled and its cancel button is hidden.
 */
package cm.logic.update

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.core.UpdateInfo
import com.alvaza.wifi.pal.R

class UpdateAppDialog(private val activity: AppCompatActivity, private val info: UpdateInfo) : Dialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_update_app)
        findViewById<TextView>(R.id.tv_title).text = "发现新版本 ${info.versionName.orEmpty()}"
        findViewById<TextView>(R.id.tv_content).text = info.content.orEmpty()
        findViewById<TextView>(R.id.tv_update).setOnClickListener {
            try {
                // Any exception from starting the viewer is caught, so dismiss() below still runs.
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(info.downloadUrl)))
            } catch (e: Exception) {
            }
            dismiss()
        }
        // Type 1 is the forced update: no way to put it off.
        val forced = info.updateType() == 1
        setCancelable(!forced)
        findViewById<TextView>(R.id.tv_cancel).apply {
            visibility = if (forced) View.GONE else View.VISIBLE
            setOnClickListener { dismiss() }
        }
    }
}
