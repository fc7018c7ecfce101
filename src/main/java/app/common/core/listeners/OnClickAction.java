package app.common.core.listeners;

import android.view.View;

/**
 * A click listener whose subclasses implement only onAction.
 */
public abstract class OnClickAction implements View.OnClickListener {

    /**
     * Final, so every subclass handles clicks only through onAction.
     */
    @Override
    public final void onClick(View v) {
        onAction(v);
    }

    public abstract void onAction(View v);
}
