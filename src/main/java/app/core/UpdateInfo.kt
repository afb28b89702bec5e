/*
 * Holds a Gson-mapped update check result with every field nullable; updateType turns a missing
 * update_type into 0.
 */
package app.core

import com.google.gson.annotations.SerializedName

// update type 1 must be installed, 2 may be.
data class UpdateInfo(
    val update_type: Int?,
    @SerializedName("version_code") val versionCode: Int?,
    @SerializedName("version_name") val versionName: String?,
    val content: String?,
    @SerializedName("download_url") val downloadUrl: String?,
) {
    fun updateType(): Int = update_type ?: 0
}
