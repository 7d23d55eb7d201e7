package com.melranor.screens.start

/**
 * Callbacks of the start pages' buttons; isTheLast tells that the page is the last one.
 */
interface StartScreenListener {
    fun onAskLocationPermissions(isTheLast: Boolean)
    fun onAskRegions(isTheLast: Boolean)
    fun onFinishScreens()
    fun onNextScreen(currentPosition: Int)
}
