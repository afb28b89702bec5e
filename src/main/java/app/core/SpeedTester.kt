/*
 * Runs a network speed test on a worker thread: it times PING_COUNT small requests, then measures
 * download and upload throughput against one resolved URL, and reports each phase to a
 * SpeedTestCallback on the main thread. start and stop both increment runId. The worker checks its
 * own id in every loop, and post drops any event whose id is no longer current, so a stopped or
 * restarted run goes silent at once. bind ties the tester to a LifecycleOwner, whose destruction
 * stops the run.
 */
package app.core

import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

// Phases of one speed test, on the main thread; speeds in bytes per second, the delay in ms.
interface SpeedTestCallback {
    fun start() {}
    fun stop() {}
    fun onDelayStart() {}
    fun onDelayFinish(delay: Double) {}
    fun onDownloadStart() {}
    fun onDownloadProgress(speed: Double) {}
    fun onDownloadComplete(speed: Double) {}
    fun onUploadStart() {}
    fun onUploadProgress(speed: Double) {}
    fun onUploadComplete(speed: Double) {}
}

// Delay, download and upload against WifiMgr.getSpeedTestUrl(); stops when the owner is destroyed.
interface SpeedTester {
    fun bind(owner: LifecycleOwner, callback: SpeedTestCallback)
    fun start()
    fun stop()
    fun isFinished(): Boolean
}

class SpeedTesterImpl : SpeedTester {
    /**
     * Every callback event goes through this handler, so listeners run on the main thread
     * whichever thread raised them.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private var callback: SpeedTestCallback? = null
    private var owner: LifecycleOwner? = null

    // Events of a stopped run (older id) are dropped.
    @Volatile
    private var runId = 0

    /**
     * Set by start; cleared by stop, or on the main thread with the failure or final upload event.
     * While it is set, start returns at once.
     */
    @Volatile
    private var running = false

    /**
     * Holds the request that open made most recently. It is volatile because the worker writes it
     * while stop, on another thread, disconnects it.
     */
    @Volatile
    private var connection: HttpURLConnection? = null

