/*
 * Lets the user pick the app's display language from a checkable list and apply it. initViews
 * inflates the layout. onPostCreate then reads the ads flag from the intent, wires the save button
 * and builds the list, which preselects the current language code and scrolls to it. Tapping a row
 * updates selectedLanguage and redraws the check marks. Save applies the choice in one of two
 * ways. With a cached user, it sends the choice to the server and applies it only on success. With
 * no cached user, it applies the choice locally at once. Applying means storing the language,
 * updating the inbox language and restarting the app.
 */
package com.mingle.twine.activities.settings;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Lifecycle;

import com.mingle.DutchCupid.R;
import com.mingle.global.utils.PixelUtil;
import com.mingle.global.utils.ToastUtil;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.BaseTwineActivity;
import com.mingle.twine.data.UserDataManager;
import com.mingle.twine.data.UserSharedPrefs;
import com.mingle.twine.databinding.ActivityLanguageSettingBinding;
import com.mingle.twine.models.User;
import com.mingle.twine.repository.AppRepository;
import com.mingle.twine.utils.LanguageUtil;
import com.mingle.twine.utils.TwineUtils;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Notification;

import org.reactivestreams.Subscription;

import timber.log.Timber;

public class LanguageSettingActivity extends BaseTwineActivity implements View.OnClickListener {

    private ActivityLanguageSettingBinding binding;
    /**
     * Language code to save. It starts as the current code and then follows list taps; it keeps
     * the current code if that code is not in the list.
     */
    private String selectedLanguage;
    /**
     * Defaults to true. onPostCreate overrides it only when the launching intent carries extras,
     * reading is_enable_ads with the same default.
     */
    private boolean adsEnabled = true;
    private ArrayAdapter languageAdapter;
    /**
     * Position of the chosen row, shared between the item click handler and scrollToSelected.
     */
    private int selectedIndex;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // A missing bundled resource indicates an incomplete install
        try {
            ContextCompat.getDrawable(this, R.drawable.tw_splash_screen_window_background);

        } catch (Resources.NotFoundException e) {
            // The layout is never inflated on this path, so binding stays unset when the activity
            // finishes.
            ToastUtil.showToastOnMainThread(this, "You should install the app from Google Play Store.", Toast.LENGTH_LONG);
            finish();
            return;
        }

