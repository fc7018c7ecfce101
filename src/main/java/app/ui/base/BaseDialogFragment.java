/*
 * Supplies a full-screen dialog fragment skeleton for screens that send requests through
 * RequestPresenter. Subclasses give the layout, the request parts and the success handler, and
 * this class attaches itself to the presenter as the view. onCreateView must run before fetchData,
 * since it creates the presenter and the loading dialog that showLoading and hideLoading use.
 * onResponse filters empty, session and licence replies before passing the rest to handleSuccess.
 */
package app.ui.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;

import com.selbeto.EXC.App.AppController;
import com.selbeto.EXC.Utilities.AppUtils;
import com.selbeto.EXC.Utilities.DateUtils;
import com.selbeto.EXC.bin_yazid.R;
import data.local.prefs.PreferenceStore;

public abstract class BaseDialogFragment extends DialogFragment implements DataView {
    protected Activity activity;
    private Dialog dialog;
    private RequestPresenter presenter;
    View view;

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            // MATCH_PARENT for both width and height, so the dialog window fills the screen.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setWindowAnimations(R.style.dialogFragmentAnimation);
            // Returning false consumes no keys, so back and other keys keep their default dialog
            // behaviour.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                     KeyEvent event) {
                    return false;
                }
            });
        }
    }

    @Override
    public void onStop() {
        // Cancels the loading dialog if onCreateView created it. The tracking event is sent on
        // every stop, before super.onStop.
        if (dialog != null) {
            dialog.cancel();
        }
        AppController.getInstance().trackEvent("fetch_account_sheet");

        super.onStop();
    }

    protected abstract int getLayoutId();

    protected abstract String getServiceName();

    abstract protected String getEndpoint();

    abstract protected String getRequestBody();

    abstract protected void handleSuccess(String response);

    abstract protected void initViews(View view);

    abstract protected void initListeners(View view);

    protected void fetchData() {
        // login_time is rewritten with DateUtils.now() before each request, as it also is in
        // onCreateView.
        PreferenceStore.getInstance(getActivity()).putString("login_time", DateUtils.now());
        presenter.request(getEndpoint(), getServiceName(), getRequestBody());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE, R.style.dialogFullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP_MR1) {
        }

        view = inflater.inflate(getLayoutId(), container, false);
        PreferenceStore.getInstance(getActivity()).putString("login_time", DateUtils.now());

        activity = getActivity();

        presenter = new RequestPresenter(getContext());
        presenter.attach(this);

        dialog = AppUtils.createCustomDialog(activity);

        // initViews and initListeners run before ButterKnife.bind, so ButterKnife-bound fields are
        // still unset during them and subclasses must work from the passed view there.
        initViews(view);
        initListeners(view);

        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void showLoading() {
        dialog.show();
    }

    @Override
    public void showError(String error) {
        AppUtils.showToast(getActivity(), error);
    }

    @Override
    public void onResponse(String response) {
        AppUtils.logLongResponse(response);

        // TextUtils.isEmpty is checked first and short-circuits, so stripOuterChars never receives
        // null or an empty string.
        if (TextUtils.isEmpty(response) || AppUtils.stripOuterChars(response).equals("[]")) {
            AppUtils.showToast(getActivity(), "لم يتم العثور على بيانات");
            return;
        } else if (AppUtils.stripOuterChars(response).equals("Invalid Session")) {
            AppUtils.redirectToLogin(getActivity());
            return;
        } else if (response.equals("PC Is Not Licenced")) {
            AppUtils.showMessageDialog(getActivity(), "وكلاء الصرافين", "هذا الجهاز غير مرخص");
            return;
        }

        // Only responses that pass all three checks reach the subclass.
        handleSuccess(response);
    }

    @Override
    public void hideLoading() {
        // Hides rather than dismisses, so the same dialog instance is reused across requests until
        // onStop cancels it.
        dialog.hide();
    }
}
