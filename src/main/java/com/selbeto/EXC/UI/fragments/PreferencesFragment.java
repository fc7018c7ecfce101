/*
 * Builds the settings screen from the preference XML and fills three list preferences: currencies
 * read from a BranchRepository, and fixed lists of fonts and print types. Each list is placed in
 * its category, and this fragment becomes the change listener for the lists and categories, so
 * each summary shows the chosen entry's label. The repository is opened in onCreate and closed in
 * onDestroy, and buildCurrencyList reads it in between, including each time the currency list is
 * clicked. The view is forced to right-to-left layout on devices that support it.
 */
package com.selbeto.EXC.UI.fragments;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import app.data.BranchRepository;

import com.selbeto.EXC.bin_yazid.R;

import java.util.ArrayList;

/**
 * Acts as the shared change listener that initPreference installs, keeping summaries in step with
 * stored values.
 */
public class PreferencesFragment extends PreferenceFragmentCompat
        implements Preference.OnPreferenceChangeListener
{
    public BranchRepository currencyData;

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        // Returning true at every exit lets the new value be saved. The value is shown as typed,
        // except that a list preference shows the label that matches the value.
        String stringValue = newValue.toString();
        CharSequence summary = stringValue;
        if (preference instanceof ListPreference) {// For list preferences, look up the correct value in
            // the preference's 'entries' list.
            ListPreference listPreference = (ListPreference) preference;
            int index = listPreference.findIndexOfValue(stringValue);
            // A value that is not one of the list's entry values, such as the empty string
            // initPreference passes when nothing is stored yet, leaves the old summary in place.
            if (index < 0) return true;
            // Set the summary to reflect the new value.
            summary = listPreference.getEntries()[index];

        }
        preference.setSummary(summary);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The superclass onCreate runs onCreatePreferences, which inflates the XML, so the
        // findPreference calls below only find their preferences after this line.
        super.onCreate(savedInstanceState);
        // The repository stays open for the fragment's whole life because the currency click
        // listener rebuilds the list from it later.
        currencyData = new BranchRepository(getActivity());
        currencyData.open();

        PreferenceCategory currencyCKey = (PreferenceCategory) findPreference("currency_key");
        PreferenceCategory fontCKey = (PreferenceCategory) findPreference("font_key");
        PreferenceCategory printCKey = (PreferenceCategory) findPreference("type_of_print");

        // Each build method either fills the preference found in the XML or, if findPreference
        // returns null, creates a new one with the same key.
        final ListPreference currencyListKey = buildCurrencyList((ListPreference) findPreference("currency_list"));
        final ListPreference fontListKey = buildFontList((ListPreference) findPreference("font_list"));
        final ListPreference printTypeListKey = buildPrintTypeList((ListPreference) findPreference("print_type_list"));

        //  change font
        fontListKey.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {

                buildFontList(fontListKey);
                return false;
            }
        });
        printTypeListKey.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                buildPrintTypeList(printTypeListKey);
                return false;
            }
        });
        // Returning false leaves the click unhandled, so the list dialog still opens after the
        // entries are reloaded from the repository.
        currencyListKey.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                buildCurrencyList(currencyListKey);
                return false;
            }
        });

        // Places each list in its category; this is what shows a list that the build method had to
        // create.
        currencyCKey.addPreference(currencyListKey);
        fontCKey.addPreference(fontListKey);
        printCKey.addPreference(printTypeListKey);

        // init Preference values.
        initPreference(printTypeListKey);
        initPreference(fontListKey);


        // Categories get the same listener, and their summary becomes the string stored under
        // their key, or an empty string when none is stored.
        initPreference(currencyCKey);
        initPreference(printCKey);
        initPreference(fontCKey);
        initPreference(currencyListKey);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        currencyData.close();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = super.onCreateView(inflater, container, savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            mView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        return mView;
    }

    /**
     * Shows currency names and stores each currency's id as a string. For example, a name whose
     * getCurrencyId is 3 saves the value "3", and the summary then shows that name.
     */
    private ListPreference buildCurrencyList(ListPreference currencyListKey) {
        int size = currencyData.getCurrencyNames().size();
        ArrayList<String> currenciesNames = currencyData.getCurrencyNames();

        String[] names = new String[size];
        String[] ids = new String[size];
        for (int i = 0; i < size; i++) {
            names[i] = currenciesNames.get(i).toString();
            ids[i] = String.valueOf(currencyData.getCurrencyId(names[i]));


        }

        // An empty name list gives a list preference with no entries.
        if (currencyListKey == null) {
            currencyListKey = new ListPreference(getActivity());

        }

        currencyListKey.setEntries(names);
        currencyListKey.setEntryValues(ids);
        currencyListKey.setTitle(getResources().getString(R.string.currencies));
        // getEntry maps the stored value to its label and gives null when no value is stored or
        // the value matches no entry.
        currencyListKey.setSummary(currencyListKey.getEntry());// show current value
        currencyListKey.setKey("currency_list");

        return currencyListKey;
    }

    /**
     * Users see font names, but the saved values are the matching .ttf file names, such as
     * "tahoma.ttf" for "tahoma".
     */
    private ListPreference buildFontList(ListPreference fontListKey) {

        CharSequence[] fontNames = new CharSequence[]{
                "arial"
                , "NeoSansArabic"
                , "tahoma"
                , "DroidArabic"
        };
        CharSequence[] fontEntryValues = new CharSequence[]{
                "arial.ttf"
                , "NeoSansArabic.ttf"
                , "tahoma.ttf"
                , "DroidArabic.ttf"
        };
        if (fontListKey == null) {
            fontListKey = new ListPreference(getActivity());
        }
        fontListKey.setEntries(fontNames);
        // The default of "arial.ttf" is used only when no value is already stored under the key.
        fontListKey.setDefaultValue("arial.ttf");

        fontListKey.setEntryValues(fontEntryValues);

        fontListKey.setTitle("الخطوط");
        fontListKey.setSummary(fontListKey.getEntry());
        fontListKey.setDialogTitle("اختر نوع الخط");

        fontListKey.setKey("font_list");
        return fontListKey;

    }

    /**
     * Saves "img" or "pdf", with "pdf" as the default, while the user sees the Arabic labels.
     */
    private ListPreference buildPrintTypeList(ListPreference printTypeListKey) {

        CharSequence[] printTypeNames = new CharSequence[]{
                "طباعة صورة"
                , "طباعة PDF"
        };
        CharSequence[] entryValues = new CharSequence[]{
                "img"
                , "pdf"
        };
        if (printTypeListKey == null) {
            printTypeListKey = new ListPreference(getActivity());
        }
        printTypeListKey.setEntries(printTypeNames);
        printTypeListKey.setDefaultValue("pdf");

        printTypeListKey.setEntryValues(entryValues);

        printTypeListKey.setTitle("نوع الطباعة");
        printTypeListKey.setSummary(printTypeListKey.getEntry());
        printTypeListKey.setDialogTitle("اختر نوع الطباعة للمستندات");

        printTypeListKey.setKey("print_type_list");
        return printTypeListKey;

    }

    /**
     * This method initializes a preference with
     * the summary equal to the current value.
     */
    private void initPreference(Preference preference) {
        // Replaces any change listener set on this preference earlier.
        preference.setOnPreferenceChangeListener(this);

        // show current value.
        String prefVal = PreferenceManager.getDefaultSharedPreferences(preference.getContext())
                .getString(preference.getKey(), "");
        // Runs the change logic once with the stored value, so the summary is correct before the
        // user changes anything.
        onPreferenceChange(preference, prefVal);

    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preference, rootKey);
    }

}
