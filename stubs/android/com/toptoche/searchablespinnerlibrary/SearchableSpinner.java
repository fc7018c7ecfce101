package com.toptoche.searchablespinnerlibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.Spinner;

/**
 * Stand-in for the SearchableSpinner library (com.toptoche.searchablespinner, not served here): a
 * Spinner whose click opens a list dialog with the given title and closing button. Only
 * setTitle and setPositiveButton are called by the app.
 */
public class SearchableSpinner extends Spinner {
    private String title;
    private String positiveButton;

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPositiveButton(String text) {
        this.positiveButton = text;
    }

    @Override
    public boolean performClick() {
        if (!(getAdapter() instanceof ListAdapter)) {
            return super.performClick();
        }
        // This dialog has no search field, unlike the library's searchable list.
        new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setAdapter((ListAdapter) getAdapter(), (dialog, which) -> setSelection(which))
                .setPositiveButton(positiveButton, null)
                .show();
        return true;
    }
}
