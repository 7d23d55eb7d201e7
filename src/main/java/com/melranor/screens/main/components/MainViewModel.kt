/*
 * Keeps the main screen's blocks in LiveData by following the config provider's mainScreen stream
 * for the whole life of the ViewModel.
 */
package com.melranor.screens.main.components

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.melranor.configModel.ConfigProvider
import com.melranor.screens.main.item.BaseBlock
import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Inject

/**
 * Follows the config's main-screen blocks; a config reload (e.g. after a region change) replaces
 * them.
 */
class MainViewModel @Inject constructor(configProvider: ConfigProvider) : ViewModel() {

    private val _blocks = MutableLiveData<List<BaseBlock>>()
    val blocks: LiveData<List<BaseBlock>> get() = _blocks

    /**
     * The subscription starts when the ViewModel is built. observeOn is needed because
     * LiveData.value may only be set on the main thread, and each emission replaces the whole
     * list.
     */
    private val disposable = configProvider.mainScreen
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe { _blocks.value = it }

    override fun onCleared() {
        super.onCleared()
        disposable.dispose()
    }
}
