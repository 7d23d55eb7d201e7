package com.melranor.modules;

import android.app.Application;

import androidx.room.Room;

import com.melranor.AppDatabase;
import com.melranor.activity.components.ApplicationDao;
import com.melranor.api.storage.KeyValueStorage;
import com.melranor.api.storage.KeyValueStorageImpl;
import com.melranor.screens.account.components.AccountDao;
import com.melranor.screens.product.components.ProductDao;
import com.melranor.screens.search.components.SearchDao;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * Application-wide bindings. It also brings in ViewModelModule, which the component does not list.
 */
@Module(includes = ViewModelModule.class)
public class AppModule {

    private final Application application;

    public AppModule(Application application) {
        this.application = application;
    }

    @Provides
    @Singleton
    Application provideApplication() {
        return application;
    }

    @Provides
    @Singleton
    AppDatabase provideDatabase(Application app) {
        return Room.databaseBuilder(app, AppDatabase.class, "reference.db")
                .fallbackToDestructiveMigration()
                .build();
    }

    @Provides
    @Singleton
    ProductDao provideProductDao(AppDatabase db) {
        return db.getCartDao();
    }

    @Provides
    @Singleton
    AccountDao provideAccountDao(AppDatabase db) {
        return db.getAccountDao();
    }

    @Provides
    @Singleton
    ApplicationDao provideApplicationDao(AppDatabase db) {
        return db.getApplicationDao();
    }

    @Provides
    @Singleton
    SearchDao provideSearchDao(AppDatabase db) {
        return db.getSearchDao();
    }

    /**
     * The same singleton the code reaches through KeyValueStorageImpl.getInstance.
     */
    @Provides
    @Singleton
    KeyValueStorage provideKeyValueStorage(Application app) {
        return KeyValueStorageImpl.getInstance(app);
    }
}
