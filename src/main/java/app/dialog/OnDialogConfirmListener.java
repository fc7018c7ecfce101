/*
 * Called by FancyDialogBuilder after its button closes the dialog.
 */
package app.dialog;

public interface OnDialogConfirmListener {
    void onConfirm();
}
