/*
 * Checks whether an address carries an access token. It turns '#' into '?' so the fragment parses
 * as a query; without a token it returns false and the page loads. With a token it injects the
 * repository and signs in on the io scheduler. On the main thread a server error becomes a toast;
 * otherwise the access token is saved, the web screen is closed and the screen beneath is replaced
 * by the profile. true is returned before the request ends, so the redirect itself never loads.
 */
package com.melranor.utils.check_providers

import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.melranor.ReferenceApplication
import com.melranor.configModel.modelItems.SocialNetworkType
import com.melranor.screens.CiceroneScreens
import com.melranor.screens.account.components.AccountRepository
import com.melranor.utils.Logger
import com.melranor.utils.ToastProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.parcel.IgnoredOnParcel
import kotlinx.android.parcel.Parcelize
import javax.inject.Inject

/**
 * Catches the Instagram sign-in redirect, whose fragment carries access_token, and signs in to the
 * cabinet with that token; on success the web page and the login screen give way to the profile.
 */
@Parcelize
class InstagramCheckProvider : CheckProvider {

    /**
     * Parcelize cannot carry it, so it is left out of the parcel and injected inside check.
     */
    @IgnoredOnParcel
    @Inject
    lateinit var accountRepository: AccountRepository

    override fun check(url: String, activity: FragmentActivity): Boolean {
        // For example, "…#access_token=abc&x=1" becomes "…?access_token=abc&x=1", giving the token
        // "abc".
        val token = Uri.parse(url.replace('#', '?')).getQueryParameter("access_token")
        if (token.isNullOrEmpty()) return false
        val app = ReferenceApplication.getInstance()
        app.injector.inject(this)
        accountRepository
            .logInCabinet(token, SocialNetworkType.INSTAGRAM, null, app.pushToken, null, null)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response?.hasError() == true) {
                    ToastProvider.showReleaseToast(activity, response.errorString.orEmpty())
                } else {
                    accountRepository.setAccessToken(response?.data)
                    // exit closes the web screen first; replaceScreen then swaps the screen under
                    // it for the profile.
                    app.router.exit()
                    app.router.replaceScreen(CiceroneScreens.ProfileScreen())
                }
            }) { e ->
                Logger.e(TAG, e.message, e)
                ToastProvider.showReleaseToast(activity, e.message.orEmpty())
            }
        // Returned at once, whatever the sign-in later yields.
        return true
    }

    companion object {
        private const val TAG = "InstagramCheckProvider"
    }
}
