package app.ui.base;

/**
 * A screen that shows the progress and the reply of a RequestPresenter request.
 */
public interface DataView {
    void showLoading();

    void showError(String error);

    void onResponse(String response);

    /**
     * Called before onResponse or showError, so the reply is not hidden behind the dialog.
     */
    void hideLoading();
}
