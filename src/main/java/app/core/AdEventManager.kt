/*
 * Holds AdShowListener observers, with the list handling CMObserver gives it.
 */
package app.core

import cm.lib.core.im.CMObserver

class AdEventManager : CMObserver<AdShowListener>()
