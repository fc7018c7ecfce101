package app.ui.base;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.selbeto.EXC.Utilities.AppUtils;

/**
 * Base of the service screens. Subclasses give the layout, find their views and set up listeners;
 * request screens return the request envelope from getRequestBody and get the reply in
 * onResponseSuccess, list screens give the title hooks.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Created on the first showLoading and reused afterwards; hideLoading before that does
     * nothing.
     */
    private Dialog loadingDialog;

    protected abstract int getLayoutId();

    protected abstract void findViews(View root);

    protected abstract void setupListeners(View root);

    /**
     * The request body to send; read once per sendRequest.
     */
    protected String getRequestBody() {
        return null;
    }

    protected void onResponseSuccess(String response) {
    }

    /**
     * Used as the request tag.
     */
    protected String getServiceName() {
        return null;
    }

    protected String getToolbarTitle() {
        return null;
    }

    protected void onSearchQuery(String query) {
    }

    protected String getSearchHint() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        View root = inflater.inflate(getLayoutId(), container, false);
        findViews(root);
        setupListeners(root);
        return root;
    }

    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = AppUtils.createCustomDialog(getActivity());
        }
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Posts the body from getRequestBody to the server's envelope endpoint and hands the reply to
     * onResponseSuccess. A failure is shown as a toast.
     */
    protected void sendRequest() {
        // Read once, before the presenter is made.
        String body = getRequestBody();
        // A new presenter for each call. Several calls can be in flight at once, and they all
        // share one loading dialog.
        RequestPresenter presenter = new RequestPresenter(getActivity());
        presenter.attach(new DataView() {
            @Override
            public void showLoading() {
                BaseFragment.this.showLoading();
            }

            @Override
            public void showError(String error) {
                AppUtils.showToast(getActivity(), error);
            }

            @Override
            public void onResponse(String response) {
                onResponseSuccess(response);
            }

            @Override
            public void hideLoading() {
                BaseFragment.this.hideLoading();
            }
        });
        // An empty endpoint posts to the base URL. A null or empty service name falls back to
        // AppController's TAG as the tag.
        presenter.request("", body, getServiceName());
    }
}
