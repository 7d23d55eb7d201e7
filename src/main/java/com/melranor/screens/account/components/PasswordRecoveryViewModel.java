/*
 * Drives the password recovery screen. init loads the form fields, and recoverPassword sends the
 * filled-in values. Each goes through AccountRepository on an IO thread and delivers its result on
 * the main thread. Each request sets loadingStatus true when it starts and false when it ends
 * either way, then publishes its payload to fields or message, or a logged error to error. All
 * subscriptions are held in one CompositeDisposable that is cleared with the view model, so late
 * answers are dropped.
 */
package com.melranor.screens.account.components;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.melranor.cabinet_api.models.response.MessageResponseData;
import com.melranor.cabinet_api.models.response.SignUpFieldsResponse;
import com.melranor.utils.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

import javax.inject.Inject;

public class PasswordRecoveryViewModel extends ViewModel {

    private static final String TAG = "RecoveryViewModel";

    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Shared by both requests; each request sets it true at subscribe time and false after success
     * or failure.
     */
    private final MutableLiveData<Boolean> loadingStatus = new MutableLiveData<>();
    private final MutableLiveData<SignUpFieldsResponse> fields = new MutableLiveData<>();
    private final MutableLiveData<MessageResponseData> message = new MutableLiveData<>();
    private final MutableLiveData<Throwable> error = new MutableLiveData<>();

    private final AccountRepository repository;

    @Inject
    public PasswordRecoveryViewModel(AccountRepository repository) {
        this.repository = repository;
    }

    public LiveData<Boolean> getLoadingStatus() {
        return loadingStatus;
    }

    public LiveData<SignUpFieldsResponse> getFields() {
        return fields;
    }

    public LiveData<MessageResponseData> getMessage() {
        return message;
    }

    public LiveData<Throwable> getError() {
        return error;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Disposes pending requests, so no LiveData here is written after the view model is gone.
        compositeDisposable.clear();
    }

    public void init(int requestId) {
        // doOnSubscribe runs on the subscribing thread, hence postValue. doAfterTerminate sits
        // after observeOn and runs on the main thread, so setValue is allowed there. requestId is
        // passed to the logger with any error.
        compositeDisposable.add(repository.getPasswordRecoveryFields()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> loadingStatus.postValue(true))
                .doAfterTerminate(() -> loadingStatus.setValue(false))
                .subscribe(
                        signUpFields -> fields.setValue(signUpFields.getData()),
                        e -> error.setValue(Logger.Companion.logThrowable(TAG, e, requestId))));
    }

    /**
     * The fields parameter is the user's input and shadows the LiveData field of the same name;
     * the response data goes to message.
     */
    public void recoverPassword(Map<String, String> fields, int requestId) {
        compositeDisposable.add(repository.recoverPassword(fields)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> loadingStatus.postValue(true))
                .doAfterTerminate(() -> loadingStatus.setValue(false))
                .subscribe(
                        messageResponse -> message.setValue(messageResponse.getData()),
                        e -> error.setValue(Logger.Companion.logThrowable(TAG, e, requestId))));
    }
}
