/*
 * When a view is clicked, opens the configured personal-info URL in the in-app web screen, titled
 * with the agree-conditions string.
 */
package com.melranor.utils.text

import android.view.View

import com.melranor.ReferenceApplication
import com.melranor.configModel.ConfigProvider
import com.melranor.screens.CiceroneScreens
import com.melranor.screens.web.WebStaticFragment
import com.melranor7589.app.R

import ru.terrakok.cicerone.Router

class ConditionsOnClickListener(
    private val configProvider: ConfigProvider,
    private val hideBottomNavigation: Boolean = false
) : View.OnClickListener {
    /**
     * Router is taken from the application singleton once, at construction.
     */
    private val router: Router = ReferenceApplication.getInstance().router

    override fun onClick(view: View) {
        // Read on every click, so config changes after construction are picked up.
        val urlAgree = configProvider.config.settings.appInfo.urlPersonalInfo


        // hideBottomNavigation is passed straight through from the constructor into the web screen
        // bundle.
        router.navigateTo(
            CiceroneScreens.WebScreen(
                WebStaticFragment.getBundleToUrl(
                    urlAgree, ReferenceApplication.getInstance().baseContext.getString(
                        R.string.agree_conditions_title
                    )
                    , false, hideBottomNavigation
                )
            )
        )
    }
}
