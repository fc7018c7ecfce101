/*
 * Shows a full-width dialog where the user picks a field from a spinner and types a value. Apply
 * sends the pair to the FilterCallback as a "field:value" string, and Cancel tells it to clear the
 * filter; both then close the dialog. The field names travel in the fragment arguments and are
 * read back in onCreate, then bound to the spinner when the view is built. The spinner's selection
 * listener keeps selectedField up to date for buildFilterString to read.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import app.callback.FilterCallback;

import com.selbeto.EXC.bin_yazid.R;

import java.util.ArrayList;
import java.util.List;

public class FilterDialog extends DialogFragment {
    private List<String> options;
    private FilterCallback listener;
    private EditText valueInput;
    private Spinner fieldSpinner;
    /**
     * Written only by the spinner's item-selected listener and read by buildFilterString when
     * Apply is clicked.
     */
    private String selectedField;

    // builds "field:value" from the selected field and the entered value
    private String buildFilterString() {
        // For example, field "name" with typed text "Ali" gives "name:Ali"; the typed text is used
        // as entered, without trimming.
        return selectedField + ":" + valueInput.getText().toString();
    }

    private void populateSpinner() {
        // Uses the options list that onCreate read from the arguments, so this must run after
        // onCreate.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getActivity(), android.R.layout.simple_spinner_item, options);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fieldSpinner.setAdapter(adapter);
    }

    public static FilterDialog newInstance(List<String> options, FilterCallback listener) {
        FilterDialog dialog = new FilterDialog();
        // The options go in the arguments, so a dialog the system recreates still has them; the
        // listener is set on the instance, which a bundle cannot hold.
        Bundle args = new Bundle();
        // Copied into an ArrayList because putStringArrayList takes only that type, so callers may
        // pass any List.
        args.putStringArrayList("options", new ArrayList<>(options));
        dialog.setArguments(args);
        dialog.listener = listener;
        return dialog;
    }

    private void bindViews(View view) {
        valueInput = view.findViewById(R.id.etValue);
        fieldSpinner = view.findViewById(R.id.spnField);
        // Runs before onCreateView adds the selection listener, because that step uses the
        // fieldSpinner assigned here.
        populateSpinner();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = this.getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            // Done in onStart because the dialog's window exists by then; the width fills the
            // screen and the height fits the content.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT); // to make width 100%
            window.setWindowAnimations(R.style.alertDialogAnimation);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key must match the one newInstance writes.
        options = getArguments().getStringArrayList("options");
        // A dialog the system recreates has lost its listener, so it closes itself.
        if (listener == null) dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_filters, container, false);
        bindViews(view);

        Button applyButton = (Button) view.findViewById(R.id.filter_btn_apply);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String filterString = buildFilterString();
                // The listener is notified before dismiss is called.
                listener.onFilterSelected(filterString);
                dismiss();
            }
        });

        Button cancelButton = (Button) view.findViewById(R.id.filter_btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFilterCleared();
                dismiss();
            }
        });

        // The adapter is already set by bindViews, so selections map to entries of options.
        fieldSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                try {
                    FilterDialog.this.selectedField = adapterView.getItemAtPosition(i).toString();
                } catch (Exception e) {
                    // If reading the item throws, the field becomes empty, and the filter string
                    // then begins with ":".
                    FilterDialog.this.selectedField = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        return view;
    }
}
