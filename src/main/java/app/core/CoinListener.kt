package app.core

// status: 1 Wi-Fi, 2 Wi-Fi not connected, 3 no network, 5 mobile; onRefreshRequested: a refresh was asked for.
interface CoinListener {

    fun onNetStatusChange(status: Int) {}

    fun onHandleTimerEvent(isUpperLimit: Boolean) {}

    fun onCoinChanged(coin: Int) {}

    fun onRefreshRequested() {}
}
