/*
 * Concrete application that wires process-wide services once the base class has built the
 * injector. It injects its own fields, reads the configuration once, and passes it to the API
 * client, the optional cabinet client, the sorting-label translator and the social SDKs. It also
 * works as a static service locator through getInstance(), exposing the shared Cicerone router,
 * analytics, shop cache, push token and selected region. The order of steps in onCreate matters:
 * config must be loaded before isCabinetExist() and the cabinet URL holders read it.
 */
package com.melranor;

import android.preference.PreferenceManager;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.melranor.api.ApiClient;
import com.melranor.api.method_parameters.RegisterPushTokenParam;
import com.melranor.api.serializable_items.Region;
import com.melranor.api.serializable_items.shop_item.SortingType;
import com.melranor.api.storage.FiltersStorage;
import com.melranor.cabinet_api.CabinetApiClient;
import com.melranor.cabinet_api.CabinetUrlHolder;
import com.melranor.cabinet_api.ProfileUrlsHolder;
import com.melranor.cabinet_api.TokenProvider;
import com.melranor.configModel.ConfigProvider;
import com.melranor.configModel.ConfigurationModel;
import com.melranor.configModel.modelItems.SocialNetworkType;
import com.melranor.utils.Logger;
import com.melranor.utils.app_info.ApplicationInfo;
import com.melranor.utils.cache.ShopCache;
import com.melranor7589.app.R;
import com.vk.sdk.VKSdk;

import io.fabric.sdk.android.Fabric;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import ru.ok.android.sdk.Odnoklassniki;
import ru.terrakok.cicerone.Cicerone;
import ru.terrakok.cicerone.NavigatorHolder;
import ru.terrakok.cicerone.Router;

public class ReferenceApplication extends BaseApplication {

	/**
	 * Assigned in onCreate, so getInstance() returns null before the Application has been created.
	 */
	private static ReferenceApplication instance;

    /**
     * Set by getInjector().inject(this) in onCreate. Null before that call.
     */
    @Inject
    Gson gson;
    @Inject
    ShopCache shopCache;
    @Inject
    ApplicationInfo info;
    @Inject
    ConfigProvider configProvider;

    /**
     * Held only in memory. It is set by onGcmToken and returned by getPushToken, so it stays null
     * in a new process until onGcmToken runs again. The copy written to preferences is not read
     * back here.
     */
    private String pushToken;
    /**
     * The selected region, null until setRegion is called. getRegion wraps it in an Optional, and
     * getRegionId turns null into an empty string.
     */
    private Region region;

    private Cicerone<Router> cicerone;
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Read once in onCreate. The URL holders below read this field lazily on every call instead of
     * copying values.
     */
    private ConfigurationModel config;

    public static ReferenceApplication getInstance() {
		return instance;
	}

