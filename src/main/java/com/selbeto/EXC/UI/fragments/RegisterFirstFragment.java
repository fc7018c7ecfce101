/*
 * Runs the first step of a registration form. It collects personal details, validates them, writes
 * them into a shared string map and passes that map to the next step through the host activity.
 * The host must implement FragmentListener, which onAttach checks. The map comes from the
 * constructor or, after the system recreates the fragment, from the arguments in onCreate.
 * onCreateView opens a BranchRepository that fills the branch spinner and turns each selected
 * branch name into an id, and onDestroyView closes it.
 */
package com.selbeto.EXC.UI.fragments;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.data.BranchRepository;

import com.selbeto.EXC.Utilities.AppUtils;
import com.selbeto.EXC.bin_yazid.R;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import data.local.prefs.PreferenceStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class RegisterFirstFragment extends Fragment implements AdapterView.OnItemSelectedListener {
    private BranchRepository repository;
    SearchableSpinner personTypeSpinner;
    SearchableSpinner branchSpinner;
    /**
     * Holds the id last resolved by onItemSelected. It starts at 0 and keeps its previous value
     * when the lookup throws, so 0 or an earlier id may be what reaches the map.
     */
    private int selectedBranchId;
    TextView birthDateView;
    /**
     * Set in onAttach and cleared in onDetach, so the Next click relies on the fragment still
     * being attached.
     */
    private FragmentListener listener;
    HashMap<String, String> formData;
    EditText nameField;
    EditText phoneField;
    EditText notesField;
    EditText emailField;
    EditText nationalityField;
    EditText addressField;
    private RadioButton maleButton, femaleButton;
    EditText birthPlaceField;

    public RegisterFirstFragment(){};
    /**
     * The map is filled in place and passed forward, so later steps see these entries; after the
     * system recreates the fragment through the no-argument constructor it comes from the arguments.
     */
    public RegisterFirstFragment(HashMap<String, String> formData){
        this.formData =formData;
        Bundle arguments = new Bundle();
        // Stores a copy, so the arguments keep a snapshot of the map as it was here and miss later
        // edits to formData.
        arguments.putSerializable("formData", new HashMap<>(formData));
        setArguments(arguments);
    }

    /**
     * Builds the dialog but does not show it. It opens on today's date, and a pick writes
     * yyyy-MM-dd into dateView: 5 March 2001 arrives as month index 2 and shows as 2001-03-05.
     * Locale.US keeps the digits Western.
     */
    private DatePickerDialog showDatePicker(TextView dateView) {
        final SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar c = Calendar.getInstance();
        return new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year,
                                  int month, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // The picker reports a zero-based month, which is Calendar's own numbering, so no
                // adjustment is needed.
                newDate.set(year, month, dayOfMonth);
                dateView.setText(f.format(newDate.getTime()));
            }

        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }
    // Returns true when the form has an error
    private boolean validateForm () {
        // Checks run in a fixed order and stop at the first failure, so each click shows one
        // error. A spinner position below zero means nothing is selected.
        if (personTypeSpinner.getSelectedItemPosition() < 0) {
            Toast.makeText(getActivity(), "قم باختيار نوع النشاط", Toast.LENGTH_LONG).show();
            return true;
        }
        if(branchSpinner.getSelectedItemPosition() < 0) {
            Toast.makeText(getActivity(), "قم باختيار الفرع", Toast.LENGTH_LONG).show();
            return true;
        }
        if (AppUtils.isEmpty(nameField)) {
            nameField.requestFocus();
            nameField.setError("الرجاء ادخال الاسم الكامل");
            nameField.requestFocus();
            return true;
        }
        // The date counts as unset while its text still contains this word. A date written by the
        // picker holds only digits and dashes, so it passes.
        if (birthDateView.getText().toString().contains("الميلاد")) {
            birthDateView.requestFocus();
            birthDateView.setError("الرجاء ادخال تاريخ الميلاد");
            birthDateView.requestFocus();
            return true;
        }
        if (AppUtils.isEmpty(birthPlaceField)) {
            birthPlaceField.requestFocus();
            birthPlaceField.setError("الرجاء ادخال مكان الميلاد");
            birthPlaceField.requestFocus();
            return true;
        }
        if (AppUtils.isEmpty(phoneField)) {
            phoneField.requestFocus();
            phoneField.setError("الرجاء ادخال رقم الهاتف");
            phoneField.requestFocus();
            return true;
        }

        // Gender has no default, so one of the two radio buttons must be checked.
        if (!(maleButton.isChecked() || femaleButton.isChecked())) {
            maleButton.requestFocus();
            maleButton.setError("الرجاء اختيار النوع ذكر أو أنثى");
            return true;
        }
        if (AppUtils.isEmpty(addressField)) {
            addressField.setError("الرجاء إدخال العنوان");
            addressField.requestFocus();
            return true;
        }

        // The full-name rule runs last, once every required field is present. It needs at least
        // four space-separated parts and ten characters, so "A B C D" fails on length even with
        // four parts. Consecutive spaces yield empty parts, and those also count toward the four.
        if (!AppUtils.isEmpty(nameField)) {
            String[] names = nameField.getText().toString().split(" ");
            if (names.length < 4 || nameField.length() < 10) {
                nameField.setError("الرجاء ادخال الاسم الكامل الرباعي");
                nameField.requestFocus();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the open call in onCreateView, so each new view opens its own repository.
        repository.close();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        try {
            // The spinner holds branch names, so the id is looked up by name. Any exception is
            // swallowed and the previous id stays.
            String branch = adapterView.getItemAtPosition(i).toString();
            selectedBranchId = repository.getBranchId(branch);

        } catch (Exception e) {

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * navigateTo receives the next step's fragment and its index.
     */
    public interface FragmentListener {
        void navigateTo (Fragment fragment, int indexOfFragment);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time if the host cannot take navigation calls.
        if (context instanceof FragmentListener) {
            listener = (FragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only when the field is null, which happens after the no-argument constructor. A
        // fragment built with a map keeps that live reference instead of the serialized copy.
        if (formData == null) formData = (HashMap<String, String>) getArguments().getSerializable("formData");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_register_first, container, false);
        // The listener is set before the fields below are looked up, but it reads them only on
        // click, after onCreateView has returned.
        view.findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // validateForm returns true when there is an error, hence the negation.
                if(!validateForm()) {
                    formData.put("CustomerName", nameField.getText().toString());
                    formData.put("PhoneNumber", phoneField.getText().toString());
                    // The map holds only strings, so the id is stored as text, and 7 becomes "7".
                    formData.put("TheDefaultBranchID", "" + selectedBranchId);
                    formData.put("Address",addressField.getText().toString());
                    formData.put("Email", emailField.getText().toString());
                    formData.put("Nationality", nationalityField.getText().toString());
                    // Stores the label of the checked button. Validation has already ensured that
                    // one of them is checked.
                    formData.put("Gender", femaleButton.isChecked() ? femaleButton.getText().toString() : maleButton.getText().toString());
                    formData.put("BirthDate", birthDateView.getText().toString());
                    formData.put("BirthPlace", birthPlaceField.getText().toString());
                    formData.put("Notes", notesField.getText().toString());
                    formData.put("PersonOrCompanyType", personTypeSpinner.getSelectedItem().toString());
                    String deviceId = PreferenceStore.getInstance(getActivity()).getString("DeviceID");
                    formData.put("DeviceID",deviceId);

                    // The same map instance goes forward, so the next step adds to these entries
                    // and does not start over.
                    listener.navigateTo(new CardRegistrationFragment(formData), 2);
                }
            }
        });

        personTypeSpinner = (SearchableSpinner) view.findViewById(R.id.spnPersonOrCompanyType);
        branchSpinner = (SearchableSpinner) view.findViewById(R.id.spnBranch);
        branchSpinner.setOnItemSelectedListener(this);
        // The repository must exist before the branch spinner is filled below and before a
        // selection resolves a name.
        repository = new BranchRepository(getActivity());
        repository.open();
        
        birthDateView = view.findViewById(R.id.et_birthDate);
        birthDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(birthDateView).show();
            }
        });
        ArrayList<String> list = new ArrayList<>();
        // The person-type options are fixed here, and the chosen label itself is stored as
        // PersonOrCompanyType.
        list.add("شخصي");
        list.add("شركة");
        AppUtils.fillSpinner(getActivity(), personTypeSpinner, list);
        AppUtils.fillSpinner(getActivity(), branchSpinner, repository.getBranchNames());
        nameField = view.findViewById(R.id.et_name);
        phoneField = view.findViewById(R.id.et_phone);
        notesField = view.findViewById(R.id.et_notes);
        emailField = view.findViewById(R.id.et_email);
        nationalityField = view.findViewById(R.id.et_nationality);
        addressField = view.findViewById(R.id.et_address);
        birthPlaceField = view.findViewById(R.id.et_birthPlace);
        maleButton = view.findViewById(R.id.rdMale);
        femaleButton = view.findViewById(R.id.rdFemale);

        return view;
    }
}
