/*
 * Lets the user pick either one date or a from/to range and then opens a dialog that lists
 * delivering requests for the logged-in user over that period. onCreateView inflates the layout
 * and calls setupViews, which finds the views, builds the two date pickers and fills the period
 * spinner. The spinner listener stores the chosen position in periodIndex and shows the to-date
 * field for the range option. The result button checks the network, then showResult reads both
 * date fields, reads the user id from preferences and passes all three to the dialog.
 */
package com.selbeto.EXC.UI.fragments;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.dialog.DeliveringRequestsFragment;

import com.selbeto.EXC.Utilities.AppUtils;
import com.selbeto.EXC.Utilities.DateUtils;
import com.selbeto.EXC.Utilities.NetworkUtils;
import com.selbeto.EXC.bin_yazid.R;

import data.local.prefs.PreferenceStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class BalanceSheetFragment extends Fragment implements View.OnClickListener  {

    private EditText fromDateEdit;
    private EditText toDateEdit;

    private Spinner periodSpinner;
    private Button showResultButton;

    private DatePickerDialog fromDatePicker;
    private DatePickerDialog toDatePicker;
    private SimpleDateFormat dateFormat;

    /**
     * Filled by showResult with the converted field text; when the range option is not chosen,
     * toDateText is set equal to fromDateText.
     */
    public String fromDateText;
    public String toDateText;
    /**
     * Spinner position written by the item listener and read by showResult; 1 means a range, and
     * any other value, including the default 0, means a single date.
     */
    private int periodIndex;
    private long userId;
    private TextView fromLabel;
    private TextView toLabel;

    private void setupViews(View v) {

        // Must run first, because setupDatePickers writes today's date into the edit fields found
        // here.
        findViews(v);

        // Setting up the DatePickers

        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        setupDatePickers();

        // populating Spinners' data
        populatePeriodSpinner();

    }

    private void findViews(View v) {
        fromDateEdit = (EditText) v.findViewById(R.id.txtFromDate);
        // TYPE_NULL keeps the soft keyboard from opening, so a date is entered only through the
        // picker that onClick shows.
        fromDateEdit.setInputType(InputType.TYPE_NULL);
        fromDateEdit.requestFocus();
        toDateEdit = (EditText) v.findViewById(R.id.txtToDate);
        toDateEdit.setInputType(InputType.TYPE_NULL);
        // The range inputs start hidden; the spinner listener shows the to-date field and both
        // labels when position 1 is chosen.
        toDateEdit.setVisibility(View.GONE);
        periodSpinner = (Spinner) v.findViewById(R.id.spnPeriod);
        showResultButton = (Button) v.findViewById(R.id.btnShowResult);
        fromLabel = v.findViewById(R.id.lblfrom);
        toLabel = v.findViewById(R.id.lblto);
        toDateEdit.setVisibility(View.GONE);
        toLabel.setVisibility(View.GONE);
        fromLabel.setVisibility(View.GONE);


    }

    private void populatePeriodSpinner() {

        // Order matters: position 0 is the single-date option and position 1 the range option that
        // periodIndex checks.
        List<String> labels = new ArrayList<String>();
        labels.add("بتاريخ");
        labels.add("خلال الفترة من");

        // Creating adapter for spinner
        AppUtils.fillSpinner(getActivity(), periodSpinner, labels);
    }

    public static BalanceSheetFragment newInstance() {
        BalanceSheetFragment fragment = new BalanceSheetFragment();
        return fragment;
    }

    private void showDeliveringRequests(Object[] params) {

        // params hold, in order, the user id, the from-date text and the to-date text.
        DialogFragment f = DeliveringRequestsFragment.newInstance(params);
        if (f != null)
            f.show(getActivity().getSupportFragmentManager(), "balanceSheetDialog");
        else {
            AppUtils.showToast(getActivity(), "Error");
        }
    }

    private void setupDatePickers() {
        // Uses the same yyyy-MM-dd pattern as dateFormat, so both picker branches write text in
        // one shape.
        final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String dateString = df.format(Calendar.getInstance().getTime());
        // Both fields start at today's date, and showResult passes the field text through
        // DateUtils.convertDate again before use.
        fromDateEdit.setText(DateUtils.convertDate(dateString));
        toDateEdit.setText(DateUtils.convertDate(dateString));
        fromDateEdit.setOnClickListener(this);
        toDateEdit.setOnClickListener(this);

        // Both pickers open on today's year, month and day.
        Calendar newCalendar = Calendar.getInstance();
        fromDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                Calendar newDate = Calendar.getInstance();
                // DatePicker gives a zero-based month just as Calendar expects, so it is passed
                // straight through; month 2, for example, is printed as 03.
                newDate.set(year, month, day);
                if (periodSpinner.getSelectedItemPosition() == 2) {
                    fromDateEdit.setText(df.format(newDate.getTime()));
                } else {
                    fromDateEdit.setText(dateFormat.format(newDate.getTime()));
                }
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));


        toDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, month, day);
                toDateEdit.setText(dateFormat.format(newDate.getTime()));
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
    }

    private void showResult() {

        try {
            String fromTempDate = fromDateEdit.getText().toString();
            fromDateText = DateUtils.convertDate(fromTempDate);

            String toTempDate = toDateEdit.getText().toString();
            toDateText = DateUtils.convertDate(toTempDate);

            // In single-date mode the request covers one day: a from-date of 2 with any to-date
            // sends the from-date text as both bounds.
            if (periodIndex != 1) {
                toDateText = fromDateText;
            }

            // Long.valueOf throws when the stored id is missing or not a number; the catch below
            // then only logs it and no dialog opens.
            userId = Long.valueOf(PreferenceStore.getInstance(getActivity()).getString("UserID"));

            Object[] params = {userId, fromDateText, toDateText};
            showDeliveringRequests(params);
        } catch (Exception e) {
            Log.i("balsheet", "showResult Error: " + e.getMessage());
            e.printStackTrace();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        // Compared by identity, because this listener is attached only to the two date fields.
        if (v == fromDateEdit) {
            fromDatePicker.show();
        } else if (v == toDateEdit) {
            toDatePicker.show();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                      Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_trnsfer_request_detals, container, false);

        setupViews(v);

        showResultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no network the click is dropped without any message.
                if (!NetworkUtils.isNetworkAvailable(getActivity()))
                    return;

                showResult();
            }
        });

        periodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {
                // on selecting a spinner item
                periodIndex = position;
                // Choosing the single-date option hides only the to-date field.
                if (periodIndex == 1) {
                    toDateEdit.setVisibility(View.VISIBLE);
                    toLabel.setVisibility(View.VISIBLE);
                    fromLabel.setVisibility(View.VISIBLE);
                } else {
                    toDateEdit.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });



        return v;
    }

}
