/*
 * Shows a feedback form whose fields are built from data loaded by FeedbackViewModel, validates
 * what the user typed and posts it for the form id passed in the arguments. onCreate injects
 * dependencies and reads the form id. onActivityCreated then starts loading and observes the view
 * model's error, loading, fields and message streams to drive the UI. Sending can start from the
 * send button or the menu action, and both go through sendForm, which fills feedbackMap before
 * posting. A success message opens a dialog whose OK button leaves the screen through the router,
 * and the inputs are cleared.
 */
package com.melranor.screens.feedback

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.annimon.stream.Stream
import com.google.android.material.textfield.TextInputLayout
import com.melranor.ReferenceApplication
import com.melranor.configModel.ConfigProvider
import com.melranor.configModel.modelItems.AppInfo
import com.melranor7589.app.R
import com.melranor.screens.InjectAbstractFragment
import com.melranor.screens.account.FieldUtils
import com.melranor.screens.feedback.components.FeedbackViewModel
import com.melranor.utils.Logger
import com.melranor.utils.ToastProvider
import com.melranor.utils.text.KeyboardUtils
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_feedback.*
import ru.terrakok.cicerone.Router

/**
 * Фрагмент формы обратной связи
 */

class FeedBackFragment : InjectAbstractFragment() {
    private var formId: String? = null
    private lateinit var appInfo: AppInfo
    /**
     * Input layouts handed to FieldUtils.createFieldForm; sendForm validates them and clearFields
     * empties them.
     */
    private val feedbackLayoutForms = ArrayList<TextInputLayout>()
    private val feedbackMap = HashMap<String, String>()
    @Inject
    lateinit var configProvider: ConfigProvider

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    private lateinit var viewModel: FeedbackViewModel

    private lateinit var router: Router

    override fun getLayoutRes(): Int = R.layout.fragment_feedback

    override fun getTitle(): String = getString(R.string.feedback_form)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is not called and the send action does not appear.
        setHasOptionsMenu(true)
        // Injection must run before configProvider is read two lines below.
        ReferenceApplication.getInstance().injector.inject(this)
        router = ReferenceApplication.getInstance().router
        appInfo = configProvider.config.settings.appInfo
        // Null when the fragment was created without arguments or with a null id.
        formId = arguments?.getString(ARG_ID)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel=ViewModelProviders.of(this,viewModelFactory).get(FeedbackViewModel::class.java)
        viewModel.init(formId,REQ_INIT)
        sendButton.setOnClickListener { sendForm() }
        viewModel.error.observe(viewLifecycleOwner, Observer { Logger.showThrowable(it,context,this) })
        viewModel.loadingStatus.observe(viewLifecycleOwner, Observer{
            // A null value counts as not loading, so the form stays visible.
            if (it==null||!it){
                progressBar.visibility = View.GONE
                scrollView.visibility = View.VISIBLE
            }else{
                progressBar.visibility = View.VISIBLE
                scrollView.visibility = View.GONE
            }
        })
        viewModel.fields.observe(viewLifecycleOwner, Observer {
            if (it!=null)
                FieldUtils.createFieldForm(fieldsLayout, it, feedbackLayoutForms, context, appInfo.showPhoneMask)
        })
        viewModel.message.observe(viewLifecycleOwner, Observer {
            // Only an explicit true means the form was accepted; null or false are ignored.
            if (it!=null&&it) {
                AlertDialog.Builder(context!!)
                        .setMessage(R.string.feedback_accepted)
                        .setPositiveButton(R.string.ok) { _, _ -> router.exit() }
                        .show()
                clearFields()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When a screen started with REQ_INIT or REQ_POST returns RESULT_OK, the matching request
        // is repeated; for REQ_POST, feedbackMap still holds the values gathered by the last
        // sendForm.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            REQ_INIT -> viewModel.init(formId,REQ_INIT)
            REQ_POST -> viewModel.postForm(formId,feedbackMap,REQ_POST)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater?.inflate(R.menu.menu_send, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item == null) return false
        return when (item.itemId) {
            R.id.action_send -> {
                sendForm()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }

    }

    private fun sendForm() {
        // Emptied first so only entries gathered by this validation pass are posted.
        feedbackMap.clear()
        // On failed validation nothing is posted and only a toast is shown.
        if (!FieldUtils.checkFieldsInput(feedbackMap, feedbackLayoutForms, scrollView)) {
            ToastProvider.showReleaseToast(context, getString(R.string.check_input_data))
            return
        }
        KeyboardUtils.hideKeyboard(activity)
        viewModel.postForm(formId,feedbackMap,REQ_POST)
    }

    internal fun clearFields() {
        Stream.of<TextInputLayout>(feedbackLayoutForms).forEach { inputForm ->
            if (inputForm.editText != null)
                inputForm.editText!!.setText("")
        }
    }


    companion object {
        private const val ARG_ID = "form id"
        private const val REQ_INIT = 230
        private const val REQ_POST = 231

        /**
         * Pairs with newInstance: newInstance(fragmentBundle(id)) yields a fragment whose formId
         * is id.
         */
        fun fragmentBundle(id: String?): Bundle {
            val args = Bundle()
            args.putString(ARG_ID, id)
            return args
        }

        fun newInstance(args: Bundle?): FeedBackFragment {
            val fragment = FeedBackFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
