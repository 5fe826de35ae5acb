/*
 * AndroidViewModel base that exposes one event stream backed by SingleLiveEvent; BaseActivity
 * observes it as a Boolean loading flag for a blocking progress.
 */
package com.mingle.twine.base.viewmodels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.mingle.twine.utils.SingleLiveEvent;

public class BaseViewModel extends AndroidViewModel {

    protected MutableLiveData event = new SingleLiveEvent();

    public BaseViewModel(Application application) {
        super(application);
    }

    public LiveData getEvent() {
        return event;
    }
}
