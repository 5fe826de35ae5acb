/*
 * Builds the country list from the CountryCode enum, sorts it, hands it to the adapter, and
 * returns the tapped country to the caller through setResult. The caller has to start this screen
 * for a result to read the extras. Leaving with back finishes without setResult, so the caller
 * gets the default cancelled result.
 */
package com.mingle.twine.activities.selection;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.mingle.DutchCupid.R;
import com.mingle.twine.activities.BaseTwineActivity;
import com.mingle.twine.databinding.ActivityCountrySelectionBinding;
import com.mingle.twine.models.Country;
import com.mingle.twine.utils.LanguageUtil;
import com.mingle.twine.views.adapters.CountrySelectionRecyclerViewAdapter;
import com.neovisionaries.i18n.CountryCode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lists the officially assigned countries by name in the app's language; a tap returns the
 * country's code ("KEY_COUNTRY_CODE") and name ("country_name"). The name passed in "country_name"
 * is shown checked.
 */
public class CountrySelectionActivity extends BaseTwineActivity implements CountrySelectionRecyclerViewAdapter.OnItemClickListener {

    private ActivityCountrySelectionBinding binding;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_country_selection);
        setSupportActionBar(binding.toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }

        // No dialing-code table is had here, so the codes are never shown.
        CountrySelectionRecyclerViewAdapter adapter = new CountrySelectionRecyclerViewAdapter(
                getIntent().getStringExtra("country_name"), null, false, false, this);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerView.setAdapter(adapter);
        adapter.submitList(loadCountries());
    }

    /**
     * Keeps only officially assigned codes, so user-assigned, reserved and other codes never
     * appear. Each entry holds the alpha-2 code and a name in the current app language.
     */
    private List<Country> loadCountries() {
        // A locale built from a bare language code gives names in that language, with no region
        // variant; for example, "de" names DE "Deutschland".
        Locale language = new Locale(LanguageUtil.getCurrentLanguageCode(this));
        List<Country> countries = new ArrayList<>();
        for (CountryCode code : CountryCode.values()) {
            if (code.getAssignment() != CountryCode.Assignment.OFFICIALLY_ASSIGNED) continue;
            Country country = new Country();
            country.countryCode = code.getAlpha2();
            // A locale with an empty language and the alpha-2 region yields that country's display
            // name. For a region the JDK cannot name, the code itself comes back.
            country.countryName = new Locale("", code.getAlpha2()).getDisplayCountry(language);
            countries.add(country);
        }
        // compareToIgnoreCase compares characters, not a locale collator, so names that start with
        // an accented letter such as "Österreich" sort after those starting with "Z".
        countries.sort((a, b) -> a.countryName.compareToIgnoreCase(b.countryName));
        return countries;
    }

    @Override
    public void onCountrySelected(Country country) {
    }

    /**
     * The numeric code is dropped. The name returned is the localised name from the list, so a
     * caller can pass it back as "country_name" on the next launch.
     */
    @Override
    public void onCountryClicked(View view, String countryName, String countryNumericCode, String countryCode) {
        Intent result = new Intent();
        result.putExtra("KEY_COUNTRY_CODE", countryCode);
        result.putExtra("country_name", countryName);
        setResult(Activity.RESULT_OK, result);
        finish();
    }
}
