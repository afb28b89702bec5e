/*
 * Shares one bandwidth figure between threads; @Volatile makes each write visible to other
 * readers.
 */
package app.core

class WifiSpeedInfo {
    @Volatile
    var bandwidth: Double = 0.0
}