        binding = DataBindingUtil.setContentView(this, R.layout.activity_language_setting);
    }

    @Override
    protected boolean shouldUseAds() {
        return adsEnabled;
    }

    @Override
    public AppCompatDelegate getDelegate() {
        // If the base delegate lookup throws, the window's callback is pointed back at this
        // activity and the lookup is retried once. A second failure propagates to the caller.
        try {
            return super.getDelegate();

        } catch (Throwable e) {
            // Restore the window callback and try again
            Window window = getWindow();
            window.setCallback(this);

            return super.getDelegate();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == binding.saveButton) {
            User user = UserDataManager.INSTANCE.getCachedUser();
            if (user != null) {
                // Device id and language are written onto the cached user object itself, so they
                // stay there even if the update request fails.
                user.deviceId = UserSharedPrefs.getInstance().getDeviceId(getApplicationContext());
                user.languagePreference = selectedLanguage;

                // The update result becomes a Flowable that keeps only the latest item. A blocking
                // progress is shown on subscribe and dismissed on every notification (item, error
                // or completion). The subscription is disposed on ON_DESTROY.
                AppRepository.getInstance()
                        .updateUser(user.id, user)
                        .toFlowable(BackpressureStrategy.LATEST)
                        .doOnSubscribe(this::showLoading)
                        .doOnEach(this::hideLoading)
                        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                        .subscribe(this::onSaveSuccess, this::onSaveError);

            } else {
                // Without a cached user there is nothing to send, so the language is applied
                // locally and the app restarts immediately.
                LanguageUtil.setLanguage(this, selectedLanguage);
                TwineApplication.instance.updateInboxLanguage(selectedLanguage);
                TwineUtils.restartApp(false);
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        Intent extras = getIntent();
        // The ads flag is read only if the launching intent holds any extras at all.
        if (extras.getExtras() != null) {
            adsEnabled = extras.getBooleanExtra("is_enable_ads", true);
        }

        binding.saveButton.setOnClickListener(this);

        // Runs here, after initViews has created binding.
        setupLanguageList();
    }

    private void setupLanguageList() {
        String[] languageCodes = LanguageUtil.getLanguageCodes();
        // Rows show the language name rather than the code. The tick and alpha are recomputed from
        // the ListView's checked state on every getView call.
        languageAdapter = new ArrayAdapter<String>(this, R.layout.tw_checkable_language_item, languageCodes) {
            class ViewHolder {
                View checkImage;
                TextView contentText;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;

                // A recycled row keeps its ViewHolder in the view tag, so findViewById runs only
                // once per inflated row.
                if (convertView == null) {
                    convertView = View.inflate(getContext(), R.layout.tw_checkable_language_item, null);

                    holder = new ViewHolder();
                    holder.checkImage = convertView.findViewById(R.id.imgCheck);
                    holder.contentText = convertView.findViewById(R.id.tvContent);

                    convertView.setTag(holder);

                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                String languageCode = getItem(position);
                holder.contentText.setText(LanguageUtil.getLanguageName(languageCode));

                // A checked row shows the tick at full opacity. Other rows hide the tick with
                // INVISIBLE, which keeps its space, and dim the text to half alpha.
                if (binding.languageList.isItemChecked(position)) {
                    holder.checkImage.setVisibility(View.VISIBLE);
                    holder.contentText.setAlpha(1f);

                } else {
                    holder.checkImage.setVisibility(View.INVISIBLE);
                    holder.contentText.setAlpha(0.5f);
                }

                return convertView;
            }
        };

        binding.languageList.setAdapter(languageAdapter);
        binding.languageList.setOnItemClickListener((adapterView, view, position, id) ->
                onLanguageSelected(languageCodes, adapterView, view, position, id));

        // Looks for the first entry equal to the current code and skips null entries. If nothing
        // matches, selectedIndex stays 0 and nothing is checked or scrolled.
        selectedLanguage = LanguageUtil.getCurrentLanguageCode(this);
        for (int i = 0; i < languageCodes.length; i++) {
            String languageCode = languageCodes[i];
            if (languageCode != null && languageCode.equals(selectedLanguage)) {
                selectedIndex = i;
                // Posted so the check and scroll run after the list has laid out its rows.
                binding.languageList.post(this::scrollToSelected);
                return;
            }
        }
    }

    private void onLanguageSelected(String[] languageCodes, AdapterView adapterView, View view, int position, long id) {
        selectedIndex = position;
        selectedLanguage = languageCodes[position];

        // Redraws all rows so getView reapplies the tick and alpha from the list's checked state.
        languageAdapter.notifyDataSetChanged();
    }

    private void scrollToSelected() {
        binding.languageList.setItemChecked(selectedIndex, true);
        // Places the selected row 30 dp, converted to pixels, below the top of the list.
        binding.languageList.setSelectionFromTop(selectedIndex, PixelUtil.dpToPx(this, 30));
    }

    private void showLoading(Subscription subscription) {
        showBlockingProgress(false);
    }

    private void hideLoading(Notification notification) {
        dismissProgress();
    }

    /**
     * The returned user is ignored; the language applied is selectedLanguage.
     */
    private void onSaveSuccess(User user) {
        LanguageUtil.setLanguage(this, selectedLanguage);
        TwineApplication.instance.updateInboxLanguage(selectedLanguage);
        TwineUtils.restartApp(false);
    }

    private void onSaveError(Throwable t) {
        Timber.d(t);

        // Shows the throwable's message as it is. The progress has already been hidden by
        // doOnEach.
        ToastUtil.showToastOnMainThread(this, t.getMessage(), Toast.LENGTH_LONG);
    }
}
