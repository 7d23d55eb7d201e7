package com.melranor.screens.account

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.melranor.GlideApp
import com.melranor.ReferenceApplication
import com.melranor.actions.Action
import com.melranor.actions.ActionType
import com.melranor.actions.ItemActionClickListener
import com.melranor.cabinet_api.models.response.CabinetProfileResponse
import com.melranor.screens.CiceroneScreens
import com.melranor.screens.InjectAbstractFragment
import com.melranor.screens.account.components.ProfileViewModel
import com.melranor.screens.account.components.RegistrationViewModel
import com.melranor7589.app.R
import kotlinx.android.synthetic.main.fragment_profile.*
import kotlinx.android.synthetic.main.holder_profile_field.view.*
import ru.terrakok.cicerone.Router
import java.io.File
import javax.inject.Inject
import kotlin.math.roundToInt

/**
 * The signed-in user's profile: name and photo, bonus, discount, barcode and the cabinet fields.
 * An editable field opens the field check screen; its value comes back through the activity's
 * RegistrationViewModel and is saved.
 */
class ProfileFragment : InjectAbstractFragment(), LogOutListener, SaveEditListener {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    private lateinit var viewModel: ProfileViewModel
    private lateinit var checkViewModel: RegistrationViewModel
    private lateinit var router: Router
    private var photoFile: File? = null

    override fun getLayoutRes() = R.layout.fragment_profile

    override fun getTitle(): String = getString(R.string.profile)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ReferenceApplication.getInstance().injector.inject(this)
        router = ReferenceApplication.getInstance().router
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProviders.of(this, viewModelFactory)[ProfileViewModel::class.java]
        checkViewModel = ViewModelProviders.of(requireActivity(), viewModelFactory)[RegistrationViewModel::class.java]
        val owner = viewLifecycleOwner
        viewModel.loadingStatus.observe(owner, Observer { progressBar.visibility = if (it == true) View.VISIBLE else View.GONE })
        viewModel.error.observe(owner, Observer { e -> showAccountError(e, viewModel.error) })
        viewModel.profile.observe(owner, Observer { it?.let { showProfile(it) } })
        viewModel.verifyField.observe(owner, Observer { field ->
            if (field != null) {
                viewModel.verifyField.value = null
                router.navigateTo(CiceroneScreens.VerificationScreen(VerificationFragment.fragmentBundle(field, false)))
            }
        })
        viewModel.loggedOut.observe(owner, Observer {
            if (it == true) router.replaceScreen(CiceroneScreens.LoginScreen())
        })
        checkViewModel.checkedField.observe(owner, Observer { if (it != null) onSave() })
        changePhotoButton.setOnClickListener {
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQ_PICK_PHOTO)
        }
        deletePhotoButton.setOnClickListener { viewModel.deleteImage(REQ_INIT) }
        logOutButton.setOnClickListener { logOut() }
        viewModel.loadProfile(REQ_INIT)
    }

    /** Saves the value entered on the field check screen. */
    override fun onSave() {
        val field = checkViewModel.checkedField.value ?: return
        checkViewModel.checkedField.value = null
        viewModel.saveField(field, REQ_INIT)
    }

    override fun logOut() {
        viewModel.logOut(REQ_LOG_OUT)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            REQ_INIT -> viewModel.loadProfile(REQ_INIT)
            REQ_LOG_OUT -> logOut()
            REQ_PICK_PHOTO -> data?.data?.let { uri ->
                val file = File(requireContext().cacheDir, "profile_photo.jpg")
                requireContext().contentResolver.openInputStream(uri)?.use { input ->
                    file.outputStream().use { input.copyTo(it) }
                }
                photoFile = file
                viewModel.uploadImage(file, REQ_UPLOAD)
            }
            REQ_UPLOAD -> photoFile?.let { viewModel.uploadImage(it, REQ_UPLOAD) }
        }
    }

    private fun showProfile(profile: CabinetProfileResponse) {
        val appInfo = viewModel.appInfo
        val fields = profile.cabinetFields
        nameTextView.text = profile.name
        val photo = profile.photo
        if (photo.isNullOrEmpty()) {
            avatarImageView.setImageResource(R.drawable.ic_profile_photo)
        } else {
            GlideApp.with(this).load(photo).circleCrop().into(avatarImageView)
        }
        deletePhotoButton.visibility = if (photo.isNullOrEmpty()) View.GONE else View.VISIBLE

        val bonus = profile.bonus
        bonusTextView.visibility = if (bonus != null && appInfo.showBonusBalanceOnCard) View.VISIBLE else View.GONE
        bonusTextView.text = getString(R.string.profile_bonus, bonus?.amount?.let { formatNumber(it) } ?: "")
        val discount = profile.discount?.value
        discountTextView.visibility = if (discount != null && appInfo.showPersonalDiscountOnCard) View.VISIBLE else View.GONE
        // The discount is a fraction (0.1 = 10 %), as the cart applies it.
        discountTextView.text = getString(R.string.profile_discount, ((discount ?: 0.0) * 100).roundToInt())
        val barcodeUrl = profile.barcodeUrl
        barcodeImageView.visibility = if (barcodeUrl.isNullOrEmpty() || !appInfo.showBonusCard) View.GONE else View.VISIBLE
        if (!barcodeUrl.isNullOrEmpty()) {
            GlideApp.with(this).load(barcodeUrl).into(barcodeImageView)
            barcodeImageView.setOnClickListener(ItemActionClickListener(Action(ActionType.openBarcode, barcodeUrl)))
        }

        fieldsLayout.removeAllViews()
        for (field in fields) {
            val row = LayoutInflater.from(context).inflate(R.layout.holder_profile_field, fieldsLayout, false)
            row.fieldTitleTextView.text = field.title
            // A select box shows the title of its chosen option.
            val value = field.options?.firstOrNull { it.id == field.value }?.value ?: field.value
            row.fieldValueTextView.text = if (value.isNullOrEmpty()) getString(R.string.empty_reg_field) else value
            when {
                field.editable -> row.setOnClickListener {
                    router.navigateTo(CiceroneScreens.FieldCheckScreen(FieldCheckFragment.fragmentBundle(field, false)))
                }
                field.action != null -> row.setOnClickListener(ItemActionClickListener(field.action))
            }
            fieldsLayout.addView(row)
        }
    }

    private fun formatNumber(value: Double) =
            if (value == Math.floor(value)) value.toLong().toString() else value.toString()

    companion object {
        private const val REQ_INIT = 350
        private const val REQ_LOG_OUT = 351
        private const val REQ_UPLOAD = 352
        private const val REQ_PICK_PHOTO = 353

        fun newInstance(args: Bundle?) = ProfileFragment().apply { arguments = args }
    }
}
