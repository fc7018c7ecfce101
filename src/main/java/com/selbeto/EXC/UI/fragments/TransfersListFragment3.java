/*
 * Shows a list of money transfers fetched from a server, filtered by a period choice, dates, and
 * optional amount, recipient and notes filters. findViews must run before setupListeners, because
 * the listeners, pickers and spinner it wires up are the views and dialogs findViews creates. The
 * filter values live in shared fields. The period spinner, the three date pickers, the filter
 * dialog and pull-to-refresh each update those fields and then call loadTransfers. loadTransfers
 * posts every field as one JSON body. Its reply is parsed by parseTransfers into ViewMain rows in
 * the adapter, and updateEmptyState then toggles between the list and the empty-state text.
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
import app.transfer.list.ViewMainAdapter;
import app.dialog.FilterDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selbeto.EXC.Api.ApiConfig;
import com.selbeto.EXC.App.AppController;
import com.selbeto.EXC.App.SessionManager;
import com.selbeto.EXC.Entities.ViewMain;
import com.selbeto.EXC.UI.activities.MainFrag;
import com.selbeto.EXC.Utilities.AppUtils;
import com.selbeto.EXC.Utilities.DateUtils;
import com.selbeto.EXC.bin_yazid.R;
import com.google.gson.Gson;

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

public class TransfersListFragment3 extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener
{
   private ViewMainAdapter adapter;
   private RecyclerView recyclerView;
   private TextView emptyView;
   private LinearLayoutManager layoutManager;
   private SwipeRefreshLayout swipeRefreshLayout;
   /**
    * Read again from SessionManager on every load, so a changed session is picked up by the next
    * request.
    */
   private String sessionId;
   private Dialog loadingDialog;
   private ImageView dateImageView, filterImageView;
   private LinearLayout dateLayout;
   private TextView fromDateText;
   private TextView toDateText;
   private Spinner periodSpinner;
   /**
    * Replaced with the current date in setupListeners, so "-" is only sent if a load happens
    * before that.
    */
   private String startDate = "-";
   private String endDate;
   private String recipientName = "-";
   /**
    * datePickerDialog picks a single day from the date icon; fromDatePicker and toDatePicker set
    * the two ends of a range shown in dateLayout.
    */
   private DatePickerDialog fromDatePicker, toDatePicker, datePickerDialog;
   /**
    * Built in findViews before setupDatePickers, since the picker callbacks format with it.
    */
   private SimpleDateFormat dateFormat;
   private String amountFilter = "-";
   private String notesFilter = "-";

   /**
    * Every filter field is sent on each call, so a caller changes a field first and then calls
    * this to apply it.
    */
   private void loadTransfers()
   {
      // The list is cleared before the request, so old rows disappear even if the request later
      // fails.
      adapter.clearViewMains();
      // Every exit path calls hideLoading: the success listener, the error listener and the catch
      // block.
      showLoading();
      try
      {
         sessionId = SessionManager.getInstance().getSessionId();
         Map<String, String> params = new HashMap<>();
         // String.valueOf turns a null session id into the text "null" rather than failing.
         params.put("SessionID", String.valueOf(sessionId));
         params.put("DeviceID", PreferenceStore.getInstance(getActivity()).getString("DeviceID"));
         params.put("AccountName", PreferenceStore.getInstance(getActivity()).getString("AccountName"));
         // Filters still unset are sent as "-"; endDate starts as null and stays null until a
         // period or a picker sets it.
         params.put("TheStartDate", startDate);
         params.put("TheEndDate", endDate);
         // The spinner's label text itself is sent, not its position, so the label strings in
         // setupPeriodSpinner are part of the request.
         params.put("PeriodType", periodSpinner.getSelectedItem().toString());
         params.put("Amount", amountFilter);
         params.put("Notes", notesFilter);
         params.put("ReceiverName", recipientName);

         if (SessionManager.getInstance() != null)
         {
            params.put("AccessToken", SessionManager.getInstance().getAccessToken());
         }

         // Gson writes the map as one flat JSON object whose keys are the parameter names above.
         String json = new Gson().toJson(params);
         String url = new ApiConfig(getActivity()).baseUrl + "GetListViewMain";

         Log.d("SR_TEST", "url >> " + url);

         Request<String> jsonRequest = new JsonPostRequest(Request.Method.POST, url, json,
            new Response.Listener<String>()
            {
               @Override
               public void onResponse(String response)
               {
                  hideLoading();
                  // Any reply containing "ID" is taken as data. The body arrives as a JSON string
                  // wrapping the array, so backslash escapes are removed and the outer characters
                  // stripped, leaving array text for parseTransfers.
                  if (response.contains("ID"))
                  {
                     Log.d("SR_TEST", "onResponse: " + response);
                     parseTransfers(AppUtils.stripOuterChars(response.replace("\\", "")));
                  }
                  else if (response.equals("\"[]\""))
                  {
                     AppUtils.showInfoDialog(getActivity(), "لا توجد بيانات");
                  }
                  else
                  {
                     AppUtils.showMessageDialog(getActivity(), "الحوالات", response);
                  }

                  // Runs after every response, including the no-data and message cases, but not
                  // after a network error.
                  updateEmptyState();
               }
            }, new Response.ErrorListener()
         {
            @Override
            public void onErrorResponse(VolleyError error)
            {
               hideLoading();
               Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
         });

         jsonRequest.setRetryPolicy(AppController.getRetryPolicy());
         // Caching is off so each refresh or filter change reaches the server instead of reusing
         // an earlier reply.
         jsonRequest.setShouldCache(false);
         AppController.getInstance().addToRequestQueue(jsonRequest, "regions");
      }
      catch (Exception e)
      {
         // Catches failures while building the request, such as a missing spinner selection, and
         // clears the loading state the same way as a network error.
         Log.i(TransfersListFragment3.class.getName(), "error >> " + e.getMessage());
         hideLoading();
         if (getActivity() != null) Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
      }
   }

   /**
    * INVISIBLE rather than GONE keeps each view's space in the layout while the other is shown.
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
    * The order of these labels matters: onItemSelected switches on positions 0 to 3 in exactly
    * this order.
    */
   private void setupPeriodSpinner()
   {
      List<String> periods = new ArrayList<>();
         periods.add("خلال يوم");
         periods.add("خلال شهر");
         periods.add("حتى يوم");
         periods.add("خلال الفترة من");

      AppUtils.fillSpinner(getActivity(), periodSpinner, periods);
   }

   public static TransfersListFragment3 newInstance()
   {
      return new TransfersListFragment3();
   }

   /**
    * Always returns true, even when parsing fails. Rows are added to the adapter only after the
    * whole array parses, so one item missing a required key drops the entire batch and shows a
    * toast. ID alone is optional and defaults to 0.
    */
   private boolean parseTransfers(String response)
   {
      ArrayList<ViewMain> transfers = new ArrayList<>();
      Log.d("SR_TEST", "parseResponse: "+ response);
      try
      {
         JSONArray jsonArray = new JSONArray(response);
         for (int i = 0; i < jsonArray.length(); i++)
         {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            int id = jsonObject.optInt("ID");
            double amount = jsonObject.getDouble("Amount");
            String currencyName = jsonObject.getString("CurrencyName");
            long accountID = jsonObject.getLong("AccountID");
            long accountNumber = jsonObject.getLong("AccountNumber");
            String theDate = jsonObject.getString("TheDate");
            String documentName = jsonObject.getString("DocumentName");
            long recordNumber = jsonObject.getLong("RecordNumber");
            String branchName = jsonObject.getString("BranchName");
            String accountName = jsonObject.getString("AccountName");
            String notes = jsonObject.getString("Notes");

            ViewMain main = new ViewMain();
               main.setID(id);
               main.setAmount(amount);
               main.setCurrencyName(currencyName);
               main.setAccountID(accountID);
               main.setAccountNumber(accountNumber);
               // Only the part before "T" is kept, so "2024-03-05T10:20:00" is shown as
               // "2024-03-05"; a date with no "T" is kept whole.
               main.setTheDate(theDate.split("T")[0]);
               main.setDocumentName(documentName);
               main.setRecordNumber(recordNumber);
               main.setBranchName(branchName);
               main.setAccountName(accountName);
               main.setNotes(notes);

            transfers.add(main);
         }

         // The subtitle cast needs the host activity to be MainFrag; the count shown is the
         // adapter total after adding.
         adapter.addViewMains(transfers);
         ((MainFrag) getActivity()).setSubtitle("عدد النتائج : " + adapter.getItemCount());
      }
      catch (JSONException e)
      {
         AppUtils.showToast(getActivity(), e.getMessage());
      }

      return true;
   }

   /**
    * The adapter is created once here and then bound to the RecyclerView by setupRecyclerView.
    */
   private void initAdapter()
   {
      adapter = new ViewMainAdapter(getActivity());
   }

   private void setupRecyclerView()
   {
      RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
      recyclerView.setItemAnimator(itemAnimator);
      // Fixed size is declared because adapter changes do not resize the RecyclerView itself.
      recyclerView.setHasFixedSize(true);
      layoutManager = new LinearLayoutManager(getActivity());
      layoutManager.setOrientation(RecyclerView.VERTICAL);
      recyclerView.setLayoutManager(layoutManager);
      recyclerView.setAdapter(adapter);
   }

   /**
    * All three pickers open on today's date. The month passed to Calendar.set is zero-based, as
    * DatePicker reports it, so picking March sets month 2.
    */
   private void setupDatePickers()
   {
      // Define the date format


      SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
      String today = dateFormat.format(Calendar.getInstance().getTime());

      // Initialize calendar instance for today's date
      Calendar calendar = Calendar.getInstance();

      datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener()
      {
         @Override
         public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Calendar newDate = Calendar.getInstance();
            newDate.set(year, monthOfYear, dayOfMonth);
            // The chosen day is both the start and the end date, and both labels show it as
            // yyyy-MM-dd.
            startDate = TransfersListFragment3.this.dateFormat.format(newDate.getTime());
            endDate = startDate;
            fromDateText.setText(startDate);
            toDateText.setText(startDate);

            loadTransfers();
         }
      }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

      // Choosing a start date only stores and shows it without reloading; the request is sent once
      // the end date is picked with toDatePicker.
      fromDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener()
      {
         @Override
         public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Calendar newDate = Calendar.getInstance();
            newDate.set(year, monthOfYear, dayOfMonth);
            fromDateText.setText(dateFormat.format(newDate.getTime()));
            startDate = dateFormat.format(newDate.getTime());
         }
      }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

      // Picking the end of the range triggers the load, sending the start date stored by
      // fromDatePicker or the day set earlier.
      toDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener()
      {
         @Override
         public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Calendar newDate = Calendar.getInstance();
            newDate.set(year, monthOfYear, dayOfMonth);
            toDateText.setText(TransfersListFragment3.this.dateFormat.format(newDate.getTime()));
            endDate = TransfersListFragment3.this.dateFormat.format(newDate.getTime());

            loadTransfers();
         }
      }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
   }

   @Override
   protected void setupListeners(View layout)
   {
      // Uses views already found in findViews, so it must be called after that method.
      swipeRefreshLayout = (SwipeRefreshLayout) layout.findViewById(R.id.refresh);
      swipeRefreshLayout.setOnRefreshListener(this);

         // Both labels start on today's date, matching the starting value sent as TheStartDate.
         startDate = DateUtils.getCurrentDate();
         fromDateText.setText(startDate);
         toDateText.setText(startDate);

         // An adapter that already holds rows is kept, so returning to this view reuses its items
         // instead of an empty list.
         if(adapter == null || adapter.getItemCount() == 0) initAdapter();
         setupRecyclerView();

         /**
          Set spinner change listener
          */
         periodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
         {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
               try
               {
                  // Positions 0 and 1 reset only the start date to today and leave endDate as it
                  // was. Position 2 also sets the end date to today.
                  if (position == 0)
                  {
                     dateImageView.setVisibility(View.VISIBLE);
                     startDate = DateUtils.getCurrentDate();
                     loadTransfers();
                     dateLayout.setVisibility(View.GONE);

                  }
                  else if (position == 1)
                  {
                     dateImageView.setVisibility(View.VISIBLE);
                     startDate = DateUtils.getCurrentDate();
                     dateLayout.setVisibility(View.GONE);
                     loadTransfers();
                  }
                  else if (position == 2)
                  {
                     dateImageView.setVisibility(View.VISIBLE);
                     startDate = DateUtils.getCurrentDate();
                     endDate = DateUtils.getCurrentDate();
                     dateLayout.setVisibility(View.GONE);
                     loadTransfers();
                  }
                  else if (position == 3)
                  {
                     dateImageView.setVisibility(View.GONE);
                     startDate = DateUtils.getCurrentDate();
                     endDate =  DateUtils.getCurrentDate();
                     dateLayout.setVisibility(View.VISIBLE);
                  }
               }
               catch (Exception e)
               {

               }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
         });

         // The three labels below must match the case strings in onFilterSelected exactly, or a
         // chosen filter is ignored.
         filterImageView.setOnClickListener(new OnClickAction() {
            @Override
            public void onAction(View v) {
               List<String> items = new ArrayList<>();
                  items.add("مبلغ الحوالة");
                  items.add("المستلم");
                  items.add("الملاحظات");

               DialogFragment newFragment = FilterDialog.newInstance(items, new FilterCallback() {
                  @Override
                  public void onFilterSelected(String query) {
                     filterImageView.setImageResource(R.drawable.ic_filter_selected);

                     // The query is expected as "label:value". For example, "المستلم:abc" sets
                     // recipientName to "abc". A query with no colon throws on equationArray[1],
                     // and with more colons only the text up to the second colon is kept. An
                     // unmatched label leaves every filter unchanged but still reloads.
                     String[] equationArray = query.split(":");
                     String equation_left = equationArray[0];
                     switch (equation_left) {

                        case "المستلم":
                           recipientName = equationArray[1];
                           break;

                        case "مبلغ الحوالة":
                           amountFilter = equationArray[1];
                           break;

                        case "الملاحظات":
                           notesFilter = equationArray[1];
                           break;

                     }

                     loadTransfers();
                  }

                  @Override
                  public void onFilterCleared() {
                     filterImageView.setImageResource(R.drawable.ic_filter);
                     // Selecting position 0 from another one fires onItemSelected, which calls
                     // loadTransfers, so only a reset already at position 0 reloads here.
                     boolean samePeriod = periodSpinner.getSelectedItemPosition() == 0;
                     periodSpinner.setSelection(0);

                     // A reset sets the start date to the default rather than to today, and the
                     // amount, recipient and notes filters back to "-".
                     startDate = DateUtils.getDefaultDate();
                     amountFilter = recipientName = notesFilter = "-";
                     if (samePeriod) loadTransfers();
                  }
               });
               // The dialog is shown through the activity's support fragment manager under a fixed
               // tag.
               if (newFragment != null)
                  newFragment.show(getActivity().getSupportFragmentManager(), "filterDialogFragment");
            }
         });
   }

   @Override
   protected void findViews(View layout)
   {
      // The loading dialog is created here along with the views, so showLoading and hideLoading
      // rely on findViews having run.
      emptyView = (TextView) layout.findViewById(R.id.list_empty);
      loadingDialog = AppUtils.createCustomDialog(getActivity());
      recyclerView = (RecyclerView) layout.findViewById(R.id.rvTransfersList);
      filterImageView = (ImageView) layout.findViewById(R.id.ivFilter);

      dateImageView = (ImageView) layout.findViewById(R.id.imgDate);
      // Registered again below; both calls set the same listener.
      dateImageView.setOnClickListener(this);
      periodSpinner = (Spinner) layout.findViewById(R.id.spnShowType);
      fromDateText = (TextView) layout.findViewById(R.id.tvFromDate);
      toDateText = (TextView) layout.findViewById(R.id.tvToDate);
      dateLayout = (LinearLayout) layout.findViewById(R.id.layout_date);


      // Set click listeners to show the date pickers when clicked
      dateImageView.setOnClickListener(this);
      fromDateText.setOnClickListener(this);
      toDateText.setOnClickListener(this);

      dateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
         // Pickers and spinner items are created here so setupListeners can attach to a filled
         // spinner.
         setupDatePickers();
         setupPeriodSpinner();
   }

   @Override
   protected String getToolbarTitle() {
      return null;
   }

   @Override
   protected void onSearchQuery(String query) {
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
   public void showLoading()
   {
      loadingDialog.show();
   }

   @Override
   public void onClick(View view) {
      // Views are matched by reference, so only these three clickable views open a picker, and any
      // other click does nothing.
      if (view == dateImageView) {
         datePickerDialog.show();
      } else if (view == fromDateText) {
         fromDatePicker.show();
      } else if (view == toDateText) {
         toDatePicker.show();
      }
   }

   @Override
   public void onRefresh()
   {
      // A pull-to-refresh reloads with whatever filters are currently stored, without resetting
      // them.
      loadTransfers();
   }

   @Override
   public void hideLoading()
   {
      loadingDialog.dismiss();
      // Also stops the pull-to-refresh indicator, so a load started by swiping ends both progress
      // displays together.
      swipeRefreshLayout.setRefreshing(false);
   }
}
