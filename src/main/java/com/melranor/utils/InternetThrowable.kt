package com.melranor.utils

/**
 * No connection. code is the request code under which the no-connection screen returns its result.
 */
class InternetThrowable(message: String?) : Throwable(message) {
    var code: Int = 0
}
