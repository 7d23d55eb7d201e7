/*
 * Handles a tap on a region row. It marks the region as the app region, saves it, flags the start
 * use case that a region is present, and leaves the screen through the router.
 */
package com.melranor.screens.region

import android.view.View
import com.melranor.ReferenceApplication
import com.melranor.activity.components.MainActivityRepository
import com.melranor.api.serializable_items.Region
import com.melranor.regionDetermination.StartUseCase
import javax.inject.Inject

/**
 * A region row: makes the region the app region (stored, config reloaded) and goes back.
 */
class RegionClickListener(private val region: Region) : View.OnClickListener {

    @Inject
    lateinit var repository: MainActivityRepository

    @Inject
    lateinit var startUseCase: StartUseCase

    /**
     * Injection runs in the constructor, so both fields are set before any click.
     */
    init {
        ReferenceApplication.getInstance().injector.inject(this)
    }

    override fun onClick(view: View) {
        region.isAppRegion = true
        repository.saveRegion(region)
        startUseCase.regionPresent = true
        ReferenceApplication.getInstance().router.exit()
    }
}
