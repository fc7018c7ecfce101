/*
 * Shows outgoing transfers fetched by POST from the GetTransfersListPost endpoint. They are
 * narrowed by a period-type spinner, a date range, and optional amount, receiver or notes filters
 * that hold "-" when unset. findViews binds the views and builds the date pickers and spinner, and
 * setupListeners then depends on those views to wire the refresh, spinner and filter dialog. Every
 * trigger (spinner choice, filter change, date pick, pull to refresh) ends in loadTransfers. That
 * method clears the adapter and queues the request, and parseTransfers turns the JSON array of
 * Arabic-keyed objects into OutgoingTransfer rows.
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
import app.transfer.list.OutgoingTransferAdapter;
import app.dialog.FilterDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import com.selbeto.EXC.Api.ApiConfig;
import com.selbeto.EXC.App.AppController;
import com.selbeto.EXC.App.SessionManager;
import com.selbeto.EXC.Entities.OutgoingTransfer;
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

public class TransfersListFragment2 extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private OutgoingTransferAdapter adapter;
    private TextView emptyText;
    private Dialog progressDialog;
    private RecyclerView transfersRecyclerView;
    private LinearLayoutManager layoutManager;
    private String sessionId;
    private ImageView filterImage;
    private ImageView dateImage;
    private TextView fromDateText;
    private TextView toDateText;
    private Spinner showTypeSpinner;
    private LinearLayout dateLayout;
    private DatePickerDialog fromDatePicker;
    private DatePickerDialog toDatePicker;
    private DatePickerDialog fromDialogPicker;
    private SimpleDateFormat dateFormat;
    private SwipeRefreshLayout refreshLayout;

    /**
     * "-" is the placeholder; setupListeners and the spinner replace it with the current date
     * before any load.
     */
    private String startDate = "-";

    /**
     * Starts null and is set only by spinner positions 2 and 3 and by the date pickers; positions
     * 0 and 1 keep whatever value it had.
     */
    private String endDate;
    /**
     * Each of these three filters is sent as-is, so "-" reaches the server whenever that filter is
     * not chosen.
     */
    private String amountFilter = "-";
    private String receiverFilter = "-";
    private String notesFilter = "-";

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_transfers_list;
    }

    @Override
    protected String getToolbarTitle() {
        return null;
    }

    @Override
    protected String getSearchHint() {
        return null;
    }

    @Override
    protected void onSearchQuery(String query) {
    }

    @Override
    protected void findViews(View view) {
        emptyText = ((TextView) view.findViewById(R.id.list_empty));
        progressDialog = AppUtils.createCustomDialog(getActivity());

        transfersRecyclerView = view.findViewById(R.id.rvTransfersList);

        filterImage = view.findViewById(R.id.ivFilter);
        dateImage = view.findViewById(R.id.imgDate);
        dateImage.setOnClickListener(this);
        showTypeSpinner = view.findViewById(R.id.spnShowType);

        fromDateText = view.findViewById(R.id.tvFromDate);
        toDateText = view.findViewById(R.id.tvToDate);

        dateLayout = view.findViewById(R.id.layout_date);

        dateImage.setOnClickListener(this);
        fromDateText.setOnClickListener(this);
        toDateText.setOnClickListener(this);

        // Locale.US keeps the yyyy-MM-dd digits in ASCII whatever the device locale is; the picker
        // callbacks read this field, so it must be set before any picker fires.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        setupDatePickers();

        // The order of the items added here fixes the meaning of each position in onItemSelected.
        populateShowTypeSpinner();
    }

    @Override
    protected void setupListeners(View view) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(this);

        // Both range labels start on today's date, matching startDate.
        startDate = DateUtils.getCurrentDate();
        fromDateText.setText(startDate);
        toDateText.setText(startDate);

        // An adapter that already holds rows is kept when the view is rebuilt, so the list
        // survives; a new one is made only when it is missing or empty.
        if (adapter == null || adapter.getItemCount() == 0)
            initAdapter();

        setupRecyclerView();

        showTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {

                    // Positions follow populateShowTypeSpinner. Positions 0 to 2 load at once with
                    // today as the start, and 2 also pins the end to today. Position 3 only shows
                    // the range row and hides the date icon, leaving the load to the range
                    // pickers.
                    if (position == 0) {
                        dateImage.setVisibility(View.VISIBLE);
                        startDate = DateUtils.getCurrentDate();
                        loadTransfers();
                        dateLayout.setVisibility(View.GONE);
                    } else if (position == 1) {
                        dateImage.setVisibility(View.VISIBLE);
                        startDate = DateUtils.getCurrentDate();
                        dateLayout.setVisibility(View.GONE);
                        loadTransfers();
                    } else if (position == 2) {
                        dateImage.setVisibility(View.VISIBLE);
                        startDate = DateUtils.getCurrentDate();
                        endDate = DateUtils.getCurrentDate();
                        dateLayout.setVisibility(View.GONE);
                        loadTransfers();
                    } else if (position == 3) {
                        dateImage.setVisibility(View.GONE);
                        startDate = DateUtils.getCurrentDate();
                        endDate = DateUtils.getCurrentDate();
                        fromDateText.setText(startDate);
                        toDateText.setText(endDate);
                        dateLayout.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        filterImage.setOnClickListener(new OnClickAction() {
            @Override
            public void onAction(View view) {
                List<String> items = new ArrayList<>();
                items.add("مبلغ الحوالة");
                items.add("المستلم");
                items.add("الملاحظات");

                DialogFragment filterDialog = FilterDialog.newInstance(items, new FilterCallback() {
                    @Override
                    public void onFilterSelected(String filter) {
                        filterImage.setImageResource(R.drawable.ic_filter_selected);

                        // The dialog returns "type:value", so the split gives the type in [0] and
                        // the value in [1]. For example, a receiver pick of "X" sets
                        // receiverFilter to "X". A value with a further colon is cut off at that
                        // colon.
                        String[] split = filter.split(":");
                        String filterType = split[0];

                        // An unmatched type changes no filter, but the list still reloads below.
                        switch (filterType) {
                            case "مبلغ الحوالة":
                                amountFilter = split[1];
                                break;
                            case "المستلم":
                                receiverFilter = split[1];
                                break;
                            case "الملاحظات":
                                notesFilter = split[1];
                                break;
                        }

                        loadTransfers();
                    }

                    @Override
                    public void onFilterCleared() {
                        filterImage.setImageResource(R.drawable.ic_filter);
                        // setSelection(0) only fires onItemSelected, and so a load, when the
                        // position actually changes. The flag is read first, so that when the
                        // spinner is already at 0 the load is made explicitly instead.
                        boolean samePeriod = showTypeSpinner.getSelectedItemPosition() == 0;
                        showTypeSpinner.setSelection(0);
                        startDate = DateUtils.getDefaultDate();
                        amountFilter = receiverFilter = notesFilter = "-";
                        if (samePeriod) loadTransfers();
                    }
                });

                // Shown only when newInstance returns a dialog.
                if (filterDialog != null)
                    filterDialog.show(getActivity()
                            .getSupportFragmentManager(), "filterDialogFragment");
            }
        });
    }

    /**
     * The list is cleared before the request, so stale rows are gone even if the request then
     * fails.
     */
    private void loadTransfers() {
        adapter.clearTransfers();
        showLoading();
        try {

            sessionId = SessionManager.getInstance().getSessionId();

            Map<String, String> parameters = new HashMap<>();
            // String.valueOf turns a null session ID into the text "null" rather than dropping the
            // field.
            parameters.put("SessionID", String.valueOf(sessionId));
            parameters.put("DeviceID", PreferenceStore.getInstance(getActivity()).getString("DeviceID"));
            parameters.put("AccountName", PreferenceStore.getInstance(getActivity()).getString("AccountName"));
            parameters.put("TheStartDate", startDate);
            parameters.put("TheEndDate", endDate);
            // Sends the spinner's display text, not its position.
            parameters.put("PeriodType", showTypeSpinner.getSelectedItem().toString());
            parameters.put("Amount", amountFilter);
            parameters.put("ReceiverName", receiverFilter);
            parameters.put("Notes", notesFilter);

            // The access token is added only when a session manager instance is available.
            if (SessionManager.getInstance() != null)
                parameters.put("AccessToken", SessionManager.getInstance().getAccessToken());

            String jsonParams = new Gson().toJson(parameters);
            String url = new ApiConfig(getActivity()).baseUrl + "GetTransfersListPost";

            Log.d("SR_TEST", "url >> " + url);

            JsonPostRequest request = new JsonPostRequest(Request.Method.POST, url,
                    jsonParams,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            hideLoading();

                            // The reply is classified in order. Anything containing "ID" is parsed
                            // as rows; the exact quoted literal "[]" means no data; any other text
                            // is shown raw in a dialog. The empty-state toggle runs in every case.
                            if (response.contains("ID")) {
                                Log.d("SR_TEST", "onResponse: " + response);
                                parseTransfers(response);

                            } else if (response.equals("\"[]\""))
                                AppUtils.showInfoDialog(getActivity(), "لا توجد بيانات");
                            else AppUtils.showMessageDialog(getActivity(), "الحوالات", response);

                            updateEmptyState();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            hideLoading();
                            Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
            );

            // Caching is off so every reload reaches the server; the request is queued under the
            // tag "regions".
            request.setRetryPolicy(AppController.getRetryPolicy());
            request.setShouldCache(false);
            AppController.getInstance().addToRequestQueue(request, "regions");


        } catch (Exception e) {
            Log.i(TransfersListFragment2.class.getName(), "error >> " + e.getMessage());
            // Any exception while building the request also closes the loading UI, so the dialog
            // does not stay open.
            hideLoading();
            if (getActivity() != null) Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Toggles between the empty label and the list by item count; INVISIBLE keeps each view's
     * layout space.
     */
    private void updateEmptyState() {
        if (adapter != null && adapter.getItemCount() > 0) {
            emptyText.setVisibility(View.INVISIBLE);
            transfersRecyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.VISIBLE);
            transfersRecyclerView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showLoading() {
        progressDialog.show();
    }

    @Override
    public void hideLoading() {
        // Also stops the swipe spinner, because pull-to-refresh loads end through this same
        // method.
        progressDialog.dismiss();
        refreshLayout.setRefreshing(false);
    }

    private void populateShowTypeSpinner() {
        List<String> filterItemList = new ArrayList<>();
        filterItemList.add("خلال يوم");
        filterItemList.add("خلال شهر");
        filterItemList.add("حتى يوم");
        filterItemList.add("خلال الفترة من");
        AppUtils.fillSpinner(getActivity(), showTypeSpinner, filterItemList);
    }

    public static TransfersListFragment2 newInstance() {
        return new TransfersListFragment2();
    }


    /**
     * The reply may be a JSON string that contains the array text. nextValue unwraps one level and
     * toString yields the array text, and a plain array passes through unchanged.
     */
    private boolean parseTransfers(String result) {
        ArrayList<OutgoingTransfer> transfersList = new ArrayList<>();
        Log.d("SR_TEST", "parseResponse: " + result);

        try {
            JSONArray array = new JSONArray(new JSONTokener(result).nextValue().toString());

            for (int i = 0; i < array.length(); i++) {

                JSONObject o = array.getJSONObject(i);

                OutgoingTransfer t = new OutgoingTransfer();
                t.setTransferID(o.optInt("ID"));

                // get throws when the key is absent, while a JSON null becomes the text "null",
                // which the check below handles.
                String refnumberTemp = o.get("الإكسبرس المرجعي").toString();
                String notes = o.get("ملاحظات").toString();

                Log.d("SR_TEST", "parseResponse: refnumberTemp: " + refnumberTemp);

                // With no reference, a digit run pulled from the notes is used only when it is all
                // digits and longer than 4. For example, "123456" is used, while "123" or empty
                // notes fall back to the public number field.
                if (refnumberTemp.equals("null") || refnumberTemp.equals("")) {
                    // No reference number: use a long numeric value taken from the notes, else the public number
                    long publicNumberTemp = 0;

                    if (!notes.equals("null") && !notes.equals("")) {
                        refnumberTemp = AppUtils.extractDigits(notes);

                        if (refnumberTemp.matches("[0-9]+") && refnumberTemp.length() > 4)
                            publicNumberTemp = Long.parseLong(refnumberTemp);
                        else
                            publicNumberTemp = o.getLong("الرقم العام");

                    } else
                        publicNumberTemp = o.getLong("الرقم العام");

                    t.setPublicNumber(publicNumberTemp);

                } else {
                    // A reference that is not numeric throws NumberFormatException, which is
                    // caught below; the whole parse then stops and no rows are added.
                    t.setPublicNumber(Long.parseLong(o.get("الإكسبرس المرجعي").toString()));
                    Log.d("SR_TEST", "t.setPublicNumber(Long.parseLong(o.get(\"الإكسبرس المرجعي\").toString()) )");
                }

                t.setRowVersion(o.getLong("RowVersion"));
                t.setAmount(o.getDouble("مبلغ الحوالة"));
                t.setCurrencyName(o.getString("عملة الحوالة"));
                t.setReceiver(o.getString("المستلم"));
                t.setBillNumber(o.getLong("رقم السند"));

                // getLong truncates fractional amounts, so 2.5 and 1.5 give 2 and 1, and the
                // stored commission is 3.
                long branchComm = o.getLong("عمولة الفرع");
                long centerComm = o.getLong("عمولة المركز");

                // The displayed commission is the sum of the branch and center parts.
                t.setCenterCommission(branchComm + centerComm);
                t.setCommissionCurrencyName(o.getString("عملة العمولة"));
                // Keeps only the date part before the 'T' of the timestamp.
                t.setTheDate(o.getString("التاريخ").split("T")[0]);
                t.setSender(o.getString("المرسل"));
                t.setTarget(o.getString("الجهة"));
                t.setRegions(o.getString("المنطقة"));
                t.setSource(o.getString("المصدر"));
                t.setNotes(o.getString("ملاحظات"));
                t.setPurpose(o.getString("غرض التحويل"));
                t.setSenderPhone(o.getString("هاتف المرسل"));
                t.setReceiverPhone(o.getString("هاتف المستلم"));

                transfersList.add(t);
            }

            // Rows are added in one batch after the loop, so a single bad record leaves the list
            // unchanged.
            adapter.addTransfers(transfersList);

            ((MainFrag) getActivity()).setSubtitle("عدد النتائج : " + adapter.getItemCount());


        } catch (JSONException | NumberFormatException e) {
            AppUtils.showToast(getActivity(), e.getMessage());
        }

        return true;
    }

    private void initAdapter() {
        adapter = new OutgoingTransferAdapter(getActivity());
    }

    private void setupRecyclerView() {
        transfersRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Fixed size holds because each load clears and refills the adapter without resizing the
        // view itself.
        transfersRecyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        transfersRecyclerView.setLayoutManager(layoutManager);
        transfersRecyclerView.setAdapter(adapter);
    }

    private void setupDatePickers() {

        SimpleDateFormat pickerFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        // All three pickers open on the date current when they were built, not when they are
        // shown.
        final Calendar calendar = Calendar.getInstance();

        // Opened by the date icon. It picks a single day by setting start and end to the same
        // date, then loads at once.
        fromDialogPicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {

                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                startDate = dateFormat.format(newDate.getTime());
                endDate = startDate;

                fromDateText.setText(startDate);
                toDateText.setText(startDate);
                loadTransfers();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        // Sets only the start of a range and does not load; the load happens when the end is
        // chosen.
        fromDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {

                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);

                fromDateText.setText(pickerFormat.format(newDate.getTime()));
                startDate = pickerFormat.format(newDate.getTime());
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        // Sets the end of the range and loads, using whatever start is current.
        toDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {

                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                toDateText.setText(dateFormat.format(newDate.getTime()));
                endDate = dateFormat.format(newDate.getTime());
                loadTransfers();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onClick(View v) {
        // Clicks are routed by view identity: the icon opens the single-day picker, and the two
        // labels open the range ends.
        if (v == dateImage) fromDialogPicker.show();
        else if (v == fromDateText) fromDatePicker.show();
        else if (v == toDateText) toDatePicker.show();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads with the current period, dates and filters unchanged.
        loadTransfers();
    }
}
