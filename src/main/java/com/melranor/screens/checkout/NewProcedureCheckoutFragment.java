/*
 * Runs the checkout screen. It passes stored delivery, payment and card choices to a
 * CheckoutViewModel, then redraws as the model's LiveData streams deliver cart totals, choice
 * lists, form fields, bonuses and order results. Tapping a choice card opens a single-choice list
 * dialog. The picked position comes back through onActivityResult and is forwarded both to the
 * model and to local display helpers. Form values live in two maps that go back to key-value
 * storage when the view is destroyed, a dialog opens or an order goes through. The checkout button
 * checks selections, fields and the bonus entry before the model creates the order, and the
 * resulting order leads either to a success screen for cash or to a payment web page.
 */
package com.melranor.screens.checkout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.Fade;

import butterknife.BindView;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.GeoDataClient;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBufferResponse;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.melranor.ReferenceApplication;
import com.melranor.api.serializable_items.Field;
import com.melranor.api.serializable_items.checkout.NewOrder;
import com.melranor.api.serializable_items.checkout.PaymentType;
import com.melranor.api.storage.KeyType;
import com.melranor.api.storage.KeyValueStorage;
import com.melranor.api.storage.KeyValueStorageImpl;
import com.melranor.cabinet_api.models.response.CabinetProfileResponse;
import com.melranor.cabinet_api.models.response.SignUpField;
import com.melranor.configModel.ConfigProvider;
import com.melranor.configModel.modelItems.AppInfo;
import com.melranor.custom_views.ListDialogFragment;
import com.melranor.screens.CiceroneScreens;
import com.melranor.screens.InjectAbstractFragment;
import com.melranor.screens.account.FieldUtils;
import com.melranor.screens.cart.item.CartInfo;
import com.melranor.screens.catalog.adapter.CatalogListAdapter;
import com.melranor.screens.catalog.item.BaseItem;
import com.melranor.screens.catalog.item.BaseProduct;
import com.melranor.screens.catalog.item.Type;
import com.melranor.screens.checkout.components.CheckoutViewModel;
import com.melranor.screens.checkout.items.DialogData;
import com.melranor.screens.checkout.items.OrderData;
import com.melranor.screens.points.AddressPointsFragment;
import com.melranor.screens.region.SearchRegionFragment;
import com.melranor.screens.web.WebStaticFragment;
import com.melranor.utils.Logger;
import com.melranor.utils.RequestCodes;
import com.melranor.utils.check_providers.PayCheckProvider;
import com.melranor.utils.text.CheckOutUtils;
import com.melranor.utils.text.ConditionsOnClickListener;
import com.melranor.utils.text.CurrencyUtil;
import com.melranor.utils.text.KeyboardUtils;
import com.melranor.utils.text.SpannableUtils;
import com.melranor7589.app.R;

import io.reactivex.Completable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import ru.terrakok.cicerone.Router;

/**
 * Listens to global layouts so it can hide the agreement text when the root view shrinks, and is
 * the TextWatcher for the bonus amount field.
 */
public class NewProcedureCheckoutFragment extends InjectAbstractFragment implements ViewTreeObserver.OnGlobalLayoutListener, TextWatcher {
        private static final String TAG = "NewProcedureCheckoutFragment";
        private static final String DIALOG_BASE = "BaseDialog";
        /**
         * Request codes passed to the view model and matched again in onActivityResult. A
         * RESULT_OK for each code repeats one step: REQ_INIT reruns init, REQ_METHOD reloads the
         * method list, REQ_ORDER resubmits the order and REQ_PROMO reapplies the typed promo code.
         */
        private static final int REQ_INIT = 300;
        private static final int REQ_METHOD = 301;
        private static final int REQ_ORDER = 302;
        private static final int REQ_PROMO = 303;
        /**
         * Values of the static order fields. They are replaced from storage key deliveryInfo
         * before the form is built, filled from the layouts in saveFields, and written back under
         * the same key.
         */
        private final Map<String, String> orderInfoMap = new HashMap<>();
        /**
         * Layouts FieldUtils builds for the static fields. Their tags are read as Field objects by
         * setErrors.
         */
        private final List<TextInputLayout> staticFieldsLayouts = new ArrayList<>();
        /**
         * Values of the delivery-method fields, persisted under deliveryFields. makeNewOrder moves
         * the entry keyed by the region place id over to addressId before submitting.
         */
        private final Map<String, String> deliveryInfo = new HashMap<>();
        /**
         * Layouts for the delivery-method fields. PlaceComplete and setErrors read their tags as
         * Field objects.
         */
        private final List<TextInputLayout> methodFieldsLayouts = new ArrayList<>();
        @Inject
        ConfigProvider configProvider;
        @Inject
        ViewModelProvider.Factory viewModelFactory;
        @BindView(R.id.items_scroll)
        RecyclerView recyclerView;
        private CatalogListAdapter catalogAdapter;
        private GeoDataClient geoDataClient;
        /**
         * Original key listener of the bonus input, kept so setBonusEditText can restore typing
         * after making the field read-only.
         */
        private KeyListener keyListener;
        @BindView(R.id.checkout_button)
        Button checkoutButton;
        @BindView(R.id.items_tv_1)
        TextView itemsCountTextView;
        @BindView(R.id.items_tv_4)
        TextView interSumTextView;
        @BindView(R.id.items_tv_6)
        TextView delivSumTextView;
        @BindView(R.id.items_tv_8)
        TextView bonusSumTextView;
        @BindView(R.id.items_tv_10)
        TextView totalSumTextView;
        @BindView(R.id.static_fields_linear_layout)
        LinearLayout staticFieldsLayout;
        @BindView(R.id.methods_fields_linear_layout)
        LinearLayout methodFieldsLayout;
        @BindView(R.id.delivery_card)
        View deliveryCard;
        @BindView(R.id.delivery_text_view)
        TextView deliveryTextView;
        @BindView(R.id.delivery_hint_text_view)
        TextView deliveryHintTextView;
        @BindView(R.id.progress_view)
        ProgressBar progressView;
        @BindView(R.id.city_text_view)
        TextView cityTextView;
        @BindView(R.id.payment_card)
        View paymentCard;
        @BindView(R.id.payment_text_view)
        TextView paymentTextView;
        @BindView(R.id.payment_hint_text_view)
        TextView paymentHintTextView;
        @BindView(R.id.card_card)
        View cardCard;
        @BindView(R.id.card_text_view)
        TextView cardTextView;
        @BindView(R.id.card_hint_text_view)
        TextView cardHintTextView;
        @BindView(R.id.code_text_input_layout)
        TextInputLayout codeTextInputLayout;
        @BindView(R.id.bonus_toggle)
        Switch bonusSwitch;
        @BindView(R.id.bonus_tv_2)
        TextInputLayout bonusTextInputLayout;
        @BindView(R.id.agree_text_view)
        TextView agreeTextView;
        @BindView(R.id.big_view)
        View view;
        @BindView(R.id.region_card)
        View regionCard;
        @BindView(R.id.bonus_card)
        View bonusCard;
        @BindView(R.id.scrollView2)
        ScrollView scrollView;
        @BindView(R.id.textInputLayout)
        TextInputLayout promoTextInputLayout;
        @BindView(R.id.items_tv_12)
        TextView promoSumTextView;
        @BindView(R.id.items_tv_7)
        TextView bonusTitleTextView;
        @BindView(R.id.items_tv_11)
        TextView promoTitleTextView;
        @BindView(R.id.applyButton)
        MaterialButton applyButton;
        private CheckoutViewModel viewModel;
        /**
         * True when the cart reports a positive price with promo. It decides whether the apply
         * button removes the promo or applies the typed code.
         */
        private boolean isPromoApplied;
        private DialogData deliveryMethodDialogData;
        private DialogData regionDialogData;
        private DialogData paymentDialogData;
        private DialogData cardDialogData;
        private AppInfo appInfo;
        /**
         * Null until the model reports a delivery price. Totals treat null as 0, and the delivery
         * line then shows the no-price text.
         */
        private Double deliverySum;
        /**
         * Last three-character entry of the card code field. It is set only when the length is
         * exactly 3 and is sent with the order.
         */
        private String code;
        private PaymentType paymentType;
        /**
         * bonusSum is subtracted from the shown total, interSum is the cart total, and promoSum is
         * the discount, interSum minus the cart's price with promo.
         */
        private double bonusSum, interSum, promoSum;
        private ViewTreeObserver viewTreeObserver;
        private CabinetProfileResponse.Bonus bonus;
        private Router router;
        private KeyValueStorage keyValueStorage;
        private AutocompletePrediction locationPrediction;
        /**
         * Address id from the view model. makeNewOrder uses it as the key for the moved address
         * value.
         */
        private String addressId;

