/*
 * Collects the statement filter and opens the account sheet dialog with it. onCreateView fills the
 * spinners, puts today's date in both date fields and selects the fourth report type; choosing the
 * fourth period shows the to date. Tapping a date field opens a date picker seeded from its text.
 * The show button stores period, dates and currency in the static fields, which must be set before
 * the sheet opens because it reads them. It also passes the same values, with the user ID and
 * report type, as parameters.
 */
package com.selbeto.EXC.UI.fragments;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import app.client.core.ui.dialog.AccountSheetFragment;
import app.data.BranchRepository;

import com.selbeto.EXC.Utilities.AppUtils;
import com.selbeto.EXC.Utilities.DateUtils;
import com.selbeto.EXC.bin_yazid.R;

import data.local.prefs.PreferenceStore;

import java.util.Arrays;
import java.util.Locale;

/**
 * The account statement filter: period, dates, currency and report type (0 balances by currency,
 * 1 movements, 2 totals by currency, 3 statement in one currency). AccountSheetFragment reads the
 * static fields for its headings.
 */
public class AccountFilterFragment extends Fragment implements View.OnClickListener {

    /**
     * Written by showStatement just before the sheet is shown; null until the first search.
     */
    public static String period;
    public static String fromDate;
    public static String toDate;
    public static String currency;

    /**
     * Both fields hold yyyy-MM-dd text and open the date picker on tap.
     */
    private EditText fromDateEdit, toDateEdit;
    private Spinner periodSpinner, currencySpinner, typeSpinner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_account_filter, container, false);
        fromDateEdit = v.findViewById(R.id.txtFromDate);
        toDateEdit = v.findViewById(R.id.txtToDate);
        periodSpinner = v.findViewById(R.id.spnPeriod);
        currencySpinner = v.findViewById(R.id.spnCurrency);
        typeSpinner = v.findViewById(R.id.spnReportType);
        fromDateEdit.setText(DateUtils.getCurrentDate());
        toDateEdit.setText(DateUtils.getCurrentDate());
        fromDateEdit.setOnClickListener(this);
        toDateEdit.setOnClickListener(this);

        // The repository is open only while the currency spinner is filled; the default currency
        // is selected only if it appears among the names.
        BranchRepository repository = new BranchRepository(getActivity());
        repository.open();
        AppUtils.fillSpinner(getActivity(), currencySpinner, repository.getCurrencyNames());
        AppUtils.selectSpinnerItem(getActivity(), currencySpinner, repository.getDefaultCurrency());
        repository.close();
        AppUtils.fillSpinner(getActivity(), periodSpinner,
                Arrays.asList(getResources().getStringArray(R.array.statement_periods)));
        AppUtils.fillSpinner(getActivity(), typeSpinner,
                Arrays.asList(getResources().getStringArray(R.array.statement_types)));
        // Index 3 is the statement in one currency.
        typeSpinner.setSelection(3);
        periodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only "خلال الفترة من" (the last period) needs the to date.
                toDateEdit.setVisibility(position == 3 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        v.findViewById(R.id.btnShowResult).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showStatement();
            }
        });
        return v;
    }

    private void showStatement() {
        period = String.valueOf(periodSpinner.getSelectedItem());
        fromDate = DateUtils.convertDate(fromDateEdit.getText().toString());
        // Any period except the fourth sends the from date as both ends, so the range is a single
        // day.
        toDate = periodSpinner.getSelectedItemPosition() == 3 ? DateUtils.convertDate(toDateEdit.getText().toString()) : fromDate;
        currency = String.valueOf(currencySpinner.getSelectedItem());
        // The spinner position is the report type number, 0 to 3.
        int type = typeSpinner.getSelectedItemPosition();
        // Order of the parameters: user ID from the preference store, currency, from date, to
        // date, period text, type.
        Object[] params = {PreferenceStore.getInstance(getActivity()).getString("UserID"), currency, fromDate, toDate,
                period, type};
        // Each tap shows a new sheet under the tag "accountSheetDialog".
        AccountSheetFragment.newInstance(type, params).show(getActivity().getSupportFragmentManager(), "accountSheetDialog");
    }

    @Override
    public void onClick(final View v) {
        // The field text is brought to yyyy-MM-dd and split on '-' into year, month and day.
        String[] date = DateUtils.convertDate(((EditText) v).getText().toString()).split("-");
        // DatePickerDialog counts months from zero, hence month - 1 here and month + 1 when
        // writing back; the result is padded to yyyy-MM-dd with Latin digits.
        new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker picker, int year, int month, int day) {
                ((EditText) v).setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
            }
        }, Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2])).show();
    }
}
