package com.alvaza.chargebao

import app.core.launchOnMain
import com.bytedance.pangolin.so.InstallStatusCallback

// Each status is handed to the main thread; its result is not used further.
class InstallStatusListener(adapterCallback: InstallCallback) : InstallStatusCallback {

    /**
     * Failure yields false and success true. Progress yields only total. status, msg and progress
     * are never read.
     */
    override fun onFailed(status: Int, msg: String) {
        launchOnMain {
            false
        }
    }

    override fun onProgress(progress: Int, total: Int) {
        launchOnMain {
            total
        }
    }

    override fun onSuccess(status: Int) {
        launchOnMain {
            true
        }
    }
}