        /**
         * Creates the screen with a fade enter transition.
         */
        public static NewProcedureCheckoutFragment newInstance(){
            NewProcedureCheckoutFragment fragment = new NewProcedureCheckoutFragment();
            fragment.setEnterTransition(new Fade());
            return fragment;
        }

    @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            router = ReferenceApplication.getInstance().getRouter();
            // Injection has to finish before configProvider is read on the next line, or the
            // config lookup would hit a null field.
            ReferenceApplication.getInstance().getInjector().inject(this);
            appInfo = configProvider.getConfig().getSettings().getAppInfo();
            keyValueStorage = KeyValueStorageImpl.getInstance(getContext());
        }


        @Override
        public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            setAgreeText();
            checkoutButton.setOnClickListener(new CheckOutListener());
            // Registered here and removed in onDestroyView, so each created view gets its own
            // height check.
            viewTreeObserver = view.getViewTreeObserver();
            if (viewTreeObserver.isAlive())
                viewTreeObserver.addOnGlobalLayoutListener(this);
            // Saved before setBonusEditText can null the listener, since that listener is what
            // restores typing later.
            keyListener = bonusTextInputLayout.getEditText().getKeyListener();
            // Horizontal list of the cart products. updateOrderItems fills it whenever the cart
            // items change.
            catalogAdapter = new CatalogListAdapter(configProvider, null);
            LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(catalogAdapter);
            geoDataClient = Places.getGeoDataClient(getActivity());

            promoTextInputLayout.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The apply button is usable only when the promo field holds at least one
                    // character; null or empty text disables it.
                    applyButton.setEnabled(! (s == null || s.length() == 0));
                }
            });

            // The same button either drops the applied promo or applies the typed code.
            // isPromoApplied is refreshed from the cart info on every update.
            applyButton.setOnClickListener(v -> {
                if (isPromoApplied)
                    viewModel.removePromoPrice();
                else
                    viewModel.applyPromo(promoTextInputLayout.getEditText().getEditableText().toString());
            });
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // The view model only exists from here on. updateScreen, saveFields and the button
            // lambdas all rely on it, so they must not run before this point.
            viewModel = ViewModelProviders.of(this, viewModelFactory).get(CheckoutViewModel.class);
            // Three region modes. With region info disabled the card is hidden. With place lookup,
            // a tap opens the region search screen and the cached places are resolved at once.
            // Otherwise the card is shown and gets its list dialog when the region data arrives.
            if (!appInfo.getRegionInfo().isEnabled())
                regionCard.setVisibility(View.GONE);
            else if (appInfo.getLocateRegionByPlaces()) {
                setRegionPlaces();
                regionCard.setVisibility(View.VISIBLE);
                // Runs after the view model exists, because it may call updateMethodList directly.
                updateScreen();
            } else
                regionCard.setVisibility(View.VISIBLE);

            // Starts loading with the request codes used for retries, the stored delivery, payment
            // and card choices, the no-price text, the place client and the region title, which is
            // optional.
            viewModel.init(REQ_INIT,
                    REQ_METHOD,
                    REQ_PROMO,
                    keyValueStorage.get(KeyType.deliveryId),
                    keyValueStorage.get(KeyType.payment_id),
                    keyValueStorage.get(KeyType.card),
                    getString(R.string.no_delivery_price),
                    geoDataClient,
                    getRegionTitle());

            // Logger gets the first chance to show a connectivity problem. Only when it does not
            // handle the error, and the error is non-null, does a generic alert appear.
            viewModel.getError().observe(getViewLifecycleOwner(), throwable -> {
                if (!Logger.Companion.showInternetThrowable(throwable, getContext(), this) && throwable != null)
                    showAlert(throwable.getMessage(), getString(R.string.error));
            });
            viewModel.getLoadingStatus().observe(getViewLifecycleOwner(), this::showProgress);
            viewModel.getBonus().observe(getViewLifecycleOwner(), bonus -> {
                this.bonus = bonus;
                processBonuses();
            });
            viewModel.getCartInfo().observe(getViewLifecycleOwner(), cartInfo -> {
                if (cartInfo != null)
                    updateOrderInfo(cartInfo);
            });
            viewModel.getCartItems().observe(getViewLifecycleOwner(), baseProducts -> {
                if (baseProducts != null)
                    updateOrderItems(baseProducts);
            });
            viewModel.getRegionData().observe(getViewLifecycleOwner(), this::setRegionDialog);
            viewModel.getMethodData().observe(getViewLifecycleOwner(), this::setDeliveryMethodDialog);
            viewModel.getPaymentData().observe(getViewLifecycleOwner(), this::setPaymentDialog);
            viewModel.getCardData().observe(getViewLifecycleOwner(), this::setCardDialog);
            viewModel.getStaticFields().observe(getViewLifecycleOwner(), this::processStaticFields);
            viewModel.getMethodFields().observe(getViewLifecycleOwner(), this::processMethodFields);
            // A response with an error list marks the matching fields in both forms. A response
            // without errors is treated as a created order.
            viewModel.getNewOrder().observe(getViewLifecycleOwner(), response -> {
                if (response != null && response.getErrors() != null) {
                    setErrors(response.getErrors(), staticFieldsLayouts);
                    setErrors(response.getErrors(), methodFieldsLayouts);
                }
                else if (response != null)
                    processNewOrder(response.order);
            });
            viewModel.getDeliverySum().observe(getViewLifecycleOwner(), sum -> {
                deliverySum = sum;
                updateSum();
            });
            // Cash orders get the checkout label; any other payment type, including null, gets the
            // pay label.
            viewModel.getPaymentTypeLD().observe(getViewLifecycleOwner(), type -> {
                paymentType = type;
                if (paymentType == PaymentType.CASH)
                    checkoutButton.setText(getString(R.string.checkout_order));
                else
                   checkoutButton.setText(getString(R.string.pay));
            });
            // Predictions from the model are resolved as the region, not the delivery address.
            viewModel.getPlacePrediction().observe(getViewLifecycleOwner(), prediction -> {
                if (prediction == null) return;
                getPlaceById(prediction, false);
            });
            viewModel.getShowRegionError().observe(getViewLifecycleOwner(), aBoolean -> {
                if (aBoolean != null && aBoolean)
                    showAlert(getString(R.string.region_error), getString(R.string.error));
            });
            viewModel.getShowPromoSuccess().observe(getViewLifecycleOwner(), aBoolean -> { if (aBoolean != null && aBoolean) {
                showAlert(getString(R.string.promo_success), null);
                KeyboardUtils.INSTANCE.hideKeyboard(getActivity());
            }});

            viewModel.getAddressId().observe(getViewLifecycleOwner(), s -> addressId = s);
        }

        @Override
        public void onResume() {
            super.onResume();
            // Hidden on resume so a keyboard left open by an earlier screen does not cover the
            // form.
            KeyboardUtils.INSTANCE.hideKeyboard(getActivity());
        }

        @Override
        public void onDestroyView() {
            // Saved before super.onDestroyView while the field layouts still hold their text, so
            // reopening the screen refills the forms and choices.
            saveFields();
            if (viewTreeObserver != null && viewTreeObserver.isAlive())
                viewTreeObserver.removeOnGlobalLayoutListener(this);
            KeyboardUtils.INSTANCE.hideKeyboard(getActivity());
            super.onDestroyView();
        }


        /**
         * The DIALOG_CODE_* codes come from CardDialogClickListener as target-fragment request
         * codes. The REQ_* codes are the ones handed to the view model. Results other than
         * RESULT_OK are ignored, except the place-autocomplete error, which is only logged.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // For each dialog result the model learns the position first, then the local helper
            // redraws the card from the same position. getListPosition falls back to 0 when the
            // intent or extra is missing.
            super.onActivityResult(requestCode, resultCode, data);
            if (resultCode == Activity.RESULT_OK) {
                switch (requestCode) {
                    case RequestCodes.DIALOG_CODE_REGIONS:
                        viewModel.onRegionSelected(getListPosition(data), REQ_METHOD);
                        onRegionSelected(getListPosition(data));
                        break;
                    case RequestCodes.DIALOG_CODE_DELIVERY_METHODS:
                        viewModel.onDeliveryMethodsSelected(getListPosition(data));
                        onDeliveryMethodsSelected(getListPosition(data));
                        break;
                    case RequestCodes.DIALOG_CODE_PAYMENT_TYPE:
                        viewModel.onPaymentTypesSelected(getListPosition(data));
                        onPaymentTypesSelected(getListPosition(data));
                        break;
                    case RequestCodes.DIALOG_CODE_SAVED_CARDS:
                        viewModel.onCardSelected(getListPosition(data));
                        onCardSelected(getListPosition(data));
                        break;
                    case REQ_INIT:
                        viewModel.init(REQ_INIT,
                                REQ_METHOD,
                                REQ_PROMO,
                                keyValueStorage.get(KeyType.deliveryId),
                                keyValueStorage.get(KeyType.payment_id),
                                keyValueStorage.get(KeyType.card),
                                getString(R.string.no_delivery_price),
                                geoDataClient,
                                getRegionTitle());
                        break;
                    case REQ_METHOD:
                        viewModel.updateMethodList(REQ_METHOD);
                        break;
                    case REQ_ORDER:
                        makeNewOrder(getBonusValue());
                        break;
                    case REQ_PROMO:
                        viewModel.applyPromo(promoTextInputLayout.getEditText().getEditableText().toString());
                        break;
                    default:
                        break;
                }
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Status status = PlaceAutocomplete.getStatus(getContext(), data);
                Logger.Companion.e(TAG, status.getStatusMessage());
            }
        }

        @Override
        public String getTitle() {
            return getString(R.string.new_order_title);
        }

        /**
         * Reads the "position" extra. A null intent or a missing extra both give 0, which selects
         * the first list entry.
         */
        private int getListPosition(Intent data) {
            return data != null ? data.getIntExtra("position", 0) : 0;
        }

        /**
         * The region shows the cached place name, or its stored prediction is resolved. If the
         * address place is known the method list reloads now. Otherwise the address prediction is
         * resolved, and PlaceComplete reloads the list when it finishes.
         */
        private void updateScreen() {
            Logger.Companion.d("", "");
            Place place = CheckoutData.INSTANCE.getRegionData().getPlace();
            if (place != null)
                cityTextView.setText(place.getName());
            else {
                getPlaceById(CheckoutData.INSTANCE.getRegionData().getAutoComplete(), false);
            }
            if (CheckoutData.INSTANCE.getAddressData().getPlace() != null)
                viewModel.updateMethodList(REQ_METHOD);
            else {
                getPlaceById(CheckoutData.INSTANCE.getAddressData().getAutoComplete(), true);
            }
        }

        /**
         * The city text changes only when the position maps to an item; otherwise the previous
         * text stays.
         */
        private void onRegionSelected(int position) {
            regionDialogData.setPosition(position);
            if (regionDialogData.hasItem()) {
                cityTextView.setText(regionDialogData.getTitle());
            }
        }

        /**
         * With no item the card goes back to its prompt texts. The sum is recomputed either way,
         * because updateSum writes the delivery line only while a method is selected.
         */
        private void onDeliveryMethodsSelected(int position) {
            deliveryMethodDialogData.setPosition(position);
            if (deliveryMethodDialogData.hasItem()) {
                deliveryTextView.setText(deliveryMethodDialogData.getTitle());
                deliveryHintTextView.setText(getString(R.string.change_delivery_type));
            } else {
                deliveryTextView.setText(R.string.delivery_type);
                deliveryHintTextView.setText(getString(R.string.delivery_input_hint));
            }
            updateSum();
        }

        /**
         * Only a valid selection changes the texts. Without an item the card keeps what it showed
         * before.
         */
        private void onPaymentTypesSelected(int position) {
            paymentDialogData.setPosition(position);
            if (paymentDialogData.hasItem()) {
                paymentTextView.setText(paymentDialogData.getTitle());
                paymentHintTextView.setText(getString(R.string.change_payment_type));
            }
        }

        /**
         * A valid card selection shows the card and the code field. An invalid position changes
         * nothing.
         */
        private void onCardSelected(int position) {
            cardDialogData.setPosition(position);
            if (cardDialogData.hasItem()) {
                cardCard.setVisibility(View.VISIBLE);
                cardTextView.setText(cardDialogData.getTitle());
                cardHintTextView.setText(getString(R.string.change_card));
                setCodeForm();
            }
        }

        /**
         * The region card navigates to the search screen instead of opening a list dialog.
         * setRegionDialog replaces this listener if region data arrives later.
         */
        private void setRegionPlaces() {
            regionCard.setOnClickListener(view -> router.navigateTo(new CiceroneScreens.SearchRegionScreen(SearchRegionFragment.Companion.fragmentBundle(4, false, getString(R.string.choose_region), false))));
        }

        /**
         * Null data is ignored. Region data enables checkout and replaces the card's click
         * listener with a list dialog that reports under DIALOG_CODE_REGIONS.
         */
        private void setRegionDialog(DialogData data) {
            if (data == null) return;
            checkoutButton.setEnabled(true);
            this.regionDialogData = data;
            regionCard.setOnClickListener(new CardDialogClickListener(data, getString(R.string.choose_region), RequestCodes.DIALOG_CODE_REGIONS));
            onRegionSelected(data.getPosition());
        }

        private void setDeliveryMethodDialog(DialogData data) {
            // Stored even when null. The checkout click treats a null method list as nothing to
            // choose, and only a present list without a selection blocks the order.
            deliveryMethodDialogData = data;
            if (data == null) {
                deliveryCard.setVisibility(View.GONE);
            } else {
                checkoutButton.setEnabled(true);
                deliveryCard.setVisibility(View.VISIBLE);
                if (isClickable(data, deliveryHintTextView)) {
                    deliveryCard.setClickable(true);
                    deliveryCard.setOnClickListener(new CardDialogClickListener(data, getString(R.string.delivery_type), RequestCodes.DIALOG_CODE_DELIVERY_METHODS));
                } else {
                    deliveryCard.setOnClickListener(null);
                    deliveryCard.setClickable(false);
                }
                onDeliveryMethodsSelected(data.getPosition());
            }
            // Promo visibility is reapplied on every method update, null included.
            setPromoVisibility();
        }

        /**
         * A null list hides the card. paymentDialogData is assigned only for a non-null list.
         */
        private void setPaymentDialog(DialogData data) {
            if (data == null) {
                paymentCard.setVisibility(View.GONE);
            } else {
                paymentCard.setVisibility(View.VISIBLE);
                paymentDialogData = data;
                if (isClickable(data, paymentHintTextView)) {
                    paymentCard.setClickable(true);
                    paymentCard.setOnClickListener(new CardDialogClickListener(data, getString(R.string.payment_type), RequestCodes.DIALOG_CODE_PAYMENT_TYPE));
                } else {
                    paymentCard.setOnClickListener(null);
                    paymentCard.setClickable(false);
                }
                onPaymentTypesSelected(data.getPosition());
            }
        }


        /**
         * A list with one title shows the card with no hint and no click. Two or more titles make
         * it a dialog opener. The hint visibility is set here as a side effect.
         */
        private boolean isClickable(DialogData data, TextView hintTextView) {
            boolean visible = data.getTitles().length > 1;
            hintTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
            return visible;
        }

        /**
         * A null list hides both the card and the code field. Otherwise the card opens the
         * saved-cards dialog and the current position is applied.
         */
        private void setCardDialog(DialogData data) {
            if (data != null) {
                cardCard.setVisibility(View.VISIBLE);
                cardDialogData = data;
                cardCard.setOnClickListener(new CardDialogClickListener(data, getString(R.string.saved_cards), RequestCodes.DIALOG_CODE_SAVED_CARDS));
                setCodeForm();
                onCardSelected(data.getPosition());
            } else {
                cardCard.setVisibility(View.GONE);
                codeTextInputLayout.setVisibility(View.GONE);
            }
        }

        /**
         * Stored values replace the in-memory map before the form is built, so the new fields
         * start out filled. A null or empty list hides the section.
         */
        private void processStaticFields(List<Field> fields) {
            if (fields != null && ! fields.isEmpty()) {
                keyValueStorage.getMap(KeyType.deliveryInfo).ifPresent(map -> {
                    orderInfoMap.clear();
                    orderInfoMap.putAll(map);
                });
                FieldUtils.INSTANCE.createFieldForm(staticFieldsLayout, fields, staticFieldsLayouts,
                        getContext(), appInfo.getShowPhoneMask(), orderInfoMap, null, null);
                staticFieldsLayout.setVisibility(View.VISIBLE);
            } else
                staticFieldsLayout.setVisibility(View.GONE);

        }

        /**
         * Unlike the static form, old method views are removed first, because the method list can
         * change while the screen is open. The stored map replaces the in-memory values as above.
         */
        private void processMethodFields(List<Field> fields) {
            if (fields == null || fields.isEmpty()) {
                methodFieldsLayout.setVisibility(View.GONE);
                return;
            }
            keyValueStorage.getMap(KeyType.deliveryFields).ifPresent(map -> {
                deliveryInfo.clear();
                deliveryInfo.putAll(map);
            });
            methodFieldsLayout.removeAllViews();
            // The title of the first PLACE_ID field becomes the search screen title. Without such
            // a field the title is empty.
            Optional<Field> optional = Stream.of(fields).filter(field -> field.getType() == Field.Type.PLACE_ID).findFirst();
            String title = optional.isPresent() ? optional.get().getTitle() : "";
            // The two handlers passed to FieldUtils open the region search screen with that title
            // and the address points screen.
            FieldUtils.INSTANCE.createFieldForm(methodFieldsLayout, fields, methodFieldsLayouts,
                    getContext(),
                    appInfo.getShowPhoneMask(), deliveryInfo,
                    view -> router.navigateTo(new CiceroneScreens.SearchRegionScreen(SearchRegionFragment.Companion.fragmentBundle(2, true, title, false))),
                    view -> router.navigateTo(new CiceroneScreens.AddressScreen(AddressPointsFragment.Companion.fragmentBundle(true))));
            methodFieldsLayout.setVisibility(View.VISIBLE);
        }

        /**
         * Shows the code field and watches its text. For example, "12" sets an error and keeps the
         * previous code, while "123" clears the error and stores the code.
         */
        private void setCodeForm() {
            codeTextInputLayout.setVisibility(View.VISIBLE);
            if (codeTextInputLayout.getEditText() == null)
                return;
            codeTextInputLayout.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.toString().length() != 3)
                        CheckOutUtils.setErrorAndFocus(codeTextInputLayout, scrollView);
                    else {
                        CheckOutUtils.removeError(codeTextInputLayout);
                        code = s.toString();
                    }
                }
            });
        }


        /**
         * Copies the typed field text into both maps and persists them. The selected delivery and
         * payment ids are stored only when non-null, and the card title only when a card is
         * selected.
         */
        private void saveFields() {
            FieldUtils.INSTANCE.saveFieldsToMap(orderInfoMap, staticFieldsLayouts);
            FieldUtils.INSTANCE.saveFieldsToMap(deliveryInfo, methodFieldsLayouts);
            keyValueStorage.put(KeyType.deliveryInfo, orderInfoMap);
            keyValueStorage.put(KeyType.deliveryFields, deliveryInfo);
            String id = viewModel.getSelectedDeliveryId();
            if (id != null)
                keyValueStorage.put(KeyType.deliveryId, id);
            id = viewModel.getSelectedPaymentId();
            if (id != null)
                keyValueStorage.put(KeyType.payment_id, id);
            if (cardDialogData != null && cardDialogData.hasItem())
                keyValueStorage.put(KeyType.card, cardDialogData.getTitle().toString());
        }

        /**
         * Fields are saved first so the entered data stays stored. A cash order goes to the
         * success screen. Any other type opens the order's payment link in a web screen with a
         * PayCheckProvider built from the same order data. The model's new-order value is cleared
         * at the end.
         */
        public void processNewOrder(NewOrder order) {
            saveFields();
            if (paymentType == PaymentType.CASH)
                router.navigateTo(new CiceroneScreens.OrderSuccessScreen(OrderSuccessFragment.Companion.fragmentBundle(createOrderData(order.id, order.cost))));
            else {
                String link = order.getLink();
                router.navigateTo(new CiceroneScreens.WebScreen(WebStaticFragment.getBundleToPay(link, getString(R.string.payment_online), new PayCheckProvider(createOrderData(order.id, order.cost)))));
            }
            viewModel.clearNewOrder();
        }

        /**
         * No profile bonus, or an amount of zero or less, hides the whole bonus block. Otherwise
         * the switch flips between the fixed maximum and a free-entry hint, and the fixed maximum
         * is applied at once.
         */
        private void processBonuses() {
            if (bonus == null || bonus.amount <= 0) {
                bonusCard.setVisibility(View.GONE);
                bonusSumTextView.setVisibility(View.GONE);
                bonusTitleTextView.setVisibility(View.GONE);
                return;
            }
            bonusSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked)
                    setBonusText();
                else
                    setBonusHint();
            });
            setBonusText();
            bonusCard.setVisibility(View.VISIBLE);
            bonusTextInputLayout.getEditText().addTextChangedListener(this);
            bonusSumTextView.setVisibility(View.VISIBLE);
            bonusTitleTextView.setVisibility(View.VISIBLE);
        }

        /**
         * Clears and unlocks the bonus field. The emptied text reaches afterTextChanged, which
         * sets bonusSum to 0. The hint names the available amount, computed without touching
         * bonusSum.
         */
        private void setBonusHint() {
            StringBuilder builder = new StringBuilder()
                    .append(getString(R.string.bonuses_use_x_prefix))
                    .append(' ')
                    .append(getBonusString(false))
                    .append(' ')
                    .append(getString(R.string.bonuses_from_y_available_suffix));
            setBonusEditText(null);
            bonusTextInputLayout.setHint(builder.toString());
        }

        /**
         * Puts the largest usable bonus into a locked field, records it as bonusSum, shows it
         * negated and recomputes the total.
         */
        private void setBonusText() {
            setBonusEditText(getBonusString(true));
            bonusTextInputLayout.setHint(null);
            bonusSumTextView.setText(CurrencyUtil.INSTANCE.getFormattedSum(configProvider, -bonusSum, false, false));
            updateSum();
        }

        /**
         * Only with setValue true does the computed amount also become bonusSum.
         */
        private String getBonusString(boolean setValue) {
            int bonusInt = getBonusInt();
            if (setValue)
                bonusSum = bonusInt;
            return String.valueOf(bonusInt);
        }

    /**
     * With a proportion, the usable amount is the cart share capped by the balance and rounded
     * down. For example, interSum 1500 with proportion 0.3 and amount 1000 gives min(450, 1000),
     * so 450. Without a proportion the whole amount is cast to int.
     */
    private int getBonusInt() {
        return (int) (bonus.availableProportion != null ?
                Math.floor(Math.min(interSum * bonus.availableProportion, bonus.amount)) :
                bonus.amount);
    }

        /**
         * Non-null text locks the field by removing its key listener. Null restores the listener
         * saved in onViewCreated so the user can type again.
         */
        private void setBonusEditText(String text) {
            EditText editText = bonusTextInputLayout.getEditText();
            if (editText == null)
                return;
            editText.setText(text);
            if (text != null)
                editText.setKeyListener(null);
            else
                editText.setKeyListener(keyListener);
        }


        /**
         * Resolves a prediction to a Place asynchronously. isAddress true stores the result as the
         * delivery address, false as the region. A null prediction does nothing.
         */
        private void getPlaceById(AutocompletePrediction item, boolean isAddress) {
            // The result arrives later in PlaceComplete.
            if (item == null) return;
            final String placeId = item.getPlaceId();
            Task<PlaceBufferResponse> placeResponse = geoDataClient.getPlaceById(placeId);
            placeResponse.addOnCompleteListener(new PlaceComplete(isAddress));
            Logger.Companion.i(TAG, "Called getPlaceById to get Place details for " + placeId);
        }

        /**
         * Return values: 0 for empty input, -1 when over the limit, -2 when the text does not
         * parse. The click handler rejects any negative value. For example, interSum 1000,
         * proportion 0.2 and amount 500 give a limit of 200, so "250" returns -1, "abc" returns -2
         * and "150" returns 150. Without a proportion no limit is checked.
         */
        private double getBonusValue() {
            if (bonusTextInputLayout.getEditText().getText() == null || bonusTextInputLayout.getEditText().getText().length() == 0)
                return 0;
            try {
                double value = Double.parseDouble(bonusTextInputLayout.getEditText().getText().toString());
                if (bonus != null && bonus.availableProportion != null &&
                       value > Math.min(interSum * bonus.availableProportion, bonus.amount))  {
                    value = -1;
                }
                return value;
            } catch (NumberFormatException nfe) {
                return -2;
            }
        }

        /**
         * Updates the count, subtotal, promo state and totals from one cart snapshot, and hands
         * the promo code to the model.
         */
        private void updateOrderInfo(@NonNull CartInfo cartInfo) {
        String items = getResources().getQuantityString(R.plurals.shop_items_category_card,
                cartInfo.getCountCart(), cartInfo.getCountCart());
        itemsCountTextView.setText(items);
        interSum = cartInfo.getTotalPrice();
        interSumTextView.setText(CurrencyUtil.INSTANCE.getFormattedSum(configProvider, interSum, false, true));
        // The usable bonus is a share of this sum, and the profile may have come first.
        if (bonus != null && bonus.amount > 0 && bonusSwitch.isChecked()) setBonusText();
        String promo = cartInfo.getPromo();
        viewModel.setOrderPromo(promo);
        // A positive price with promo is how the cart signals an applied promo.
        isPromoApplied = cartInfo.getPriceWithPromo() > 0;
        FieldUtils.INSTANCE.updatePromo(promo, promoTextInputLayout, applyButton, isPromoApplied);
        if (cartInfo.getPriceWithPromo() > 0) {
            // For example, interSum 2000 and a price with promo of 1800 give promoSum 200, shown
            // as -200.
            promoSum = interSum - cartInfo.getPriceWithPromo();
            promoSumTextView.setText(CurrencyUtil.INSTANCE.getFormattedSum(configProvider, -promoSum, false, true));
            promoSumTextView.setVisibility(View.VISIBLE);
            promoTitleTextView.setVisibility(View.VISIBLE);
        } else {
            promoSumTextView.setVisibility(View.GONE);
            promoTitleTextView.setVisibility(View.GONE);
            promoSum = 0D;
        }
        // Recomputed last, so the total uses the new subtotal, bonus and promo.
        updateSum();
    }

        /**
         * The delivery line changes only while a method is selected. The shown total is interSum
         * plus delivery minus bonus and promo, but the model's price leaves the bonus out. For
         * example, 2000 + 300 with bonus 100 and promo 200 shows 2000, while the model gets 2100.
         */
        private void updateSum() {
            if (deliveryMethodDialogData != null && deliveryMethodDialogData.hasItem()) {
                if (deliverySum != null && appInfo.getShowDeliveryPrice()) {
                    delivSumTextView.setText(CurrencyUtil.INSTANCE.getFormattedSum(configProvider, deliverySum, false, true));
                } else {
                    delivSumTextView.setText(R.string.no_delivery_price);
                }
            }
            double delivery = deliverySum == null ? 0D : deliverySum;
            double total = interSum + delivery - bonusSum;
            viewModel.setOrderPrice(interSum + delivery - promoSum);
            totalSumTextView.setText(CurrencyUtil.INSTANCE.getFormattedSum(configProvider, total - promoSum, false, true));
        }

        /**
         * Each product's type is set to TYPE_IMAGE on the product objects themselves before the
         * list goes to the adapter.
         */
        private void updateOrderItems(@NonNull List<BaseProduct> items) {
            final List<BaseItem> list = new ArrayList<>();
            Stream.of(items).forEach(item -> {
                item.type = Type.TYPE_IMAGE;
                list.add(item);
            });
            catalogAdapter.submitList(list);
        }

        /**
         * Records the current time as the order time and a null delivery price as 0.
         */
        private OrderData createOrderData(String id, double price) {
            double deliveryPrice = deliverySum == null ? 0 : deliverySum;
            return new OrderData(id, System.currentTimeMillis(), price, deliveryPrice);
        }

        /**
         * The OPEN_ states only toggle the spinner. LOADING and LOADED also hide or show the
         * scroll view. Null is ignored.
         */
        private void showProgress(CheckoutLoadingType type) {
            if (type == null) return;
            switch (type) {
                case OPEN_LOADING:
                    progressView.setVisibility(View.VISIBLE);
                    break;
                case LOADING:
                    progressView.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.GONE);
                    break;
                case OPEN_LOADED:
                    progressView.setVisibility(View.GONE);
                    break;
                case LOADED:
                    progressView.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);
                    break;
            }
        }

        @Override
        public int getLayoutRes() {
            return R.layout.fragment_check_out;
        }

        /**
         * Shows the conditions text underlined and opens the conditions on tap.
         */
        private void setAgreeText() {
            agreeTextView.setText(SpannableUtils.INSTANCE.underlineString(getString(R.string.agree_conditions)));
            agreeTextView.setOnClickListener(new ConditionsOnClickListener(configProvider, false));
        }

        @Override
        protected boolean hideBottomNavigationView() {
            return true;
        }

        /**
         * Each layout's tag is read as a Field and matched against the error field ids. The
         * first matching message is shown. A null error list clears every layout.
         */
        private void setErrors(List<com.melranor.cabinet_api.models.error.Error> errors, List<TextInputLayout> layouts) {
            for (int i = 0; i < layouts.size(); i++) {
                TextInputLayout layout = layouts.get(i);
                Field field = (Field) layout.getTag();
                if (errors == null) {
                    CheckOutUtils.removeError(layout);
                } else {
                    // A layout with no matching error keeps any error it already shows. Only a
                    // null list clears the layouts.
                    for (int j = 0; j < errors.size(); j++) {
                        if (errors.get(j).getFieldId().equals(field.getId())) {
                            String error = errors.get(j).getErrorMessage();
                            CheckOutUtils.setErrorAndFocus(layout, scrollView, error);
                            break;
                        }
                    }
                }
            }
        }

        /**
         * The alert cannot be dismissed by tapping outside or by back; only OK closes it. The
         * title may be null, as with the promo message.
         */
        private void showAlert(String message, String title) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle)
                    .setCancelable(false)
                    .setTitle(title)
                    .setMessage(message)
                    .setNegativeButton(getString(R.string.ok), (dialog, which) -> dialog.cancel());
            builder.show();
        }

        @Override
        protected boolean showHomeInToolbar() {
            return true;
        }

        /**
         * If the region place has an entry in deliveryInfo, that value moves to the addressId key.
         * For example, {regionId: v} becomes {addressId: v}. The order is then sent with both
         * maps, the code and the bonus amount.
         */
        private void makeNewOrder(double bonusSum) {
            String oldValue = null;
            Place place = CheckoutData.INSTANCE.getRegionData().getPlace();
            if (place != null)
                oldValue = deliveryInfo.remove(place.getId());
            if (oldValue != null)
                deliveryInfo.put(addressId, oldValue);
            viewModel.makeNewOrder(REQ_ORDER, code, orderInfoMap, deliveryInfo, bonusSum);
        }

        /**
         * Shows or hides the promo input and its button together, following the app setting.
         */
        private void setPromoVisibility() {
            if (appInfo.getShowPromoInCart()) {
                applyButton.setVisibility(View.VISIBLE);
                promoTextInputLayout.setVisibility(View.VISIBLE);
            } else {
                applyButton.setVisibility(View.GONE);
                promoTextInputLayout.setVisibility(View.GONE);
            }
        }

        /**
         * The resolved region place name wins. Otherwise the last region name stored by
         * PlaceComplete is used, and it may be empty.
         */
        private Optional<String> getRegionTitle() {
            Place place = CheckoutData.INSTANCE.getRegionData().getPlace();
            if (place != null)
                return Optional.of(place.getName().toString());
            else
                return keyValueStorage.get(KeyType.deliveryRegion);
        }

        /**
         * The first layout pass records the full height. Any later pass below 90% of it hides the
         * agreement text. For example, with a first height of 1000, heights under 900 hide it.
         */
        @Override
        public void onGlobalLayout() {
            if (viewHeight < 0)
                viewHeight = view.getHeight();
            if (view.getHeight() < (viewHeight * 0.9))
                agreeTextView.setVisibility(View.GONE);
            else
                agreeTextView.setVisibility(View.VISIBLE);

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            CheckOutUtils.removeError(bonusTextInputLayout);
        }

        /**
         * Empty text means no bonus. Text that does not parse, such as "-", is only logged, and
         * bonusSum and the total keep their previous values.
         */
        @Override
        public void afterTextChanged(Editable s) {
            try {
                if (s.toString().isEmpty())
                    bonusSum = 0;
                else
                    bonusSum = Double.parseDouble(s.toString());
                bonusSumTextView.setText(CurrencyUtil.INSTANCE.getFormattedSum(configProvider, -bonusSum, false, false));
                updateSum();
            } catch (Exception e) {
                Logger.Companion.e(TAG, e.getMessage());
            }
        }

        /**
         * -1 means no height has been measured yet. onGlobalLayout replaces it on the first pass.
         */
        private int viewHeight = -1;

        /**
         * Opens a single-choice list for one card. The request code comes back through the target
         * fragment to onActivityResult.
         */
        class CardDialogClickListener implements View.OnClickListener {

            private final DialogData dialogData;
            private final String title;
            private final int code;

            CardDialogClickListener(DialogData dialogData, String title, int code) {
                this.dialogData = dialogData;
                this.title = title;
                this.code = code;
            }

            @Override
            public void onClick(View v) {
                KeyboardUtils.INSTANCE.hideKeyboard(getActivity());
                // Fields are saved before the dialog opens, because a change of choice can rebuild
                // the forms.
                saveFields();
                if (dialogData.getTitles() != null) {
                    ListDialogFragment dialogFragment = ListDialogFragment.newInstanceSingleChoice(dialogData.getTitles(),
                            title, dialogData.getPosition() == -1 ? 0 : dialogData.getPosition());
                    dialogFragment.setTargetFragment(NewProcedureCheckoutFragment.this, code);
                    dialogFragment .show(getFragmentManager(), DIALOG_BASE);
                }
            }
        }

        /**
         * Checks the whole form and submits the order, showing the full loading state around the
         * check.
         */
        class CheckOutListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                // No scheduler is set, so click runs right away on the calling thread, with
                // LOADING before it and LOADED after it ends.
                compositeDisposable.add(Completable.fromAction(this::click)
                        .doOnSubscribe(disposable -> showProgress(CheckoutLoadingType.LOADING))
                        .doAfterTerminate(() -> showProgress(CheckoutLoadingType.LOADED))
                        .subscribe());
            }

            private void click() {
                KeyboardUtils.INSTANCE.hideKeyboard(getActivity());
                // A choice list with nothing selected stops the order with a toast. A null list
                // does not block it.
                if (deliveryMethodDialogData != null && !deliveryMethodDialogData.hasItem()) {
                    Toast.makeText(getContext(), getString(R.string.delivery_input_hint), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (paymentDialogData != null && !paymentDialogData.hasItem()) {
                    Toast.makeText(getContext(), getString(R.string.payment_input_hint), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Both checks run before either result is used, so errors are marked in both forms
                // at once.
                boolean isOrderCorrect = FieldUtils.INSTANCE.checkFieldsInput(deliveryInfo, methodFieldsLayouts, scrollView);
                boolean isStaticCorrect = FieldUtils.INSTANCE.checkFieldsInput(orderInfoMap, staticFieldsLayouts, scrollView);
                if (isOrderCorrect && isStaticCorrect) {
                    double sum = getBonusValue();
                    // Any negative value from getBonusValue, either over the limit or not a
                    // number, marks the bonus field and stops the order.
                    if (sum < 0) {
                        CheckOutUtils.setErrorAndFocus(bonusTextInputLayout, null, getString(R.string.error_incorrect_value));
                        return;
                    } else
                        CheckOutUtils.removeError(bonusTextInputLayout);
                    makeNewOrder(sum);
                }
            }
        }

        /**
         * Turns a finished place lookup into the stored address or region, then reloads the
         * delivery methods.
         */
        class PlaceComplete implements OnCompleteListener<PlaceBufferResponse> {
            private boolean address;

            public PlaceComplete(boolean address) {
                this.address = address;
            }

            @Override
            public void onComplete(@NonNull Task<PlaceBufferResponse> task) {
                try {
                    // getResult throws when the lookup failed. The catch below then logs it and
                    // skips the reload.
                    PlaceBufferResponse places = task.getResult();

                    // Get the Place object from the buffer.
                    Place place = places.get(0).freeze();
                    // An address fills the first PLACE_ID method field and is stored as
                    // deliveryAddress. A region updates the city text and is stored as
                    // deliveryRegion.
                    if (address) {
                        CheckoutData.INSTANCE.getAddressData().setPlace(place);
                        Stream.of(methodFieldsLayouts).filter(layout -> ((Field) layout.getTag()).getType() == Field.Type.PLACE_ID)
                                .findFirst().ifPresent(layout -> {
                            if (place != null)
                                layout.getEditText().setText(place.getName());
                        });
                        keyValueStorage.put(KeyType.deliveryAddress, place.getName().toString());
                    }
                    else {
                        CheckoutData.INSTANCE.getRegionData().setPlace(place);
                        cityTextView.setText(place.getName());
                        keyValueStorage.put(KeyType.deliveryRegion, place.getName().toString());
                    }
                    // The buffer is released after use. The frozen place stays usable after the
                    // release.
                    places.release();
                } catch (RuntimeRemoteException | RuntimeExecutionException e) {
                    Logger.Companion.e(TAG, "Place query did not complete.", e);
                    return;
                }
                // Runs only after a successful lookup, so the method list reflects the new place.
                viewModel.updateMethodList(REQ_METHOD);
            }
        }
    }
