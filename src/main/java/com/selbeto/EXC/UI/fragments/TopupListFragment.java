/*
 * Lists subscriber top-up records fetched from a remote service and lets the user narrow them by
 * period, date and three filter fields. The fields of the fragment hold the current query (start
 * and end date, amount, subscriber number, notes); the period spinner, the date pickers, the
 * filter dialog and swipe-to-refresh each change that query and then call fetchTopups. fetchTopups
 * clears the adapter and posts the query as JSON through the app's Volley queue. A reply holding
 * records goes to parseResponse, which turns each JSON object into a Topup; any other reply is
 * shown in a dialog. setupListeners uses the views, pickers and date format that findViews
 * assigns, so findViews has to run first.
 */
package com.selbeto.EXC.UI.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ui.base.BaseFragment;
import app.callback.FilterCallback;
import app.common.core.listeners.OnClickAction;
import app.common.core.network.JsonPostRequest;
import app.transfer.list.TopupAdapter;
import app.dialog.FilterDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.selbeto.EXC.Api.ApiConfig;
import com.selbeto.EXC.App.AppController;
import com.selbeto.EXC.App.SessionManager;
import com.selbeto.EXC.Entities.Topup;
import com.selbeto.EXC.UI.activities.MainFrag;
import com.selbeto.EXC.Utilities.AppUtils;
import com.selbeto.EXC.Utilities.DateUtils;
import com.selbeto.EXC.bin_yazid.R;

import data.local.prefs.PreferenceStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the three date controls and as the refresh listener of the swipe
 * layout, so onClick and onRefresh below are driven directly by those views.
 */
