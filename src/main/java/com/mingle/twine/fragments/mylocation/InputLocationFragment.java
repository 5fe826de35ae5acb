/*
 * Lets the user pick a country and then a place in it, and turns the chosen place into a
 * ManualLocation that is either handed on to SignUpInfoActivity or returned as the host activity's
 * result. Result launchers are registered in onCreate. Clicks on the two text fields open
 * CountrySelectionActivity or PlaceSearchActivity, and their results update the shared
 * countryCode, manualLocation and Next-button state. Picking a country clears the city field and
 * manualLocation, so a place must be picked again after every country change. validateInput gates
 * the returned result outside onboarding.
 */
package com.mingle.twine.fragments.mylocation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;

import com.mingle.DutchCupid.R;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.mylocation.PlaceSearchActivity;
import com.mingle.twine.activities.onboarding.SignUpInfoActivity;
import com.mingle.twine.activities.selection.CountrySelectionActivity;
import com.mingle.twine.databinding.FragmentInputLocationBinding;
import com.mingle.twine.fragments.BaseFragment;
import com.mingle.twine.models.ManualLocation;
import com.mingle.twine.models.Place;
import com.mingle.twine.utils.DebouncedOnClickListener;
import com.mingle.twine.utils.LanguageUtil;
import com.mingle.twine.utils.TwineDialogHelper;

import java.util.Locale;

public class InputLocationFragment extends BaseFragment {


    private FragmentInputLocationBinding binding;
    private ManualLocation manualLocation;
    /**
     * Starts as "US" to match the name shown by getDefaultCountryName, and is read later by place
     * search and by ManualLocation.Builder.
     */
    private String countryCode = "US";
    private ActivityResultLauncher<Intent> countryLauncher;
    private ActivityResultLauncher<Intent> placeLauncher;

    private String getDefaultCountryName() {
        // A locale with an empty language and region "US" makes getDisplayCountry return the
        // United States' name in the app's current language, e.g. "United States" when the
        // language code is "en".
        Locale locale = new Locale("", "US");
        return locale.getDisplayCountry(new Locale(LanguageUtil.getCurrentLanguageCode(TwineApplication.instance)));
    }

    private void launchCountrySelection(FragmentActivity activity) {
        Intent intent = new Intent(activity, CountrySelectionActivity.class);
        // Sends the country name currently shown in the field, which is the default name until a
        // selection has been made.
        intent.putExtra("country_name", binding.etCountryName.getText().toString());
        intent.putExtra("show_country_code", false);
        countryLauncher.launch(intent);
    }

    private void launchPlaceSearch(FragmentActivity activity) {
        // The intent carries countryCode as it stands now: the last picked country, or "US" if
        // none was picked.
        Intent intent = PlaceSearchActivity.createIntent(activity, countryCode);
        placeLauncher.launch(intent);
    }

    private void onCountryResult(ActivityResult result) {
        Intent intent = result.getData();
        if (result.getResultCode() == Activity.RESULT_OK && intent != null && intent.getExtras() != null) {
            // The fallbacks "1" and "United States" apply only when those extras are absent from a
            // RESULT_OK reply.
            countryCode = intent.getExtras().getString("KEY_COUNTRY_CODE", "1");
            String countryName = intent.getExtras().getString("country_name", "United States");
            binding.etCountryName.setText(countryName);
            // Clearing the city, dropping manualLocation and disabling Next stop a place from the
            // previous country from being submitted with the new one.
            binding.etCityOrStateName.setText("");
            manualLocation = null;
            setNextEnabled(false);
        }
    }

    private void onPlaceResult(ActivityResult result) {
        Intent intent = result.getData();
        if (result.getResultCode() == Activity.RESULT_OK && intent != null) {
            // A null "place" extra leaves the city field, manualLocation and the Next button as
            // they were.
            Place place = (Place) intent.getSerializableExtra("place");
            if (place != null) {
                binding.etCityOrStateName.setText(place.getName());
                // Uses countryCode at the time the result arrives. The location string is "name,
                // location", so a place named "Utrecht" with location "Netherlands" gives
                // "Utrecht, Netherlands".
                manualLocation = new ManualLocation.Builder(countryCode)
                        .setLocation(String.format(Locale.US, "%s, %s", place.getName(), place.getLocation()))
                        .setLatitude(place.getLatitude())
                        .setLongitude(place.getLongitude())
                        .setCity(place.getName()).build();
                setNextEnabled(true);
            }
        }
    }