    /**
     * On destroy it stops any run, unregisters itself and drops owner and callback, so the tester
     * no longer refers to the destroyed owner.
     */
    private val lifecycleObserver = object : LifecycleEventObserver {
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                stop()
                source.lifecycle.removeObserver(this)
                callback = null
                owner = null
            }
        }
    }

    /**
     * The callback is replaced on every call, but the destroy observer moves to the new owner only
     * when the owner changes.
     */
    override fun bind(owner: LifecycleOwner, callback: SpeedTestCallback) {
        this.callback = callback
        if (this.owner !== owner) {
            this.owner?.lifecycle?.removeObserver(lifecycleObserver)
            this.owner = owner
            owner.lifecycle.addObserver(lifecycleObserver)
        }
    }

    override fun start() {
        if (running) return
        running = true
        // This id tags the whole run; a later stop or start makes it stale for both the worker
        // loops and post.
        val id = ++runId
        callback?.start()
        // The URL is resolved on the calling thread. Any exception in the worker is logged and, if
        // the run is still current, clears running and sends stop.
        val url = resolve(CMWifiFactory.getInstance().get(WifiMgr::class.java).getSpeedTestUrl())
        thread(name = "speed-test") {
            try {
                runTest(id, url)
            } catch (e: Exception) {
                Log.w("SpeedTester", "speed test failed: $e")
                post(id) {
                    running = false
                    it.stop()
                }
            }
        }
    }

    override fun stop() {
        if (!running) return
        running = false
        // A stale runId ends the worker's loops at their next check and drops events already
        // queued; disconnect cuts short the request in flight.
        runId++
        connection?.disconnect()
        val cb = callback
        // The callback is captured now, so a stop posted from another thread reaches the callback
        // bound at this moment even if ON_DESTROY clears the field first.
        if (Looper.myLooper() == Looper.getMainLooper()) cb?.stop() else mainHandler.post { cb?.stop() }
    }

    override fun isFinished(): Boolean = !running

    private fun runTest(id: Int, url: String) {
        post(id) { it.onDelayStart() }
        val pingBegin = System.nanoTime()
        repeat(PING_COUNT) {
            // Because repeat's lambda is inlined, this return leaves runTest itself.
            if (id != runId) return
            open("$url?type=ping").let { c -> c.inputStream.use { it.readBytes() }; c.disconnect() }
        }
        // This averages the whole loop, connection setup included: three pings taking 150 ms give
        // 150e6 / 1e6 / 3 = 50.0 ms.
        val delay = (System.nanoTime() - pingBegin) / 1e6 / PING_COUNT
        post(id) { it.onDelayFinish(delay) }

        post(id) { it.onDownloadStart() }
        val download = measure(id, url, false) { cb, speed -> cb.onDownloadProgress(speed) }
        CMWifiFactory.getInstance().get(WifiSpeedInfo::class.java).bandwidth = download
        post(id) { it.onDownloadComplete(download) }

        post(id) { it.onUploadStart() }
        val upload = measure(id, url, true) { cb, speed -> cb.onUploadProgress(speed) }
        // Clearing running here means isFinished turns true in the same main-thread step that
        // delivers the upload result.
        post(id) {
            running = false
            it.onUploadComplete(upload)
        }
    }

    // Repeats requests of REQUEST_BYTES until DURATION_MS or MAX_BYTES; reports after each.
    private fun measure(id: Int, url: String, upload: Boolean, progress: (SpeedTestCallback, Double) -> Unit): Double {
        val buffer = ByteArray(CHUNK)
        var total = 0L
        val begin = System.nanoTime()
        // Limits are checked only between requests. A download makes at most four 4 MiB requests,
        // and no new request starts after 2 s.
        while (id == runId && total < MAX_BYTES && System.nanoTime() - begin < DURATION_NS) {
            val conn = open(if (upload) "$url?type=upload" else "$url?type=download&size=$REQUEST_BYTES")
            try {
                if (upload) {
                    conn.requestMethod = "POST"
                    conn.doOutput = true
                    // The declared length must equal the bytes written: 4 MiB / 64 KiB = 64 writes
                    // of the buffer.
                    conn.setFixedLengthStreamingMode(REQUEST_BYTES)
                    conn.outputStream.use { out ->
                        repeat((REQUEST_BYTES / CHUNK).toInt()) { out.write(buffer) }
                    }
                    // An upload counts its whole body once written; its response is drained below
                    // but not counted.
                    total += REQUEST_BYTES
                }
                conn.inputStream.use { input ->
                    while (id == runId) {
                        val n = input.read(buffer)
                        if (n < 0) break
                        if (!upload) total += n
                    }
                }
            } finally {
                conn.disconnect()
            }
            // Progress is the average since begin: 8 MiB after 1.6 s gives 8,388,608 / 1.6 =
            // 5,242,880 bytes per second.
            val speed = speedOf(total, begin)
            post(id) { progress(it, speed) }
        }
        return speedOf(total, begin)
    }

    // app.api.base points the speed-test host at the backend too (ApiConfig).
    private fun resolve(url: String): String {
        val base = System.getProperty(ApiConfig.BASE_PROPERTY)
        if (base.isNullOrEmpty()) return url
        return try {
            // Keeps the path and query of url and swaps in base for scheme, host and port. The
            // trailing slash is trimmed so the path's slash is not doubled; an unparsable url
            // comes back unchanged.
            base.trimEnd('/') + URL(url).file
        } catch (e: Exception) {
            url
        }
    }

    private fun open(address: String): HttpURLConnection {
        val conn = URL(address).openConnection() as HttpURLConnection
        conn.connectTimeout = TIMEOUT_MS
        conn.readTimeout = TIMEOUT_MS
        conn.useCaches = false
        connection = conn
        return conn
    }

    private fun speedOf(bytes: Long, begin: Long): Double {
        val seconds = (System.nanoTime() - begin) / 1e9
        // Zero elapsed time gives 0.0 instead of a division by zero.
        return if (seconds <= 0) 0.0 else bytes / seconds
    }

    private fun post(id: Int, block: (SpeedTestCallback) -> Unit) {
        mainHandler.post {
            val cb = callback
            // The id is checked when the message runs, not when it is posted, so events queued
            // before a stop are dropped too.
            if (id == runId && cb != null) block(cb)
        }
    }

    companion object {
        private const val PING_COUNT = 3
        private const val CHUNK = 64 * 1024
        private const val REQUEST_BYTES = 4L * 1024 * 1024
        private const val MAX_BYTES = 16L * 1024 * 1024
        private const val DURATION_NS = 2_000_000_000L
        private const val TIMEOUT_MS = 10000
    }
}
