/*
 * Walks the cache and external cache directories depth first, deleting files and then the emptied
 * folders.
 */
package app.core

import android.content.Context
import java.io.File

// Deletes the app's cache files; returns the bytes freed.
object CleanUtils {

    fun clean(context: Context): Long {
        var freed = 0L
        freed += clearDir(context.cacheDir)
        freed += clearDir(context.externalCacheDir)
        return freed
    }

    private fun clearDir(dir: File?): Long {
        var freed = 0L
        // A null directory or a failed listing adds 0.
        dir?.listFiles()?.forEach { file ->
            if (file.isDirectory) {
                freed += clearDir(file)
                file.delete()
            } else {
                val size = file.length()
                // A file's size counts only if its delete succeeds; folders add nothing
                // themselves.
                if (file.delete()) {
                    freed += size
                }
            }
        }
        return freed
    }
}
