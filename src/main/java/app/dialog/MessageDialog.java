/*
 * Shows a title and a message taken from the fragment arguments, with yes and no buttons. Each
 * button passes the dialog itself to the ConfirmListener given to newInstance, and neither click
 * handler dismisses the dialog. Closing it is left to the listener.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.selbeto.EXC.bin_yazid.R;

public class MessageDialog extends DialogFragment {
    /**
     * Each dialog keeps its own listener. A bundle cannot hold it, so a dialog the system
     * recreates has none and closes itself.
     */
    private ConfirmListener listener;

    public static MessageDialog newInstance(String title, String msg, ConfirmListener confirmListener) {
        MessageDialog dialog = new MessageDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("msg", msg);
        dialog.setArguments(args);
        dialog.listener = confirmListener;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Checked before inflation; the view is still built and returned after dismiss is
        // requested.
        if (listener == null) dismiss();
        View view = inflater.inflate(R.layout.custom_alert_dialog, container, false);
        TextView title = (TextView) view.findViewById(R.id.txtTitle);
        TextView msg = (TextView) view.findViewById(R.id.txtMsg);
        Button okButton = (Button) view.findViewById(R.id.btnYes);
        Button noButton = (Button) view.findViewById(R.id.btnNo);
        title.setText(getArguments().getString("title"));
        msg.setText(getArguments().getString("msg"));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is passed so the listener can dismiss it or read its state.
                listener.onYes(MessageDialog.this);
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNo(MessageDialog.this);
            }
        });
        return view;
    }

    /**
     * Supplied by the caller of newInstance and held only on the instance.
     */
    public interface ConfirmListener {
        void onYes(MessageDialog dialog);
        void onNo(MessageDialog dialog);
    }
}