public class TopupListFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private TextView fromDateView;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private TopupAdapter adapter;
    private Dialog progressDialog;
    private LinearLayoutManager layoutManager;
    private Spinner showTypeSpinner;
    private ImageView dateImage;
    private TextView toDateView;
    /**
     * setupListeners replaces this "-" with the current date before any load can run.
     */
    private String startDate = "-";
    private String endDate;
    private ImageView filterImage;
    /**
     * amount, subscriberNumber and notes are sent as they are; onFilterSelected sets one of them
     * at a time.
     */
    private String amount = "-";
    private String subscriberNumber = "-";
    private String notes = "-";
    /**
     * Refreshed from SessionManager on every fetch, so a renewed session is picked up on the next
     * load.
     */
    private String sessionId;
    private TextView emptyView;
    /**
     * Opens the single-date picker behind the calendar icon; fromDatePicker and toDatePicker serve
     * the period row shown for spinner position 3.
     */
    private DatePickerDialog dateDialog;
    private SimpleDateFormat dateFormat;
    private LinearLayout dateLayout;
    private DatePickerDialog fromDatePicker;
    private DatePickerDialog toDatePicker;

    /**
     * The list is cleared before the request goes out, so while loading and after a failed request
     * it stays empty; records come back only through parseResponse when a reply arrives.
     */
    private void fetchTopups()
    {
        adapter.clearTopups();
        showLoading();

        try {
            // Reads the session before the null check further down; if there is no session this
            // throws and the catch below hides the loading dialog and shows the error.
            sessionId = SessionManager.getInstance().getSessionId();
            // Gson turns this map into one JSON object with these keys as the request body;
            // String.valueOf turns a null session id into the text "null".
            Map<String, String> params = new HashMap<>();
            params.put("SessionID", String.valueOf(sessionId));
            params.put("DeviceID", PreferenceStore.getInstance(getActivity()).getString("DeviceID"));
            params.put("AccountName", PreferenceStore.getInstance(getActivity()).getString("AccountName"));
            params.put("TheStartDate", startDate);
            // endDate has no initial value and only gets one from the pickers or spinner
            // positions 2 and 3, so early requests may carry a null end date.
            params.put("TheEndDate", endDate);
            // Sends the label shown in the spinner, not its position, so the server receives the
            // display text of the chosen period.
            params.put("PeriodType", showTypeSpinner.getSelectedItem().toString());
            params.put("Amount", amount);
            params.put("SubscriberNumber", subscriberNumber);
            params.put("Notes", notes);
            if (SessionManager.getInstance() != null) {
                params.put("AccessToken", SessionManager.getInstance().getAccessToken());
            }

            // The request body is built once here; later changes to the query fields do not touch
            // a request that is already queued.
            String strParams = new Gson().toJson(params);
            String url = new ApiConfig(getActivity()).baseUrl + "GetListSubscriberTopup";

            Log.d("SR_TEST","GetListSubscriberTopup: url " + url);

            Request<String> postRequest = new JsonPostRequest(Request.Method.POST, url, strParams,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("SR_TEST","onResponse: response:-" + response);

                            // Also ends the swipe-refresh indicator, since the load may have been
                            // started by a pull.
                            hideLoading();
                            // A reply holding records is recognised only by containing the text
                            // "ID" as a key, quote first; anything else is either the quoted empty array or an error
                            // message shown as is.
                            if (response.contains("\"ID"))
                            {
                                // Backslashes are dropped first so the escaped quotes inside the
                                // reply become plain quotes, and only then are the outer
                                // characters stripped and the text parsed as a JSON array.
                                parseResponse(AppUtils.stripOuterChars(response.replace("\\","")));
                            }
                            else
                            {
                                if(response.equals("\"[]\""))
                                {
                                    AppUtils.showInfoDialog(getActivity(), "لا توجد بيانات");
                                }
                                else
                                {
                                    AppUtils.showMessageDialog(getActivity(), "السندات", response);
                                }
                            }
                            // Runs after every reply, including the empty and message cases; since
                            // the adapter was cleared before the request, those cases switch to
                            // the empty view.
                            updateEmptyState();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hideLoading();
                    Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                }
            });

            // Caching is off, so a refresh with the same query still reaches the server instead of
            // replaying an earlier reply.
            postRequest.setRetryPolicy(AppController.getRetryPolicy());
            postRequest.setShouldCache(false);
            AppController.getInstance().addToRequestQueue(postRequest, "regions");

        } catch (Exception e) {
            // Any failure while building or queueing the request ends here; the loading dialog is
            // closed so the screen is not left blocked.
            Log.i(TopupListFragment.class.getName(), "error >> "+e.getMessage());
            hideLoading();
            if (getActivity() != null) Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A null adapter counts as empty. INVISIBLE, not GONE, keeps the layout space of whichever
     * view is hidden.
     */
    private void updateEmptyState()
    {
        if(adapter != null && adapter.getItemCount() > 0)
        {
            emptyView.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        else
        {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The order of these labels is significant: positions 0 to 3 are the cases handled in
     * onItemSelected, so reordering the list changes which period logic runs.
     */
    private void setupShowTypeSpinner()
    {
        List<String> timeLines = new ArrayList<>();
        timeLines.add("خلال يوم");
        timeLines.add("خلال شهر");
        timeLines.add("حتى يوم");
        timeLines.add("خلال الفترة من");
        AppUtils.fillSpinner(getActivity(), showTypeSpinner, timeLines);
    }

    public static TopupListFragment newInstance() {
        return new TopupListFragment();
    }

    /**
     * Records are gathered into a local list and handed to the adapter only after the whole array
     * parses, so one bad object drops the entire batch rather than leaving a partial list.
     */
    private boolean parseResponse(String response)
    {
        ArrayList<Topup> logs = new ArrayList<>();
        Log.d("SR_TEST","parseResponse: " + response);

        try
        {
            JSONArray jsonArray = new JSONArray(response);
            int iCount = jsonArray.length();
            for (int i = 0; i < iCount; i++)
            {
                JSONObject obj = jsonArray.getJSONObject(i);
                Topup topup = new Topup();

                // optInt yields 0 for a missing or non-numeric number, while getDouble and
                // getString throw JSONException for a missing key, which aborts the batch.
                topup.setTheNumber(obj.optInt("الرقم"));
                topup.setAmount(obj.getDouble("المبلغ"));

                topup.setSubscriberNumber(obj.getString("موبايل المشترك"));
                topup.setServiceName(obj.getString("نوع الخدمة"));

                // Keep only the date part before the time separator; a value without one is kept whole
                String date = obj.getString("التاريخ").split("T")[0];

                Log.d("SR_TEST","parseResponse: " + date);

                topup.setDateAsString(date);
                Log.d("SR_TEST","parseResponse: Done");
                Log.d("SR_TEST","♂: Transfer " + topup);
                logs.add(topup);
            }
            adapter.addTopups(logs);
            ((MainFrag) getActivity()).setSubtitle("عدد النتائج : " + adapter.getItemCount());
        }
        catch (JSONException e)
        {
            // Parse errors are reported as a toast; the list stays as cleared by fetchTopups.
            AppUtils.showToast(getActivity(), e.getMessage());
        }

        return true;
    }

    private void initAdapter() {
        // The adapter is bound to the activity context; setupRecyclerView attaches it, so this
        // must run before that.
        adapter = new TopupAdapter(getActivity());
    }

    private void setupRecyclerView()
    {
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Lets RecyclerView skip re-measuring itself when items change, since its size does not
        // depend on the content.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * All three dialogs are built once, opening on today's date; their listeners use dateFormat,
     * which findViews creates before calling this method.
     */
    private void setupDatePickers()
    {
        // Locale.US keeps the yyyy-MM-dd digits in ASCII whatever the device locale, which is the
        // form sent to the server.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        formatter.format(Calendar.getInstance().getTime());

        Calendar calendar = Calendar.getInstance();
        // The single-date dialog behind the calendar icon sets the start and end date and reloads at
        // once; both labels show that date in the yyyy-MM-dd form.
        dateDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                Calendar cal = Calendar.getInstance();
                // DatePicker months are zero-based, matching Calendar.set, so the values pass
                // through unchanged; only the date part is formatted.
                cal.set(year, month, day);
                startDate = dateFormat.format(cal.getTime());
                endDate = startDate;

                fromDateView.setText(startDate);
                toDateView.setText(startDate);

                fetchTopups();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        // Picking the start of a period only stores it; the load runs when the end date is picked
        // in toDatePicker.
        fromDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                Calendar cal = Calendar.getInstance();
                cal.set(year, month, dayOfMonth);
                fromDateView.setText(formatter.format(cal.getTime()));
                startDate = formatter.format(cal.getTime());
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));


        // Choosing the end date completes the period and triggers the load with the start date
        // already stored.
        toDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                Calendar cal = Calendar.getInstance();
                cal.set(year, month, day);
                toDateView.setText(dateFormat.format(cal.getTime()));
                endDate = dateFormat.format(cal.getTime());
                fetchTopups();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_transfers_list;
    }

    @Override
    protected String getToolbarTitle() {
        return null;
    }

    @Override
    protected void onSearchQuery(String subtitle) {
    }

    @Override
    protected String getSearchHint() {
        return null;
    }

    /**
     * Builds the progress dialog, binds the date controls to onClick and prepares the pickers and
     * period spinner.
     */
    @Override
    protected void findViews(View view)
    {
        emptyView = (TextView) view.findViewById(R.id.list_empty);

        progressDialog = AppUtils.createCustomDialog(getActivity());
        recyclerView = (RecyclerView) view.findViewById(R.id.rvTransfersList);
        filterImage = (ImageView) view.findViewById(R.id.ivFilter);
        dateImage = (ImageView) view.findViewById(R.id.imgDate);
        fromDateView = (TextView) view.findViewById(R.id.tvFromDate);
        toDateView = (TextView) view.findViewById(R.id.tvToDate);
        dateLayout = (LinearLayout) view.findViewById(R.id.layout_date);

        dateImage.setOnClickListener(this);
        fromDateView.setOnClickListener(this);
        toDateView.setOnClickListener(this);

        showTypeSpinner = (Spinner) view.findViewById(R.id.spnShowType);

        // Must exist before setupDatePickers, whose listeners format with it.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.US);

        setupDatePickers();
        setupShowTypeSpinner();
    }

    /**
     * Runs after findViews and depends on the views it set, including fromDateView, toDateView and
     * showTypeSpinner.
     */
    @Override
    protected void setupListeners(View view) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(this);

        // Both labels start at today; endDate is not set here and gets a value only from the
        // pickers or spinner positions 2 and 3.
        startDate = DateUtils.getCurrentDate();
        fromDateView.setText(startDate);
        toDateView.setText(startDate);

        // An adapter that already holds items is kept, so a recreated view shows the previous
        // results instead of starting empty.
        if (adapter == null || adapter.getItemCount() == 0) {
            initAdapter();
        }
        setupRecyclerView();

        // The spinner reports its initial selection once laid out, so position 0 here also
        // performs the first load of the screen.
        showTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Positions 0 to 2 hide the period row and show the single-date icon;
                    // positions 0 and 1 leave endDate as it was.
                    if(position == 0)
                    {
                        dateImage.setVisibility(View.VISIBLE);

                        startDate = DateUtils.getCurrentDate();
                        fetchTopups();

                        dateLayout.setVisibility(View.GONE);
                    }
                    else if(position == 1)
                    {
                        dateImage.setVisibility(View.VISIBLE);

                        startDate = DateUtils.getCurrentDate();

                        dateLayout.setVisibility(View.GONE);
                        fetchTopups();
                    }
                    else if(position == 2)
                    {
                        dateImage.setVisibility(View.VISIBLE);

                        startDate = DateUtils.getCurrentDate();
                        endDate = DateUtils.getCurrentDate();

                        dateLayout.setVisibility(View.GONE);
                        fetchTopups();
                    }
                    else if(position == 3)
                    {
                        // The period is loaded once the user picks its dates
                        dateImage.setVisibility(View.GONE);
                        startDate = DateUtils.getCurrentDate();
                        endDate = DateUtils.getCurrentDate();

                        dateLayout.setVisibility(View.VISIBLE);
                    }

                } catch (Exception ignored) { }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        filterImage.setOnClickListener(new OnClickAction() {
            @Override
            public void onAction(View view) {
                // These labels are the keys the dialog offers and the cases matched in
                // onFilterSelected, so both places must use the same text.
                List<String> filterKeys = new ArrayList<>();
                filterKeys.add("المبلغ");
                filterKeys.add("رقم المشترك");
                filterKeys.add("الملاحظات");
                DialogFragment filterDialogFragment = FilterDialog.newInstance(filterKeys, new FilterCallback() {
                    @Override
                    public void onFilterSelected(String s)
                    {
                        filterImage.setImageResource(R.drawable.ic_filter_selected);
                        // The selection is a label, a colon and the value; with a value such as
                        // "12:30" only "12" reaches tmp[1], since split cuts at every colon.
                        String[] tmp = s.split(":");
                        switch (tmp[0])
                        {
                            case "رقم المشترك":
                                subscriberNumber = tmp[1];
                                break;
                            case "المبلغ":
                                amount = tmp[1];
                                break;
                            case "الملاحظات":
                                notes = tmp[1];
                                break;
                        }
                        // Reloads after any selection, even one whose label matches no case and
                        // changes no field.
                        fetchTopups();
                    }

                    @Override
                    public void onFilterCleared()
                    {
                        filterImage.setImageResource(R.drawable.ic_filter);

                        // Resetting the spinner from another position triggers onItemSelected
                        // and a load, so only a reset already at position 0 loads here.
                        boolean samePeriod = showTypeSpinner.getSelectedItemPosition() == 0;
                        // Only a reset from another position triggers onItemSelected, which is why
                        // samePeriod was taken before this call.
                        showTypeSpinner.setSelection(0);

                        // Clearing also resets amount, subscriberNumber and notes to "-" (not set).
                        amount = subscriberNumber = notes = "-";
                        startDate = DateUtils.getDefaultDate();
                        if (samePeriod) fetchTopups();
                    }
                });

                // Shown through the activity's support fragment manager under a fixed tag.
                if (filterDialogFragment != null) {
                    filterDialogFragment.show(getActivity().getSupportFragmentManager(), "filterDialogFragment");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view identity to the matching picker; the single-date dialog reloads at
        // once, the period pickers as described above.
        if(v == dateImage) dateDialog.show();
        else if(v == fromDateView) fromDatePicker.show();
        else if(v == toDateView) toDatePicker.show();
    }

    @Override
    public void onRefresh() {
        // Reloads with whatever query the fields hold now; the filters and dates are not reset.
        fetchTopups();
    }

    @Override
    public void showLoading() { progressDialog.show(); }

    @Override
    public void hideLoading() {
        // Both indicators are closed because a load can be started either by the code, which shows
        // the dialog, or by a pull, which shows the refresh indicator.
        progressDialog.dismiss();
        refreshLayout.setRefreshing(false);
    }

}
