package com.mingle.twine.injection.component;

import com.mingle.twine.injection.ConfigPersistent;
import com.mingle.twine.injection.module.ActivityModule;
import com.mingle.twine.injection.module.FragmentModule;

import dagger.Component;

/**
 * Graph that outlives configuration changes; it hands out one activity or fragment graph per
 * module given.
 */
@ConfigPersistent
@Component(dependencies = AppComponent.class)
public interface ConfigPersistentComponent {
    ActivityComponent createActivityComponent(ActivityModule activityModule);

    FragmentComponent createFragmentComponent(FragmentModule fragmentModule);
}
