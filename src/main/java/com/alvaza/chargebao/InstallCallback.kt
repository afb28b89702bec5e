package com.alvaza.chargebao

// The app side of a so install (SoDownloader); InstallStatusListener passes nothing on to it.
class InstallCallback
