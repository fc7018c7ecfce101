/*
 * Shows a list of transfers fetched from the server for a chosen period and optional filters.
 * Shared fields hold the period mode from the spinner, the dates from three date pickers, and the
 * amount, receiver and notes filters. Most changes to them call loadTransfers, which posts them as
 * JSON and hands a reply containing rows to parseTransfers. parseTransfers builds
 * TransfersDelivering items, adds them to the adapter and writes the count into the host
 * activity's subtitle, and then updateEmptyState switches between the list and the empty text.
 * setupListeners reads views that findViews looks up, so findViews has to run first.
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
import app.transfer.list.TransferDeliveringAdapter;
import app.dialog.FilterDialog;

import app.callback.FilterCallback;
import app.common.core.network.JsonPostRequest;
import app.common.core.listeners.OnClickAction;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.selbeto.EXC.Api.ApiConfig;
import com.selbeto.EXC.App.AppController;
import com.selbeto.EXC.App.SessionManager;
import com.selbeto.EXC.Entities.TransfersDelivering;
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
import org.json.JSONTokener;

/**
 * Fragment that lists transfers and reacts to date-view clicks and pull-to-refresh, re-querying
 * the server with the current period and filter fields.
 */
public class TransfersListFragment extends BaseFragment
        implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView                    recyclerView;
    private TextView                        emptyView;
    private LinearLayoutManager             layoutManager;
    private TransferDeliveringAdapter adapter;
    private Dialog                          progressDialog;

    /**
     * These strings go out as request parameters, and "-" is what is sent while a filter has no
     * value. endDate stays unset until the single-date picker, the end picker or spinner positions
     * 2 and 3 assign it; positions 0 and 1 leave it as it was.
     */
    private String startDate = "-",sessionId,amountFilter="-",receiverFilter="-",notesFilter="-",endDate;

    private SwipeRefreshLayout refreshLayout;

    private DatePickerDialog dateDialog;
    private SimpleDateFormat dateFormat;
    private ImageView             filterImage;
    private ImageView             dateImage;
    private Spinner               showTypeSpinner;
    private DatePickerDialog fromDateDialog, toDateDialog ;
    private TextView fromDateText;
    private TextView toDateText;
    private LinearLayout dateLayout ;

    @Override
    public void onClick(View view) {
        // Views are matched by identity, so only the three views registered in findViews open a
        // picker, and any other view is ignored.
        if (view == dateImage)
            dateDialog.show();
        else if (view == fromDateText )
            fromDateDialog.show();
        else if (view == toDateText )
            toDateDialog.show();
    }



    private void loadTransfers() {
        // Old rows are dropped before the request goes out, so a failed request leaves the list
        // empty rather than showing stale results.
        adapter.clearTransfers();
        showLoading();
        try {
            sessionId = SessionManager.getInstance().getSessionId();
            Map<String, String> params = new HashMap<String, String>();
            params.put("SessionID", String.valueOf(sessionId));
            params.put("DeviceID", PreferenceStore.getInstance(getActivity()).getString("DeviceID"));
            params.put("AccountName", PreferenceStore.getInstance(getActivity()).getString("AccountName"));
            params.put("TheStartDate", startDate);
            params.put("TheEndDate", endDate);
            // The spinner's label text is sent as the period type, so the order of labels in
            // populateShowTypes must match the position branches in the spinner listener.
            params.put("PeriodType", showTypeSpinner.getSelectedItem().toString());
            params.put("Amount", amountFilter);
            params.put("ReceiverName", receiverFilter);
            params.put("Notes", notesFilter);
            // This null check runs after getSessionId has already been called on the same session.
            // A null session throws earlier; the outer catch logs it and hides the loading.
            if (SessionManager.getInstance() != null){
                params.put("AccessToken",SessionManager.getInstance().getAccessToken());
            }
            // The whole map becomes one JSON object, and JsonPostRequest sends it as the POST body
            // with the reply passed back as a raw String.
            String jsonParams = new Gson().toJson(params);
            String url = new ApiConfig(getActivity()).baseUrl + "GetListTransfersDelivering";
            Log.d("SR_TEST", "GetListSubscriberTopup: url " + url);
            JsonPostRequest jsonObjectRequest = new JsonPostRequest(Request.Method.POST, url, jsonParams,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String returnValue) {
                            // Loading is hidden before the branches, so the dialog closes
                            // whichever way the reply is handled.
                            hideLoading();


                            if (returnValue.contains("ID")) {
                                // parseTransfers decodes the escaped JSON string, so one
                                // such as "[{\"ID\":1}]" turns into a parseable array.
                                parseTransfers(returnValue);
                            }
                            else if(returnValue.equals("\"[]\"")){
                                // Reached when the reply has no "ID" and is exactly the quoted
                                // text of an empty JSON array, so the server found no rows.
                                AppUtils.showInfoDialog(getActivity(), "لا توجد بيانات");
                            }
                            else {
                                // Any other reply without "ID" is treated as a server message and
                                // shown as it came.
                                AppUtils.showMessageDialog(getActivity(), "الحوالات", returnValue);
                            }
                            // Runs after every successful reply, so the empty text appears for a
                            // no-data reply, a message reply, or rows that failed to parse.
                            updateEmptyState();

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network and HTTP failures land here; the list was already cleared at the
                    // start of loadTransfers.
                    hideLoading();
                    Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG)
                            .show();

                }
            });
            // No caching keeps Volley from answering a repeated query with an earlier result; the
            // retry policy comes from AppController.
            jsonObjectRequest.setRetryPolicy(AppController.getRetryPolicy());
            jsonObjectRequest.setShouldCache(false);
            AppController.getInstance().addToRequestQueue(jsonObjectRequest, "regions");
        } catch (Exception error) {
            // Catches failures while building the request, such as reading session values, and
            // stops both loading indicators.
            Log.i(TransfersListFragment.class.getName(),
                    "error >> " + error.getMessage());
            hideLoading();
            if (getActivity() != null) Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
        }
    }


    private void updateEmptyState() {
        // A null adapter counts as empty. INVISIBLE keeps each view's space in the layout, unlike
        // GONE.
        if(adapter == null || adapter.getItemCount()<=0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        }
        else  {
            emptyView.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }



    private void populateShowTypes() {

        // Positions 0 to 3 here are the positions the spinner listener branches on, with position
        // 3 being the only one that shows the from/to range row.
        final List<String> showTypeList = new ArrayList<>();
        showTypeList.add("خلال يوم");
        showTypeList.add("خلال شهر");
        showTypeList.add("حتى يوم");
        showTypeList.add("خلال الفترة من");
        AppUtils.fillSpinner(getActivity(), showTypeSpinner, showTypeList);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh repeats the query with the current fields; hideLoading later stops the
        // refresh spinner.
        loadTransfers();
    }

    public static TransfersListFragment newInstance() {
        return new TransfersListFragment();
    }

    @Override
    public void showLoading() {
        progressDialog.show();
    }

    @Override
    public void hideLoading() {
        // Stops both indicators, the dialog and the swipe-refresh spinner, so one call ends either
        // kind of loading.
        progressDialog.dismiss();
        refreshLayout.setRefreshing(false);
    }

    /**
     * Builds every item into a local list before touching the adapter, so if any row has a missing
     * or mistyped key, none of the batch is shown. The result is always true.
     */
    private boolean parseTransfers(String response) {
        ArrayList<TransfersDelivering> delivers = new ArrayList<>();
        TransfersDelivering          transfersDelivering = null;
        try {
            // nextValue on a quoted JSON string yields the unquoted text, which is then parsed as
            // the array. If the reply is already an array, toString re-serializes it, so both
            // forms parse.
            JSONArray array = new JSONArray(new JSONTokener(response).nextValue().toString());
            for (int i = 0; i < array.length(); i++) {
                JSONObject cursor = array.getJSONObject(i);
                transfersDelivering = new TransfersDelivering();
                // optInt gives 0 when "ID" is missing, while the getX calls below throw
                // JSONException for a missing key.
                transfersDelivering.setTransferID(cursor.optInt("ID"));
                transfersDelivering.setPublicNumber(cursor.getLong("الرقم العام"));
                transfersDelivering.setAmount(cursor.getDouble("مبلغ الحوالة"));
                transfersDelivering.setExchangeAmount(
                        cursor.getDouble("مبلغ الصرف"));
                transfersDelivering.setExchangeCurrencyName(
                        cursor.getString("عملة الصرف"));
                transfersDelivering.setCurrencyName(
                        cursor.getString("عملة الحوالة"));
                transfersDelivering
                        .setReceiverName(cursor.getString("المستلم"));
                transfersDelivering.setBillNumber(cursor.getLong("رقم السند"));
                // The center commission is the sum of two fields read with getLong, so fractions
                // are dropped: 150.75 and 25.5 read as 150 and 25 and give 175.
                transfersDelivering.setCenterCommission(
                        cursor.getLong("عمولة الفرع") +
                                cursor.getLong("فارق العمولة"));
                transfersDelivering.setCommissionCurrencyName(
                        cursor.getString("عملة العمولة"));
                // Only the part before the "T" is kept, so a value like "2024-01-05T00:00:00"
                // becomes "2024-01-05". A text without "T" is kept whole.
                String date = cursor.getString("التاريخ").split("T")[0];
                String transferDate =
                        cursor.getString("تاريخ الحوالة").split("T")[0];
                transfersDelivering.setTheDate(date);
                transfersDelivering.setSenderName(cursor.getString("المرسل"));
                transfersDelivering.setExchangeAccountName(
                        cursor.getString("حساب الصرف"));
                transfersDelivering.setTransferDate(transferDate);
                transfersDelivering.setTargetName(cursor.getString("الجهة"));
                transfersDelivering.setSourceName(cursor.getString("المصدر"));
                transfersDelivering.setNotes(cursor.getString("ملاحظات"));


                delivers.add(transfersDelivering);

            }
            // Items are appended, which relies on loadTransfers having cleared the adapter. The
            // subtitle shows the adapter's total, and the host activity must be MainFrag or the
            // cast throws ClassCastException.
            adapter.addTransfers(delivers);
            ((MainFrag) getActivity())
                    .setSubtitle("عدد النتائج : " + adapter.getItemCount());
        } catch (JSONException ex) {
            // Only JSON errors are caught here; the message appears as a toast and
            // updateEmptyState still runs afterwards.
            AppUtils.showToast(getActivity(), ex.getMessage());

        }
        return true;
    }

    private void initAdapter() {
        // A new adapter starts empty; setupListeners only calls this when no adapter with items
        // already exists.
        adapter = new TransferDeliveringAdapter(getActivity());
    }

    @Override
    protected String getToolbarTitle() {
        return null;
    }

    @Override
    protected void onSearchQuery(String s) {

    }

    @Override
    protected String getSearchHint() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_transfers_list;
    }

    @Override
    protected void findViews(View root) {
        emptyView = (TextView) root.findViewById(R.id.list_empty);
        // The progress dialog is created here, so showLoading and hideLoading work only after
        // findViews has run.
        progressDialog = AppUtils.createCustomDialog(getActivity());
        recyclerView = (RecyclerView) root.findViewById(R.id.rvTransfersList);
        filterImage = (ImageView) root.findViewById(R.id.ivFilter);
        dateImage = (ImageView) root.findViewById(R.id.imgDate);
        dateImage.setOnClickListener(this);
        showTypeSpinner = (Spinner) root.findViewById(R.id.spnShowType);
        fromDateText = (TextView) root.findViewById(R.id.tvFromDate);
        toDateText = (TextView) root.findViewById(R.id.tvToDate);
        dateLayout = (LinearLayout) root.findViewById(R.id.layout_date);

        dateImage.setOnClickListener(this);
        fromDateText.setOnClickListener(this);
        toDateText.setOnClickListener(this);

        // Locale.US keeps the digits in formatted dates ASCII even when the device uses an Arabic
        // locale.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        setupDatePickers();
        populateShowTypes();
    }

    private void setupRecyclerView() {
        // Animator
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Fixed size is declared because row changes come from the adapter and do not resize the
        // RecyclerView itself.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }


    private void setupDatePickers() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        // All three pickers open on the date this method runs, not on the date they last returned.
        final Calendar calendar = Calendar.getInstance();


        // The single-date picker sets startDate and endDate and reloads immediately. Both range
        // labels show that date in the yyyy-MM-dd form.
        dateDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                Calendar c = Calendar.getInstance();
                // monthOfYear is zero-based, as Calendar expects, so a picked month index of 2
                // formats as "03" in yyyy-MM-dd.
                c.set(year, monthOfYear, dayOfMonth);
                startDate = dateFormat.format(c.getTime());
                endDate = startDate;
                fromDateText.setText(startDate);
                toDateText.setText(startDate);
                loadTransfers();

            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        fromDateDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                Calendar c = Calendar.getInstance();
                c.set(year, monthOfYear, dayOfMonth);
                // Picking the start of a range only stores it; the query runs once the end date is
                // picked in toDateDialog.
                fromDateText.setText(formatter.format(c.getTime()));
                startDate = formatter.format(c.getTime());
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        toDateDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                Calendar c = Calendar.getInstance();
                c.set(year, monthOfYear, dayOfMonth);
                toDateText.setText(dateFormat.format(c.getTime()));
                endDate = dateFormat.format(c.getTime());
                // Sends the range held in startDate and endDate. If the start picker was never
                // used, startDate is whatever the spinner or an earlier pick set.
                loadTransfers();

            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    protected void setupListeners(View root) {
        // The refresh layout is looked up here rather than in findViews, so hideLoading needs this
        // method to have run.
        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(this);
        // Both labels show today, but endDate is not set here; it stays unset until a picker or
        // spinner position 2 or 3 gives it a value.
        startDate =  DateUtils.getCurrentDate() ;

        fromDateText.setText(startDate);
        toDateText.setText(startDate);


        // A non-empty adapter is kept and reattached, so its rows survive the view being rebuilt.
        if(adapter == null || adapter.getItemCount() == 0){
            initAdapter();
        }
        setupRecyclerView();

        showTypeSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                        // Every branch resets startDate to today. Positions 0, 1 and 2 reload at
                        // once and hide the range row, and only position 2 also sets endDate to
                        // today.
                        try {
                            if (position == 0) {
                                dateImage.setVisibility(View.VISIBLE);
                                startDate =  DateUtils.getCurrentDate();
                                loadTransfers();
                                dateLayout.setVisibility(View.GONE);

                            } else if (position == 1) {
                                dateImage.setVisibility(View.VISIBLE);
                                startDate =  DateUtils.getCurrentDate();
                                dateLayout.setVisibility(View.GONE);
                                loadTransfers();

                            } else if (position == 2) {
                                dateImage.setVisibility(View.VISIBLE);
                                startDate =  DateUtils.getCurrentDate();
                                endDate =DateUtils.getCurrentDate();
                                dateLayout.setVisibility(View.GONE);
                                loadTransfers();

                            } else if (position == 3) {
                                // Range mode hides the single-date icon and shows the from/to row
                                // without loading; the load waits for the end picker.
                                dateImage.setVisibility(View.GONE);
                                startDate =  DateUtils.getCurrentDate();
                                endDate =  DateUtils.getCurrentDate();
                                dateLayout.setVisibility(View.VISIBLE);
                            }

                        } catch (Exception exp) {
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });


        // Opens a dialog with three filter names. Selecting one stores its value and reloads, and
        // clearing resets all filters.
        filterImage.setOnClickListener(new OnClickAction() {
            @Override
            public void onAction(View v) {
                final List<String> filterList = new ArrayList<>();
                filterList.add("مبلغ الحوالة");
                filterList.add("المستلم");
                filterList.add("الملاحظات");

                DialogFragment fragmentDialog =
                        FilterDialog.newInstance(filterList, new FilterCallback() {

                                    @Override
                                    public void onFilterSelected(String item) {
                                        filterImage.setImageResource(R.drawable.ic_filter_selected);
                                        // item has the form "<filter name>:<value>"
                                        String[] array = item.split(":");
                                        // A name matching none of the cases changes no filter, but
                                        // the reload still runs with the old values. Only the text
                                        // between the first and second colon is kept as the value.
                                        switch (array[0]) {
                                            case "مبلغ الحوالة":
                                                amountFilter = array[1];
                                                break;
                                            case "المستلم":
                                                receiverFilter = array[1];
                                                break;
                                            case "الملاحظات":
                                                notesFilter = array[1];
                                                break;
                                        }
                                        loadTransfers();
                                    }

                                    // Clearing resets the spinner to the first mode and reloads.
                                    // The amount, receiver and notes filters are reset too; from
                                    // another mode the spinner's listener does the reload.
                                    @Override
                                    public void onFilterCleared() {
                                        filterImage.setImageResource(R.drawable.ic_filter);
                                        // This is read before setSelection because selecting the
                                        // position that is already selected fires no selection
                                        // event, so the reload has to be done here.
                                        boolean samePeriod = showTypeSpinner.getSelectedItemPosition() == 0;
                                        showTypeSpinner.setSelection(0);
                                        startDate =  DateUtils.getCurrentDate();
                                        amountFilter = receiverFilter = notesFilter = "-";
                                        if (samePeriod) loadTransfers();

                                    }
                                });
                // The dialog is shown through the activity's fragment manager, so getActivity must
                // be non-null when the filter icon is clicked.
                if (fragmentDialog != null)
                    fragmentDialog.show(getActivity().getSupportFragmentManager(), "filterDialogFragment");
            }
        });



    }


}
