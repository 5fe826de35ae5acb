/*
 * Generic base activity that sets up Dagger injection, data binding and a ViewModel before
 * subclasses use them. initViews first injects through a ConfigPersistentComponent held in a
 * static cache. The cache is keyed by an id that survives configuration changes through the saved
 * state. It then inflates getLayoutId, resolves the ViewModel class from the second type argument
 * of the subclass's generic superclass, and observes its event as a loading flag.
 */
package com.mingle.twine.base.views;

import android.os.Bundle;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.collection.LongSparseArray;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.ViewModelProvider;

import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.BaseTwineActivity;
import com.mingle.twine.base.viewmodels.BaseViewModel;
import com.mingle.twine.injection.component.ActivityComponent;
import com.mingle.twine.injection.component.ConfigPersistentComponent;
import com.mingle.twine.injection.component.DaggerConfigPersistentComponent;
import com.mingle.twine.injection.module.ActivityModule;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.atomic.AtomicLong;

import javax.inject.Inject;

public abstract class BaseActivity<V extends ViewDataBinding,
        M extends BaseViewModel> extends BaseTwineActivity {

    protected ViewDataBinding binding;
    protected BaseViewModel viewModel;

    /**
     * Shared by all subclasses, so each new instance in the process gets a distinct id.
     */
    private static final AtomicLong activityIdCounter = new AtomicLong(0);
    private static final LongSparseArray componentCache = new LongSparseArray<>();
    private long activityId;

    @Inject
    ViewModelProvider.Factory viewModelFactory;

    @LayoutRes
    protected abstract int getLayoutId();

    protected abstract void injectComponent(ActivityComponent component);

    private void setupComponent(Bundle savedInstanceState) {

        // A recreated activity reads back its old id and finds its cached component; a fresh
        // launch takes the next counter value, e.g. 0, then 1.
        activityId = savedInstanceState != null
                ? savedInstanceState.getLong("KEY_ACTIVITY_ID")
                : activityIdCounter.getAndIncrement();

        // Reuse the component kept across configuration changes, or create a new one
        ConfigPersistentComponent configPersistentComponent;
        if (componentCache.get(activityId) == null) {
            configPersistentComponent = DaggerConfigPersistentComponent.builder()
                    .setAppComponent(TwineApplication.getApp().getAppComponent())
                    .build();
            componentCache.put(activityId, configPersistentComponent);
        } else {
            configPersistentComponent = (ConfigPersistentComponent) componentCache.get(activityId);
        }
        injectComponent(configPersistentComponent.createActivityComponent(new ActivityModule(this)));
    }

    private void handleLoading(Boolean loading) {
        // Null is treated the same as false.
        if (loading == null || !loading) {
            dismissProgress();
        } else {
            showBlockingProgress(false);
        }
    }

    private Class getViewModelClass() {
        Type genericSuperClass = this.getClass().getGenericSuperclass();
        if (genericSuperClass != null) {
            // Index 1 is M; this only works when the runtime class directly extends BaseActivity
            // with concrete type arguments, otherwise the ParameterizedType cast throws.
            return ((Class) ((ParameterizedType) this.getClass()
                    .getGenericSuperclass()).getActualTypeArguments()[1]);
        } else
            return null;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        // Must run before the ViewModelProvider line, because injectComponent is what sets
        // viewModelFactory.
        setupComponent(savedInstanceState);
        binding = inflateBinding(getLayoutId());

        viewModel = (BaseViewModel) new ViewModelProvider(this, viewModelFactory)
                .get(getViewModelClass());

        viewModel.getEvent().observe(this, loading -> handleLoading((Boolean) loading));
    }

    protected ViewDataBinding inflateBinding(@LayoutRes int layoutId) {
        return DataBindingUtil.setContentView(this, layoutId);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("KEY_ACTIVITY_ID", activityId);
    }

    @Override
    protected void onDestroy() {
        // On a configuration change the entry is kept so the recreated instance reuses the same
        // component.
        if (!isChangingConfigurations()) {
            componentCache.remove(activityId);
        }
        super.onDestroy();
    }
}
