/*
 * Shows a list of account transfers for the current session and lets the user narrow it by period,
 * date and one of three filters before it reloads from the server. Views are bound in findViews,
 * which also builds the date pickers and spinner. setupListeners then wires the list, spinner and
 * filter button. Every reload goes through loadTransfers: it clears the adapter, posts the fields
 * startDate, endDate, amount, receiverName and notes as JSON, and passes matching responses to
 * parseResponse. The spinner, pickers, filter dialog and swipe gesture only change those fields
 * and call loadTransfers again.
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
import app.transfer.list.TransferToAccountAdapter;
import app.dialog.FilterDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selbeto.EXC.Api.ApiConfig;
import com.selbeto.EXC.App.AppController;
import com.selbeto.EXC.App.SessionManager;
import com.selbeto.EXC.Entities.Transfer2;
import com.selbeto.EXC.UI.activities.MainFrag;
import com.selbeto.EXC.Utilities.AppUtils;
import com.selbeto.EXC.Utilities.DateUtils;
import com.selbeto.EXC.bin_yazid.R;
import com.google.gson.Gson;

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

import data.local.prefs.PreferenceStore;

/**
 * Acts as the click listener for the three date views and as the swipe-to-refresh listener, so
 * onClick and onRefresh below serve those views.
 */