    @Override
    public void onCreate() {
        // Must run first, because it creates the injector that the inject call below needs.
        super.onCreate();
        // Set up before everything else, so the later setup steps run with crash reporting already
        // active.
        configureCrashReporting();
        instance = this;

        // Fills gson, shopCache, info and configProvider. Every step below uses at least one of
        // them.
        getInjector().inject(this);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

		// Global RxJava handler for errors that no subscriber can receive. They are logged instead
		// of going down the default path, which hands them to the thread's uncaught-exception
		// handler.
		RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                // getClass() here is the anonymous Consumer, so the log tag is that inner class's
                // name, not ReferenceApplication.
                Logger.Companion.e(getClass().getName(), "exception", e);
            }
        });
        initCicerone();

        // Must come before isCabinetExist() and the profile URL holder, because both dereference
        // config.
        config = configProvider.getConfig();

        //настройка параметров фильтрации
        FiltersStorage.INSTANCE.setPreferences(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()));

        // The general API base URL comes from the config's stat info section. The key, build id,
        // version and app id come from the injected ApplicationInfo.
        ApiClient.getInstance().init(gson,
                "1",
                info.appVersion,
                "2.2",
                info.buildId,
                info.apiKey,
                config.getSettings().getStatInfo().getApiUrl(), info.appId);

        // The cabinet client is initialized only when the profile section has a non-empty base
        // URL. Otherwise it is not initialized here.
        if(isCabinetExist()) {
            // Each profile URL getter reads config at call time. getProfile() is dereferenced
            // without a null check, relying on the isCabinetExist() guard above.
            CabinetApiClient.init(gson, info.appId, info.platformName, "ru_RU", new TokenProvider(getApplicationContext()), new ProfileUrlsHolder() {
                @Override
                        public String getBaseUrl() {
                            return config.getSettings().getAppInfo().getProfile().getBaseUrl();
                        }

                        @Override
                        public String getRegistrationUrl() {
                            return config.getSettings().getAppInfo().getProfile().getRegistration();
                        }

                        @Override
                        public String getAuthorizationUrl() {
                            return config.getSettings().getAppInfo().getProfile().getLogin();
                        }

                        @Override
                        public String getRegFieldsUrl() {
                            return config.getSettings().getAppInfo().getProfile().getRegistrationFields();
                        }

                        @Override
                        public String getOrdersUrl() {
                            return config.getSettings().getAppInfo().getProfile().getOrders();
                        }

                        @Override
                        public String getProfileUrl() {
                            return config.getSettings().getAppInfo().getProfile().getProfileInfo();
                        }

                        @Override
                        public String getLogOutUrl() {
                            return config.getSettings().getAppInfo().getProfile().getLogout();
                        }

                        @Override
                        public String getResetPasswordFieldsUrl() {
                            return config.getSettings().getAppInfo().getProfile().getResetPasswordFields();
                        }

                        @Override
                        public String getResetPasswordUrl() {
                            return config.getSettings().getAppInfo().getProfile().getResetPassword();
                        }

                        @Override
                        public String getCodeRepeatUrl() {
                            return config.getSettings().getAppInfo().getProfile().getRepeatUrl();
                        }

                        @Override
                        public String getVerificationUrl() {
                            return config.getSettings().getAppInfo().getProfile().getVerificationUrl();
                        }

                        @Override
                        public String getChangeUrl() {
                            return config.getSettings().getAppInfo().getProfile().getChangeUrl();
                        }

                        @Override
                        public String getPhotoUrl() {
                            return config.getSettings().getAppInfo().getProfile().getPhotoUrl();
                        }
                    },
                    new CabinetUrlHolder() {
                        @Override
                        public String getBaseUrl() {
                            return config.getSettings().getAppInfo().getCabinet().getBaseUrl();
                        }

                        @Override
                        public String getCabinetUrl() {
                            return config.getSettings().getAppInfo().getCabinet().getCabinetUrl();
                        }
                    });
        }

        // Labels come from this Application's string resources. Any type other than the four
        // listed cases falls back to value.name().
        SortingType.setTranslator(new SortingType.Translator() {
            private Locale russian = new Locale("ru", "RU");
            @Override
            public String translate(SortingType value, Locale locale) {
                switch (value) {
                    case defaultDesc:
                        return getString(R.string.sorting_descending_popular);
                    case byCostAsc:
                        return  getString(R.string.sorting_ascending_price);
                    case byCostDesc:
                        return getString(R.string.sorting_descending_price);
                    case byNameAsc:
                        return getString(R.string.sorting_ascending_name);
                    default:
                        return value.name();
                }
            }
        });

        initializeSocialNetworks();
    }

    public ConfigProvider getConfigProvider() {
        return configProvider;
    }

    private void configureCrashReporting() {
        Fabric.with(this, new Crashlytics());
    }

    /**
     * Reads the config from the provider again instead of using the cached field. It initializes
     * an SDK only for network types listed in the profile section. A missing profile, or a null or
     * empty list, does nothing, and types other than OK and VK pass through the switch without any
     * action.
     */
    private void initializeSocialNetworks() {
        // the profile section is optional in the config
        if (configProvider.getConfig().getSettings().getAppInfo().getProfile() == null)
            return;

        List<SocialNetworkType> networkTypes = configProvider.getConfig().getSettings().getAppInfo().getProfile().getNetworkTypes();

        if (networkTypes != null && !networkTypes.isEmpty()) {
            Stream.of(networkTypes)
                    .forEach(socialNetwork -> {
                        switch (socialNetwork) {
                            case OK:
                                Odnoklassniki.createInstance(getApplicationContext(),
                                                             getString(R.string.app_id_ok),
                                                             getString(R.string.app_key_ok));
                                break;
                            case VK:
                                VKSdk.initialize(getApplicationContext());
                                break;
                        }
                    });
        }
    }

    /**
     * Handles a new push token. It stores the token in memory, saves it under the "pushToken"
     * preference key, and registers it with the API as a GCM token. This happens on every call, so
     * the same token is registered again each time it arrives.
     */
    public void onGcmToken(String token) {
        pushToken = token;
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("pushToken", token).apply();
        ApiClient.getInstance().registerPushToken(new RegisterPushTokenParam("GCM", token));
    }

    public Optional<Region> getRegion() {
        return Optional.ofNullable(region);
    }

    /**
     * Returns "" rather than null when no region has been selected.
     */
    public String getRegionId() {
        if (region != null)
            return region.id;

        return "";
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    public ShopCache getShopCache() {
        return shopCache;
    }

    public ApplicationInfo getAppInfo() {
        return info;
    }

    public String getPushToken() {
        return pushToken;
    }

    /**
     * Both navigation getters share the single Cicerone created in onCreate. Calling either one
     * before onCreate throws NullPointerException.
     */
    public NavigatorHolder getNavigationHolder() {
        return cicerone.getNavigatorHolder();
    }

    public Router getRouter() {
        return cicerone.getRouter();
    }

    private void initCicerone() {
        cicerone = Cicerone.create();
    }

    public FirebaseAnalytics getFirebaseAnalytics() {
        return firebaseAnalytics;
    }

    /**
     * True only when the profile section exists and its base URL is neither null nor empty. For
     * example, a profile with baseUrl "" gives false. Calling this before onCreate has loaded
     * config throws NullPointerException.
     */
    public boolean isCabinetExist() {
        return config.getSettings().getAppInfo().getProfile() != null && config.getSettings().getAppInfo().getProfile().getBaseUrl() != null && !config.getSettings().getAppInfo().getProfile().getBaseUrl().isEmpty();
    }
}
