/*
 * Supplies the networking singletons: a lenient Gson that ConfigModule also hands to
 * ConfigProvider, an OkHttpClient with a Stetho network interceptor, and the shared ApiClient. It
 * also supplies an ApplicationInfo built from package metadata, stored identifiers and the
 * built-in config.
 */
package com.melranor.modules;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melranor.api.ApiClient;
import com.melranor.configModel.ConfigProvider;
import com.melranor.utils.PersistenceState;
import com.melranor.utils.app_info.AppIdProvider;
import com.melranor.utils.app_info.ApplicationInfo;

import dagger.Provides;

import javax.inject.Singleton;

import okhttp3.OkHttpClient;

@dagger.Module
public class NetModule {

    /**
     * Lenient parsing lets Gson accept JSON that strict mode rejects, such as unquoted names or
     * single-quoted strings.
     */
    @Provides @Singleton
    Gson provideGson() {
        return new GsonBuilder()
                .setLenient()
                .create();
    }

    @Provides @Singleton
    OkHttpClient provideOkHttpClient() {

        // interceptor lists of a built client are immutable, so add it through the builder
        return new OkHttpClient.Builder()
                .addNetworkInterceptor(new StethoInterceptor())
                .build();
    }

    @Provides
    @Singleton
    ApplicationInfo provideInfo(Application context, @NonNull ConfigProvider configProvider){

        String packageName = context.getPackageName();
        String versionName = "";
        // These defaults survive only if the package lookup throws. In that case ApplicationInfo
        // gets an empty version name and the version code "5".
        int versionCode = 5;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            versionName = pInfo.versionName;
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // This is null when no app id is stored, and it is passed on unchanged.
        String installationId = AppIdProvider.getAppId(context).orElse(null);
        PersistenceState persistenceState = new PersistenceState(context);

        final String PLATFORM = "android";

        // The arguments are positional Strings, so swapping two of them still compiles and
        // silently mislabels the values.
        return new ApplicationInfo(
                versionName,
                installationId,
                configProvider.getBuiltInConfig().getSettings().getStatInfo().getBuildIdAndroid(),
                String.valueOf(versionCode),
                PLATFORM,
                "2.2",
                "YOUR_API_KEY",
                persistenceState.getInstallationId(),
                persistenceState.getDeviceId(),
                false
        );
    }

    @Provides @Singleton
    ApiClient providesAPI() {
        return ApiClient.getInstance();
    }
}