public class TransferListFragment extends BaseFragment implements
        View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView recyclerView;
    private ImageView filterImage;
    private ImageView dateImage;
    private Spinner showTypeSpinner;
    private TextView emptyView;
    private Dialog loadingDialog;
    private TextView fromDateView, toDateView;
    private LinearLayout dateLayout;
    private DatePickerDialog imageDatePicker, fromDatePicker, toDatePicker;
    private SimpleDateFormat dateFormat;
    /**
     * The value "-" marks a filter as unset and is sent as is. onFilterCleared puts amount,
     * receiverName and notes back to it. endDate has no initial value until spinner index 2 or 3
     * or a picker assigns it.
     */
    private String startDate = "-", endDate, amount = "-", receiverName = "-", notes = "-", sessionId;
    private TransferToAccountAdapter adapter;
    private LinearLayoutManager layoutManager;
    private SwipeRefreshLayout swipeRefresh;


    /**
     * Each call empties the list before the request, so a failed or unmatched response leaves it
     * empty rather than showing the previous results.
     */
    private void loadTransfers() {
        adapter.clearTransfers();
        showLoading();

        try {
            sessionId = SessionManager.getInstance().getSessionId();

            Map<String, String> map = new HashMap<>();
            // String.valueOf turns a null session id into the text "null" instead of throwing.
            map.put("SessionID", String.valueOf(sessionId));
            map.put("DeviceID", PreferenceStore.getInstance(getActivity()).getString("DeviceID"));
            map.put("AccountName", PreferenceStore.getInstance(getActivity()).getString("AccountName"));
            map.put("TheStartDate", startDate);
            map.put("TheEndDate", endDate);
            // Sends the visible label of the selected period, not its index, so the server depends
            // on the exact spinner texts in setupShowTypeSpinner.
            map.put("PeriodType", showTypeSpinner.getSelectedItem().toString());
            map.put("Amount", amount);
            map.put("ReceiverName", receiverName);
            map.put("Notes", notes);

            if (SessionManager.getInstance() != null) {
                map.put("AccessToken", SessionManager.getInstance().getAccessToken());
            }

            Gson gson = new Gson();
            String json = gson.toJson(map);
            // The endpoint name is appended directly to baseUrl, so baseUrl must end with a
            // separator.
            String url = new ApiConfig(getActivity()).baseUrl + "GetListSimpleTies";
            Log.d("SR_TEST", "GetTrsnsferList: sending request");

            Request<String> jsonReq = new JsonPostRequest(Request.Method.POST, url, json, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    Log.d("SR_TEST", "onResponse: response:-" + s);
                    // Volley delivers this callback on the main thread, so the dialog and views
                    // can be touched here directly.
                    hideLoading();

                    // Any body containing "ID" is treated as a list of records, which parseResponse
                    // decodes as a JSON string, because the array arrives as an
                    // escaped, quoted string. An exactly quoted empty array means no records, and
                    // any other body is shown to the user as a message.
                    if(s.contains("ID")) {
                        parseResponse(s);
                    }
                    else if (s.equals("\"[]\"")) {
                        AppUtils.showInfoDialog(getActivity(), "لا توجد بيانات");
                    }
                    else {
                        AppUtils.showMessageDialog(getActivity(), "السندات", s);
                    }

                    // Runs after every branch, so a message or empty-data reply still shows the
                    // empty view over the cleared list.
                    updateEmptyState();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The error path does not call updateEmptyState; the list simply stays as
                    // cleared at the start of this method.
                    hideLoading();
                    Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                }
            });

            jsonReq.setRetryPolicy(AppController.getRetryPolicy());
            // With caching off, every refresh or filter change goes to the network instead of
            // reusing an earlier reply for the same body.
            jsonReq.setShouldCache(false);

            AppController.getInstance().addToRequestQueue(jsonReq, "regions");
        } catch (Exception exc) {
            Log.i(TransferListFragment.class.getName(), "error >> " + exc.getMessage());
            hideLoading();
            if (getActivity() != null) Toast.makeText(getActivity(), exc.getMessage(), Toast.LENGTH_LONG).show();
        }

    }





    /**
     * INVISIBLE rather than GONE keeps the hidden view's space in the layout, so switching between
     * list and empty text does not shift other views.
     */
    private void updateEmptyState() {
        if (adapter != null && adapter.getItemCount() > 0) {
            emptyView.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        }
    }




    /**
     * The order of these four labels must match the index checks in the spinner listener in
     * setupListeners. Index 3 is the only one that shows the custom date row.
     */
    private void setupShowTypeSpinner() {
        List<String> spinnerList = new ArrayList<>();
        spinnerList.add("خلال يوم");
        spinnerList.add("خلال شهر");
        spinnerList.add("حتى يوم");
        spinnerList.add("خلال الفترة من");

        AppUtils.fillSpinner(getActivity(), showTypeSpinner, spinnerList);
    }




    public static TransferListFragment newInstance() {
        return new TransferListFragment();
    }


    /**
     * nextValue unwraps one level of JSON. For the body "\"[{...}]\"" it yields the String
     * [{...}], which is then parsed as an array. A body that is already a bare array yields a
     * JSONArray whose toString gives the same text. The return value is always true and is not
     * read by the caller.
     */
    private boolean parseResponse(String json) {

        ArrayList<Transfer2> transfers = new ArrayList<>();
        Log.d("SR_TEST", "parseResponse: " + json);

        try {
            JSONArray jsonArray = new JSONArray(new JSONTokener(json).nextValue().toString());
            for (int k = 0; k < jsonArray.length(); k++) {
                JSONObject jsonObject = jsonArray.getJSONObject(k);

                Transfer2 transfer = new Transfer2();
                // optInt falls back to 0 when the number key is missing. Every other key uses a
                // get method, which throws JSONException on a missing key.
                transfer.setEntryID(jsonObject.optInt("الرقم"));
                transfer.setAmount(jsonObject.getDouble("المبلغ"));
                transfer.setCurrncyName(jsonObject.getString("العملة"));
                transfer.setAccountName(jsonObject.getString("من حساب"));
                transfer.setExchangerAccountName(jsonObject.getString("الى حساب"));
                transfer.setNotes(jsonObject.getString("ملاحظات"));

                String tmpDate = jsonObject.getString("التاريخ");
                // This keeps only the date part of an ISO-style timestamp; for example,
                // "2020-05-01T10:00:00" becomes "2020-05-01". A value without "T" is kept whole.
                tmpDate = tmpDate.split("T")[0];

                Log.d("SR_TEST", "parseResponse: " + tmpDate);
                transfer.setDateAsString(tmpDate);

                Log.d("SR_TEST", "parseResponse: Done");

                Log.d("SR_TEST", "♂: Transfer " + transfer.toString());

                transfers.add(transfer);

            }
            // Items are added only after the whole array parses. A JSONException on any record
            // therefore adds none of them and only shows a toast.
            adapter.addTransfers(transfers);
            ((MainFrag) getActivity()).setSubtitle("عدد النتائج : " + adapter.getItemCount());

        } catch (JSONException e) {
            AppUtils.showToast(getActivity(), e.getMessage());
        }
        return true;
    }

    private void initAdapter() {
        adapter = new TransferToAccountAdapter( getActivity());
    }

    private void setupRecyclerView() {
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Fixed size lets RecyclerView skip re-measuring itself when the item count changes.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager( getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(adapter);
    }

    private void setupDatePickers() {
        // Only the from-picker uses this local format. The other pickers use the field dateFormat,
        // which has the same pattern and is assigned in findViews before this runs.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String date = sdf.format(Calendar.getInstance().getTime());
        // All three pickers open on the date captured here when the view is built, not on the date
        // last chosen.
        final Calendar newCalendar = Calendar.getInstance();

        imageDatePicker = new DatePickerDialog( getActivity(), new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                // This picker sets startDate and endDate to the chosen day and then reloads at once;
                // both labels show that day in the yyyy-MM-dd form.
                startDate = dateFormat.format(newDate.getTime());
                endDate = startDate;
                fromDateView.setText(startDate);
                toDateView.setText(startDate);
                loadTransfers();
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        // Picking a start date only stores it. The reload waits for the to-picker, so both ends of
        // a custom period go out in one request.
        fromDatePicker = new DatePickerDialog( getActivity(), new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                fromDateView.setText(sdf.format(newDate.getTime()));
                startDate = sdf.format(newDate.getTime());

            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        // Completes the custom period: storing endDate and reloading here uses whatever startDate
        // the from-picker or spinner last set.
        toDatePicker = new DatePickerDialog( getActivity(), new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                toDateView.setText(dateFormat.format(newDate.getTime()));
                endDate = dateFormat.format(newDate.getTime());
                loadTransfers();

            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Requires findViews to have run, since fromDateView, toDateView and showTypeSpinner are used
     * here. An adapter that already holds items is kept, so its rows survive a rebuilt view.
     */
    @Override
    protected void setupListeners(View view) {
        swipeRefresh = view.findViewById(R.id.refresh);
        swipeRefresh.setOnRefreshListener(this);

        startDate = DateUtils.getCurrentDate();

        fromDateView.setText(startDate);
        toDateView.setText(startDate);


        if (adapter == null || adapter.getItemCount() == 0) {
            initAdapter();
        }

        setupRecyclerView();

        // A Spinner reports its initial selection to a newly set listener, so index 0 here
        // normally triggers the first load.
        showTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // Indexes 0 and 1 reset only startDate and keep any earlier endDate. Index 2
                    // sets both to today. Any exception in these branches is silently dropped.
                    if (i == 0) {
                        dateImage.setVisibility(View.VISIBLE);
                        startDate = DateUtils.getCurrentDate();
                        loadTransfers();
                        dateLayout.setVisibility(View.GONE);

                    } else if (i == 1) {
                        dateImage.setVisibility(View.VISIBLE);
                        startDate = DateUtils.getCurrentDate();
                        dateLayout.setVisibility(View.GONE);
                        loadTransfers();
                    } else if (i == 2) {
                        dateImage.setVisibility(View.VISIBLE);
                        startDate = DateUtils.getCurrentDate();
                        endDate = DateUtils.getCurrentDate();
                        dateLayout.setVisibility(View.GONE);
                        loadTransfers();
                    } else if (i == 3) {
                        // Custom period: the list reloads once the user picks the end date
                        dateImage.setVisibility(View.GONE);
                        startDate = DateUtils.getCurrentDate();
                        endDate = DateUtils.getCurrentDate();
                        dateLayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception exc) {

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // Filters add up: choosing an amount keeps a receiver or notes value chosen earlier, until
        // onFilterCleared resets all three.
        filterImage.setOnClickListener(new OnClickAction() {
            @Override
            public void onAction(View view) {

                List<String> filterKeys = new ArrayList<>();
                filterKeys.add("المبلغ");
                filterKeys.add("إلى حساب");
                filterKeys.add("الملاحظات");

                DialogFragment filterDialog = FilterDialog.newInstance(filterKeys, new FilterCallback() {
                    @Override
                    public void onFilterSelected(String selectedFilter) {

                        filterImage.setImageResource(R.drawable.ic_filter_selected);
                        // Expects text like "key:value". For example, an amount entry with value
                        // 100 splits into the key and "100". Text with no colon has no second
                        // element, and only the part up to a second colon is kept as the value.
                        String[] seperatedText = selectedFilter.split(":");

                        switch (seperatedText[0]) {
                            case "المبلغ":
                                amount = seperatedText[1];
                                break;
                            case "إلى حساب":
                                receiverName = seperatedText[1];
                                break;
                            case "الملاحظات":
                                notes = seperatedText[1];
                                break;
                        }

                        // Reloads even when the key matches none of the three cases, in which case
                        // the request is unchanged.
                        loadTransfers();
                    }

                    @Override
                    public void onFilterCleared() {
                        filterImage.setImageResource(R.drawable.ic_filter);
                        // Resetting the spinner from another index triggers its listener, which sets
                        // startDate to the current date and reloads. Only at index 0 already does
                        // the explicit reload below run, which uses the default date.
                        boolean samePeriod = showTypeSpinner.getSelectedItemPosition() == 0;
                        showTypeSpinner.setSelection(0);

                        startDate = DateUtils.getDefaultDate();
                        amount = receiverName = notes = "-";

                        if (samePeriod) loadTransfers();
                    }
                });

                if (filterDialog != null) {
                    filterDialog.show( getActivity().getSupportFragmentManager(), "filterDialogFragment");
                }
            }
        });
    }

    @Override
    protected void findViews(View view) {
        emptyView = view.findViewById(R.id.list_empty);

        // The loading dialog is created once per view and reused by showLoading and hideLoading.
        loadingDialog = AppUtils.createCustomDialog(getActivity());
        recyclerView = view.findViewById(R.id.rvTransfersList);
        filterImage = view.findViewById(R.id.ivFilter);

        dateImage = view.findViewById(R.id.imgDate);
        dateImage.setOnClickListener(this);

        showTypeSpinner = view.findViewById(R.id.spnShowType);
        fromDateView = view.findViewById(R.id.tvFromDate);
        toDateView = view.findViewById(R.id.tvToDate);
        dateLayout = view.findViewById(R.id.layout_date);



        dateImage.setOnClickListener(this);
        fromDateView.setOnClickListener(this);
        toDateView.setOnClickListener(this);

        // Must be assigned before setupDatePickers, because the image and to-picker callbacks
        // format dates with this field.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        setupDatePickers();
        setupShowTypeSpinner();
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
    protected void onSearchQuery(String filterText) {

    }

    @Override
    protected String getSearchHint() {
        return null;
    }

    @Override
    public void showLoading() {
        loadingDialog.show();
    }

    /**
     * Views are matched by identity, so only the three views registered in findViews open a
     * picker.
     */
    @Override
    public void onClick(View v) {
        if (v == dateImage) {
            imageDatePicker.show();

        } else if (v == fromDateView) {
            fromDatePicker.show();

        } else if (v == toDateView) {
            toDatePicker.show();
        }
    }




    /**
     * A swipe repeats the request with the current period and filters unchanged.
     */
    @Override
    public void onRefresh() {
        loadTransfers();
    }

    /**
     * Also stops the swipe indicator, so a reload started by the spinner, a picker or a filter
     * ends the same way as one started by a swipe.
     */
    @Override
    public void hideLoading() {
        loadingDialog.dismiss();
        swipeRefresh.setRefreshing(false);
    }
}
