package com.melranor.regionDetermination

/**
 * SIMPLE: the user picks from the server's region list. LOCATION: the device location is asked for
 * first and the regions near it are offered.
 */
enum class RegionDeterminationType {
    SIMPLE,
    LOCATION
}
