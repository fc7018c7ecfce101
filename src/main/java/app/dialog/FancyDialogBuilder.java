/*
 * Fluent builder for a one-button message dialog that is laid out entirely in code. The setters
 * only record values; show() builds a vertical layout with an optional coloured header and icon, a
 * bold title, a message and a full-width button, then wraps it in an AlertDialog. Colour and
 * drawable fields hold resource ids that are resolved only inside show(), and 0 marks a part as
 * unset so it keeps its default look. Each show() call builds a new dialog from the current
 * values.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

/**
 * A message dialog with a coloured header holding an icon, a title, a message and one button.
 * Built in code; set what is needed, then show().
 */
public class FancyDialogBuilder {
    private final Context context;
    private String title;
    private String message;
    /**
     * Holds a colour resource id, not a colour value. 0 leaves the header without its own
     * background.
     */
    private int backgroundColor;
    private int icon;
    private int iconTint;
    /**
     * While this is true, the back key can close the dialog, and the confirm listener is not
     * called in that case.
     */
    private boolean cancelable = true;
    private int positiveButtonBackground;
    /**
     * Default label, used unless setPositiveButtonText replaces it.
     */
    private String positiveButtonText = "موافق";
    private OnDialogConfirmListener listener;

    public FancyDialogBuilder(Context context) {
        this.context = context;
    }

    public FancyDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public FancyDialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public FancyDialogBuilder setBackgroundColor(@ColorRes int colorRes) {
        this.backgroundColor = colorRes;
        return this;
    }

    public FancyDialogBuilder setIcon(@DrawableRes int drawableRes, @ColorRes int tintColorRes) {
        this.icon = drawableRes;
        this.iconTint = tintColorRes;
        return this;
    }

    public FancyDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public FancyDialogBuilder setPositiveButtonBackground(@ColorRes int colorRes) {
        this.positiveButtonBackground = colorRes;
        return this;
    }

    public FancyDialogBuilder setPositiveButtonText(String text) {
        this.positiveButtonText = text;
        return this;
    }

    public FancyDialogBuilder setOnPositiveClickListener(OnDialogConfirmListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        // This is 16 dp in pixels. Example: density 2.0 gives 32 px, which makes the icon 4 × 32 =
        // 128 px square.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER);
        header.setPadding(pad, pad, pad, pad);
        // 0 means unset. Resolving 0 through ContextCompat.getColor would throw, so it is skipped.
        if (backgroundColor != 0) {
            header.setBackgroundColor(ContextCompat.getColor(context, backgroundColor));
        }
        if (icon != 0) {
            ImageView iconView = new ImageView(context);
            iconView.setImageResource(icon);
            // The tint is applied only when an icon is set; a tint without an icon has no effect.
            if (iconTint != 0) {
                iconView.setColorFilter(ContextCompat.getColor(context, iconTint));
            }
            header.addView(iconView, new LinearLayout.LayoutParams(pad * 4, pad * 4));
        }
        layout.addView(header);

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(20);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(pad, pad, pad, 0);
        layout.addView(titleView);

        TextView messageView = new TextView(context);
        messageView.setText(message);
        messageView.setTextSize(16);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(pad, pad, pad, pad);
        layout.addView(messageView);

        Button button = new Button(context);
        button.setText(positiveButtonText);
        // White text is set only together with a custom background; otherwise the button keeps its
        // default style.
        if (positiveButtonBackground != 0) {
            button.setBackgroundColor(ContextCompat.getColor(context, positiveButtonBackground));
            button.setTextColor(Color.WHITE);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(pad, 0, pad, pad);
        layout.addView(button, params);

        // The dialog is created after the layout so that the click listener below can capture it
        // and dismiss it.
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(layout)
                .setCancelable(cancelable)
                .create();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before onConfirm runs. The listener is optional, so it may be
                // null.
                dialog.dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        dialog.show();
    }
}
