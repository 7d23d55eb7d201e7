/*
 * Base application that, on every process start, enables AppCompat vector drawables from
 * resources, builds the Dagger Injector from the app, network, shop and AnaliticsModule modules,
 * and updates the app start count kept by RateDialogUtils. Subclasses must call super.onCreate()
 * before getInjector(), because the injector exists only after that. WorkManager gets a default
 * configuration.
 */
package com.melranor;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;
import androidx.work.Configuration;

import com.melranor.modules.AnaliticsModule;
import com.melranor.modules.AppModule;
import com.melranor.modules.DaggerInjector;
import com.melranor.modules.Injector;
import com.melranor.modules.NetModule;
import com.melranor.modules.ShopModule;
import com.melranor.utils.RateDialogUtils;

public abstract class BaseApplication extends MultiDexApplication implements Configuration.Provider {

    /**
     * Null until onCreate runs. It is built once per process and returned as-is by getInjector().
     */
    private Injector injector;

    @Override
    public void onCreate() {
        super.onCreate();

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // AppModule is the only module given this Application as its context. The other three
        // modules are built with no arguments.
        injector = DaggerInjector.builder()
                .appModule(new AppModule(this))
                .netModule(new NetModule())
                .shopModule(new ShopModule())
                .analiticsModule(new AnaliticsModule())
                .build();

        RateDialogUtils.updateAppStartCount(this);
    }

    public Injector getInjector() {
        return injector;
    }

    /**
     * WorkManager (ProfileUpdateWorker) is initialized on first use with this configuration.
     */
    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
