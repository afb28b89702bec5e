/*
 * Sends HTTP requests with HttpURLConnection on a two-thread pool and returns the status and, on
 * 2xx, the body bytes.
 */
package app.core

import android.os.Handler
import android.os.Looper
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.Executors

class HttpResult(@JvmField val code: Int, @JvmField val buffer: ByteArray?)

// GET without params, form POST with; callback on the main thread.
object HttpClient {

    /**
     * At most two requests run at once; the rest wait in the pool's queue.
     */
    private val executor = Executors.newFixedThreadPool(2)
    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun request(url: String, params: Map<String, Any?>, callback: (HttpResult) -> Unit) {
        executor.execute {
            val result = execute(url, params)
            // The result is posted to the main looper, so callback runs on the main thread.
            mainHandler.post { callback(result) }
        }
    }

    @JvmStatic
    fun execute(url: String, params: Map<String, Any?>): HttpResult {
        var connection: HttpURLConnection? = null
        return try {
            connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = 10000
            connection.readTimeout = 15000
            if (params.isNotEmpty()) {
                // Keys and values are form-encoded in UTF-8 and a null value becomes empty.
                // Example: {"a": "x y", "b": null} gives "a=x+y&b=".
                val body = params.entries.joinToString("&") {
                    URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value?.toString() ?: "", "UTF-8")
                }.toByteArray(Charsets.UTF_8)
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                connection.outputStream.use { it.write(body) }
            } else {
                connection.requestMethod = "GET"
            }
            val code = connection.responseCode
            // The error stream is read for non-2xx codes and may be null, which leaves bytes null.
            val stream = if (code in 200..299) connection.inputStream else connection.errorStream
            val bytes = stream?.use { input ->
                val out = ByteArrayOutputStream()
                input.copyTo(out)
                out.toByteArray()
            }
            // A non-2xx response keeps its code but drops the body. Example: a 404 gives
            // HttpResult(404, null).
            HttpResult(code, if (code in 200..299) bytes else null)
        } catch (e: Exception) {
            // Any failure, such as a bad url, a timeout or a refused connection, gives code 0 and
            // no buffer.
            HttpResult(0, null)
        } finally {
            connection?.disconnect()
        }
    }
}
