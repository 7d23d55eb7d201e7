/*
 * Shows a password-recovery form whose fields come from a view model, checks the input, and sends
 * the values with a push token and region id. onCreate takes the router, injects fields and reads
 * app settings. onActivityCreated then starts loading with REQ_INIT and observes loading, field,
 * message and error data. On an InternetThrowable the error's code becomes the request code of the
 * intent from ValuesUtils.networkIntent. When that returns RESULT_OK, onActivityResult repeats
 * init for REQ_INIT or recoverPassword for REQ_RECOVER. The params map is shared by the click
 * handler, prepareParamsToSend and that retry.
 */
package com.melranor.screens.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.OnClick;

import com.annimon.stream.Stream;
import com.google.android.material.textfield.TextInputLayout;
import com.melranor.ReferenceApplication;
import com.melranor.cabinet_api.models.response.MessageResponseData;
import com.melranor.cabinet_api.models.response.SignUpField;
import com.melranor.configModel.ConfigProvider;
import com.melranor.configModel.modelItems.AppInfo;
import com.melranor.screens.CiceroneScreens;
import com.melranor.screens.InjectAbstractFragment;
import com.melranor.screens.account.components.PasswordRecoveryViewModel;
import com.melranor.utils.InternetThrowable;
import com.melranor.utils.ValuesUtils;
import com.melranor.utils.text.CheckOutUtils;
import com.melranor.utils.text.KeyboardUtils;
import com.melranor7589.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import ru.terrakok.cicerone.Router;

public class PasswordRecoveryFragment extends InjectAbstractFragment {

    /**
     * These codes go to the view model with each request, and onActivityResult switches on them to
     * pick which request to repeat.
     */
    private static final int REQ_INIT = 340;
    private static final int REQ_RECOVER = 341;
    /**
     * Argument key; a true value hides the bottom navigation, and a missing key or missing
     * arguments leave it false.
     */
    private static final String ARG_IS_ON_START = "is on start";
    @Inject
    ViewModelProvider.Factory viewModelFactory;
    @Inject
    ConfigProvider configProvider;

    @BindView(R.id.progress_view)
    View progressView;

    @BindView(R.id.send_button)
    Button sendButton;

    @BindView(R.id.recovery_fields_layout)
    LinearLayout recoveryFieldsLayout;
    @BindView(R.id.recovery_scroll_view)
    ScrollView scrollView;

    private PasswordRecoveryViewModel viewModel;
    private AppInfo appInfo;
    private Router router;
    private boolean isOnStart;

    /**
     * Replaced wholesale each time the view model delivers a field list.
     */
    private final List<SignUpField> recoveryFields = new ArrayList<>();
    /**
     * Each entry's tag is read back as a SignUpField in setErrorToField, so rows placed here must
     * carry that tag.
     */
    private final List<TextInputLayout> inputLayouts = new ArrayList<>();
    /**
     * Kept between attempts so a retry after a network error resends the same values, including
     * pushToken and regionId.
     */
    private final Map<String, String> params = new HashMap<>();

