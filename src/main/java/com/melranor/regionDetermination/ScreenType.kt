package com.melranor.regionDetermination

/**
 * The step of the start flow that the main screen shows.
 */
enum class ScreenType {
    START_SCREENS,
    AUTH,
    REGION,
    LAUNCH
}
