package app.core

import android.content.Context

/**
 * Opens the optimize animation of a type (12 is the Wi-Fi connect animation).
 */
interface Router {
    fun open(context: Context, type: Int, from: String)
}

interface RouteService {
    fun requestRouter(callback: Callbacks.Callback<Router>)
}

class RouteServiceImpl : RouteService, Router {
    override fun requestRouter(callback: Callbacks.Callback<Router>) {
        callback.onCallback(this)
    }

    override fun open(context: Context, type: Int, from: String) {
        CMWifiFactory.getInstance().get(WifiMgr::class.java).getNavigator()?.openCourse(context, type, from)
    }
}