    /**
     * Pair with newInstance: fragmentBundle(true) followed by newInstance(bundle) gives a fragment
     * whose hideBottomNavigationView returns true.
     */
    public static Bundle fragmentBundle(boolean isOnStart) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(ARG_IS_ON_START, isOnStart);
        return bundle;
    }

    public static PasswordRecoveryFragment newInstance(Bundle bundle) {
        PasswordRecoveryFragment passwordRecoveryFragment = new PasswordRecoveryFragment();
        passwordRecoveryFragment.setArguments(bundle);
        return passwordRecoveryFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before appInfo is read, because configProvider is an injected field
        // and is still null until inject fills it.
        router = ReferenceApplication.getInstance().getRouter();
        ReferenceApplication.getInstance().getInjector().inject(this);
        appInfo = configProvider.getConfig().getSettings().getAppInfo();
        Bundle bundle = getArguments();
        if (bundle != null) {
            isOnStart = bundle.getBoolean(ARG_IS_ON_START, false);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The view model is keyed to this fragment, and init runs each time this method runs, so
        // the fields are requested again whenever the view is rebuilt.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(PasswordRecoveryViewModel.class);
        viewModel.init(REQ_INIT);

        viewModel.getLoadingStatus().observe(getViewLifecycleOwner(), isLoading -> {
            // A null value counts as not loading and hides the progress view.
            if (isLoading != null && isLoading) {
                progressView.setVisibility(View.VISIBLE);
            } else {
                progressView.setVisibility(View.GONE);
            }
        });

        viewModel.getFields().observe(getViewLifecycleOwner(), data -> {
            // A null list is ignored, while an empty list still reaches createRecoveryForm, which
            // then returns to the login screen.
            if (data != null && data.getFields() != null) {
                recoveryFields.clear();
                recoveryFields.addAll(data.getFields());
                createRecoveryForm();
            }
        });

        viewModel.getMessage().observe(getViewLifecycleOwner(), messageResponseData -> {
            // Checked in order: a message shows a dialog whose OK closes the screen; otherwise an
            // error text shows a dialog that only closes itself; otherwise the per-field errors
            // are shown on the inputs.
            if (messageResponseData != null) {
                if (messageResponseData.getMessage() != null) {
                    showMessageDialog(messageResponseData.getMessage(), (dialog, which) -> {
                        dialog.cancel();
                        router.exit();
                    });
                } else if (messageResponseData.error != null) {
                    showMessageDialog(messageResponseData.error, (dialog, which) -> dialog.cancel());
                } else {
                    setErrorToField(messageResponseData.getErrors());
                }
            }
        });

        viewModel.getError().observe(getViewLifecycleOwner(), throwable -> {
            // Only InternetThrowable is handled here; any other throwable is ignored by this
            // observer.
            if (throwable != null && throwable instanceof InternetThrowable) {
                startActivityForResult(ValuesUtils.INSTANCE.networkIntent(getContext()),
                        ((InternetThrowable) throwable).getCode());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result does nothing, so the user stays on the form without a retry.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQ_INIT:
                    viewModel.init(REQ_INIT);
                    break;
                case REQ_RECOVER:
                    // Reuses the map filled before the failed attempt rather than reading the
                    // inputs again.
                    viewModel.recoverPassword(params, REQ_RECOVER);
                    break;
            }
        }
    }

    @OnClick(R.id.send_button)
    protected void recoveryClick() {
        // Nothing is sent unless the field check returns true; on false the user stays on the
        // form.
        if (FieldUtils.INSTANCE.checkSignUpFieldsInput(params, inputLayouts, scrollView)) {

            if (getActivity() != null) {
                KeyboardUtils.INSTANCE.hideKeyboard(getActivity());
            }

            // The token and region keys are added after the check and just before sending, so they
            // go with every request this click makes.
            prepareParamsToSend();
            viewModel.recoverPassword(params, REQ_RECOVER);
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.password_recovery);
    }

    @Override
    protected boolean hideBottomNavigationView() {
        // When the screen was opened with isOnStart true, the bottom navigation is hidden.
        return isOnStart;
    }

    private void createRecoveryForm() {
        // With no fields to fill, the user is sent back to the login screen instead of seeing an
        // empty form.
        if (recoveryFields.isEmpty()) {
            router.backTo(new CiceroneScreens.LoginScreen());
        } else {
            // inputLayouts is passed along with the container so that later lookups by field id
            // can find the rows.
            FieldUtils.INSTANCE.createSingUpFieldForm(recoveryFieldsLayout, recoveryFields, inputLayouts, getContext(),
                    appInfo.getShowPhoneMask(), null);
        }
    }

    private void prepareParamsToSend() {
        // Either value may be null and is stored as is, so the request may carry null pushToken or
        // regionId entries.
        String pushToken = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("pushToken", null);
        String regionId = ReferenceApplication.getInstance().getRegionId();
        params.put("pushToken", pushToken);
        params.put("regionId", regionId);
    }

    /**
     * For each error, only the first input whose tag's id equals the error's field id gets the
     * message and focus. Errors naming no shown field are dropped; with errors for "email" and "x"
     * where only an email row exists, just that row is marked.
     */
    private void setErrorToField(List<MessageResponseData.ResponseErrors> errors) {
        Stream.of(errors).forEach(responseErrors ->
                Stream.of(inputLayouts)
                        .filter(inputLayout -> ((SignUpField) inputLayout.getTag()).getId().equals(responseErrors.getFieldId()))
                        .findFirst()
                        .ifPresent(inputLayout -> CheckOutUtils.setErrorAndFocus(inputLayout, scrollView,
                                responseErrors.getErrorMessage())));
    }

    /**
     * The single positive button runs clickListener, which decides whether the dialog only closes
     * or the screen exits too.
     */
    private void showMessageDialog(String messageText, DialogInterface.OnClickListener clickListener) {
        new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle)
                .setMessage(messageText)
                .setPositiveButton(getString(R.string.ok), clickListener)
                .show();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_password_recovery;
    }
}
