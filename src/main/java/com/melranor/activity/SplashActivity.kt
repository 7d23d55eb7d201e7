/*
 * Runs before MainActivity and shows a greeting once the view model reports a profile name.
 */
package com.melranor.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.melranor.ReferenceApplication
import com.melranor.activity.components.SplashActivityViewModel
import com.melranor.configModel.ConfigProvider
import com.melranor.utils.InternetThrowable
import com.melranor.utils.ToastProvider
import com.melranor.utils.ValuesUtils
import com.melranor7589.app.R
import kotlinx.android.synthetic.main.activity_splash.*
import javax.inject.Inject

/**
 * Runs the start chain of SplashActivityViewModel, then opens the main screen with this intent's
 * push extras and deep link. Without a connection the no-connection screen is shown, and its
 * reload repeats the step that failed.
 */
class SplashActivity : AppCompatActivity() {

    @Inject
    lateinit var configProvider: ConfigProvider
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    private lateinit var viewModel: SplashActivityViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ReferenceApplication.getInstance().injector.inject(this)
        setContentView(R.layout.activity_splash)
        supportActionBar?.hide()

        viewModel = ViewModelProviders.of(this, viewModelFactory)[SplashActivityViewModel::class.java]
        // A null or empty name clears the greeting text.
        viewModel.profileName.observe(this, Observer { name ->
            greetingTextView.text = if (name.isNullOrEmpty()) null else getString(R.string.greeting, name)
        })
        viewModel.error.observe(this, Observer { error ->
            when (error) {
                null -> Unit
                is InternetThrowable -> startActivityForResult(ValuesUtils.networkIntent(this), error.code)
                else -> ToastProvider.showReleaseToast(this, error.message ?: error.toString())
            }
        })
        viewModel.showMainActivity.observe(this, Observer { if (it == true) openMainActivity() })
        // Started only on a fresh launch; the view model kept across recreation is not started
        // again.
        if (savedInstanceState == null) viewModel.init(getString(R.string.push_topic))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than OK, for example leaving the no-connection screen with back, ends
        // the app start by finishing.
        if (resultCode != Activity.RESULT_OK) {
            finish()
            return
        }
        when (requestCode) {
            // REQ_REG repeats registration and REQ_START repeats the start call.
            viewModel.REQ_REG -> viewModel.registerApp()
            viewModel.REQ_START -> viewModel.appStart()
        }
    }

    private fun openMainActivity() {
        startActivity(Intent(this, MainActivity::class.java).apply {
            // Extras and data of the launching intent are copied so that MainActivity gets the
            // push action and the deep link.
            intent.extras?.let { putExtras(it) }
            data = intent.data
        })
        // Finished so that back from the main screen does not return here.
        finish()
    }
}