    /**
     * One debounced listener serves all four views and picks the branch by comparing the clicked
     * view's identity with the binding's views.
     */
    private final DebouncedOnClickListener clickListener = new DebouncedOnClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            if (v == binding.etCountryName) {
                requestCountrySelection();
            } else if (v == binding.etCityOrStateName) {
                requestPlaceSearch();
            } else if (v == binding.tvNext) {
                // Inside SignUpInfoActivity the host drives the next step and no validation runs
                // here. Elsewhere a valid manualLocation is returned under "EXTRA_MANUAL_LOCATION"
                // with RESULT_OK, and the activity finishes.
                if (getActivity() instanceof SignUpInfoActivity) {
                    ((SignUpInfoActivity) getActivity()).onNextClicked();
                } else {
                    if (validateInput()) {
                        withActivity(activity -> {
                            Intent result = new Intent();
                            result.putExtra("EXTRA_MANUAL_LOCATION", manualLocation);
                            activity.setResult(Activity.RESULT_OK, result);
                            activity.finish();
                        });
                    }
                }
            } else if (v == binding.tvCancel) {
                withActivity(ComponentActivity::onBackPressed);
            }
        }
    };

    /**
     * Null until a place is picked, and null again after any country change.
     */
    public ManualLocation getManualLocation() {
        return manualLocation;
    }

    /**
     * Checks country text, then city text, then manualLocation. The first failure shows an error
     * dialog and returns false, so only one problem is reported at a time. requireActivity means
     * the fragment must be attached.
     */
    public boolean validateInput() {
        if (TextUtils.isEmpty(binding.etCountryName.getText())) {
            TwineDialogHelper.showSimpleDialog(requireActivity(),
                    getString(R.string.tw_error),
                    getString(R.string.tw_input_location_country_error),
                    null);
            return false;
        }

        if (TextUtils.isEmpty(binding.etCityOrStateName.getText())) {
            TwineDialogHelper.showSimpleDialog(requireActivity(),
                    getString(R.string.tw_error),
                    getString(R.string.tw_input_location_city_error),
                    null);
            return false;
        }

        if (this.manualLocation == null || !this.manualLocation.isValid()) {
            TwineDialogHelper.showSimpleDialog(requireActivity(),
                    getString(R.string.tw_error),
                    getString(R.string.tw_input_location_invalid),
                    null);
            return false;
        }

        return true;
    }

    /**
     * The flag is stored as "ARG_ENABLE_NEXT"; true hides the header in onViewCreated.
     */
    public static InputLocationFragment newInstance(boolean isOnboardingMode) {
        InputLocationFragment f = new InputLocationFragment();
        Bundle data = new Bundle();
        data.putBoolean("ARG_ENABLE_NEXT", isOnboardingMode);
        f.setArguments(data);
        return f;
    }

    private void requestCountrySelection() {
        withActivity(this::launchCountrySelection);
    }

    private void requestPlaceSearch() {
        withActivity(this::launchPlaceSearch);
    }

    /**
     * Runs from onCreate because launchers have to be registered before the fragment is created.
     * Registering them later throws IllegalStateException.
     */
    private void registerResultLaunchers() {
        countryLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onCountryResult);
        placeLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onPlaceResult);
    }

    private void setNextEnabled(boolean enabled) {
        binding.tvNext.setEnabled(enabled);
        // A disabled Next button is also shown at half opacity.
        binding.tvNext.setAlpha(enabled ? 1.0f : 0.5f);
    }

    @Override
    public View onCreateContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater,
                R.layout.fragment_input_location, container, false);
        return binding.getRoot();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerResultLaunchers();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Resets the field to the default country each time the view is created.
        binding.etCountryName.setText(getDefaultCountryName());
        binding.etCountryName.setOnClickListener(clickListener);
        binding.etCityOrStateName.setOnClickListener(clickListener);
        binding.tvNext.setOnClickListener(clickListener);
        binding.tvCancel.setOnClickListener(clickListener);
        Bundle data = getArguments();
        if (data != null) {
            // Without arguments the header keeps the visibility set in the layout.
            binding.layoutHeader.setVisibility(data.getBoolean("ARG_ENABLE_NEXT") ? View.GONE : View.VISIBLE);
        }
    }
}
