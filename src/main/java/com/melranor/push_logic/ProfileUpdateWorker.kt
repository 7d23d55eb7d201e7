package com.melranor.push_logic

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.melranor.ReferenceApplication
import com.melranor.cabinet_api.CabinetApiClient
import com.melranor.screens.account.components.AccountRepository
import com.melranor.utils.Logger
import javax.inject.Inject

/**
 * Refreshes the stored cabinet profile (bonus card, discount) of a signed-in user; started by the
 * updateProfileData push.
 */
class ProfileUpdateWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    @Inject
    lateinit var accountRepository: AccountRepository

    override fun doWork(): Result {
        if (!CabinetApiClient.getInstance().isAuthorized) return Result.success()
        ReferenceApplication.getInstance().injector.inject(this)
        return try {
            val response = accountRepository.profileInfo.blockingGet()
            if (response?.hasError() == false) accountRepository.insertCabinetProfile(response.data)
            Result.success()
        } catch (e: RuntimeException) {
            Logger.e(TAG, e.message, e)
            Result.retry()
        }
    }

    companion object {
        private const val TAG = "ProfileUpdateWorker"
    }
}
