package com.melranor.screens.web.components

import android.content.Context
import androidx.lifecycle.ViewModel
import com.melranor.utils.UrlFormatter
import javax.inject.Inject

/**
 * Keeps the page address, so a re-created view loads the same page (the app parameters carry a
 * timestamp and would change on every build).
 */
class WebViewModel @Inject constructor() : ViewModel() {

    var url: String? = null
        private set

    fun init(url: String?, addParameters: Boolean, context: Context) {
        if (this.url != null) return
        this.url = if (addParameters && url != null) UrlFormatter(url, context).url else url
    }
}
