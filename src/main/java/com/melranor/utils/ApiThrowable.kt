package com.melranor.utils

/**
 * An error the shop server described; its message is shown to the user.
 */
class ApiThrowable(message: String?) : Throwable(message)
