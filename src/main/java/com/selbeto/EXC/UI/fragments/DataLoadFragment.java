/*
 * Downloads a series of reference lists from the server when the screen is shown, stores each list
 * in a local BranchRepository and moves a percentage chart forward as each step finishes.
 * onActivityCreated reads the phone number and device id from PreferenceStore, opens the
 * repository and starts the first request. Each Volley callback starts the next request, on
 * failure as well as on success in most steps, so only one request of the chain is queued at a
 * time. The chain's end, some failures, or the skip link call the host's
 * OnDataLoadListener.onDataLoaded. onDestroy cancels pending requests by tag and closes the
 * repository.
 */
package com.selbeto.EXC.UI.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.data.BranchRepository;
import app.network.DataRequest;

import com.selbeto.EXC.Api.ApiConfig;
import com.selbeto.EXC.App.AppController;
import com.selbeto.EXC.Entities.DataResponse;
import com.selbeto.EXC.Entities.ExchangerData;
import com.selbeto.EXC.Utilities.AppUtils;
import com.selbeto.EXC.bin_yazid.R;
import com.ramijemli.percentagechartview.PercentageChartView;

import data.local.prefs.PreferenceStore;

import java.util.List;

public class DataLoadFragment extends Fragment implements View.OnClickListener {

    /**
     * Each success callback clears one table here and then refills it, so a list the server
     * returns replaces the stored one rather than adding to it.
     */
    private BranchRepository repository;

    /**
     * Each step moves the chart to a fixed percentage; in chain order the values are 15, 50, 55,
     * 65, 80, 85, 88, 95 and 100.
     */
    private PercentageChartView progressChart;
    /**
     * This empty default is replaced in onActivityCreated by the stored value, or by the fallback given there.
     */
    private String deviceId = "";
    /**
     * Read from PreferenceStore under PhoneNumber. Together with deviceId it forms the last two
     * path segments of every request URL in the chain.
     */
    private String phoneNumber = "";
    private TextView txtSkip;
    /**
     * Set in onAttach and cleared in onDetach or after a skip, which is why every call to it is
     * guarded by a null check.
     */
    private OnDataLoadListener dataLoadListener;

    public DataLoadFragment() {
        // Required empty public constructor
    }

    /**
     * Loads list type 1 and stores it as currencies. The default currency name and id are written
     * to preferences before the request is built, so they are set even when the download fails.
     */
    private void loadCurrencies() {
        try {
            PreferenceStore.getInstance(getActivity()).putString("DefaultCurrencyName", "ريال يمني");
            PreferenceStore.getInstance(getActivity()).putString("DefaultCurrency", "1");
            // With type 1 the path is baseUrl followed by GetDataList/1/, then deviceId, a slash
            // and phoneNumber. The other steps differ only in the type number.
            String url = new ApiConfig(getActivity()).baseUrl + "GetDataList/1/" + deviceId + "/" + phoneNumber;
            DataRequest<DataResponse> listRequest = new DataRequest<>(
                    Request.Method.GET, url,
                    null,
                    DataResponse.class,
                    new Response.Listener<DataResponse>() {
                        @Override
                        public void onResponse(DataResponse response) {
                            Log.i("volley", "response=" + response.toString());

                            List<ExchangerData> list = response.getDataList();

                            // The old currencies are cleared only after a response arrives, so a
                            // failed request keeps the previous data. A null list throws inside
                            // this callback before loadPurposes is reached, which stops the chain.
                            repository.clearCurrencies();
                            for (ExchangerData d : list) {
                                repository.addCurrency(d.getId(), d.getName());
                                // Because the chart is set inside the loop, an empty list leaves
                                // it at whatever value the previous step set.
                                progressChart.setProgress(55.0f, true);
                            }
                            // On success or failure alike the chain moves on to purposes, so one
                            // failed list does not block the rest.
                            loadPurposes();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(getActivity(), error.getMessage() +"حدث خطأ أثناء جلب بيانات العملات", Toast.LENGTH_LONG).show();
                            loadPurposes();
                        }
                    });
            // Retry settings are shared through AppController. Caching is off, so each run asks
            // the server again instead of replaying a stored reply.
            listRequest.setRetryPolicy(AppController.getRetryPolicy());
            listRequest.setShouldCache(false);
            // The tag lets onDestroy cancel this request if the screen goes away first.
            AppController.getInstance().addToRequestQueue(listRequest, "currencies");
        } catch (Exception error) {
            Toast.makeText(getActivity(), error.getMessage() +"حدث خطأ أثناء جلب بيانات العملات", Toast.LENGTH_LONG).show();
            loadPurposes();
        }
    }

    /**
     * Loads list type 5 and stores it as purposes. When only the list is null, the stored purposes
     * are kept and payment categories still load next.
     */
    private void loadPurposes() {
        try {
            String url = new ApiConfig(getActivity()).baseUrl + "GetDataList/5/" + deviceId + "/" + phoneNumber;
            DataRequest<DataResponse> listRequest = new DataRequest<>(
                    Request.Method.GET,
                    url,
                    null,
                    DataResponse.class,
                    new Response.Listener<DataResponse>() {
                        @Override
                        public void onResponse(DataResponse response) {
                            if (response != null) {
                                List<ExchangerData> list = response.getDataList();

                                if (list != null) {
                                    repository.clearPurposes();
                                    Log.i("TEST_LOG", "list!=null ");
                                    for (ExchangerData d : list) {
                                        repository.addPurpose(d.getId(), d.getName());
                                        // Like the currencies step, the chart reaches 65 only when
                                        // at least one purpose arrives.
                                        progressChart.setProgress(65.0f, true);
                                    }
                                }
                                loadPaymentCategories();

                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(getActivity(), error.getMessage() +"حدث خطأ أثناء جلب بيانات الاغراض", Toast.LENGTH_LONG).show();
                            loadPaymentCategories();
                        }
                    });
            listRequest.setRetryPolicy(AppController.getRetryPolicy());
            listRequest.setShouldCache(false);
            AppController.getInstance().addToRequestQueue(listRequest, "regions");

        } catch (Exception error) {
            Toast.makeText(getActivity(), error.getMessage() +"حدث خطأ أثناء جلب بيانات الاغراض", Toast.LENGTH_LONG).show();
            loadPaymentCategories();
        }
    }

    /**
     * Entry point of the chain, called from onActivityCreated. Branches are type 0, and the order runs: branches,
     * targets, currencies, purposes, payment categories, providers, banks, service types, transfer
     * types.
     */
    private void loadBranches() {
        try {
            // Type 0 is requested first, because onActivityCreated calls this method directly.
            String url = new ApiConfig(getActivity()).baseUrl + "GetDataList/0/" + deviceId + "/" + phoneNumber;
            DataRequest<DataResponse> listRequest = new DataRequest<>(
                    Request.Method.GET,
                    url,
                    null,
                    DataResponse.class,
                    new Response.Listener<DataResponse>() {
                        @Override
                        public void onResponse(DataResponse response) {
                            if (response != null) {
                                List<ExchangerData> list = response.getDataList();

                                if (list != null) {
                                    repository.clearBranches();
                                    // A fixed first row with id 0 and extra id 0 is inserted
                                    // before the server's rows. The stored list therefore has one
                                    // row more than the response; for example, 3 branches from the
                                    // server give 4 rows.
                                    repository.addBranch(0L, "الكل", 0L);
                                    for (ExchangerData d : list) {
                                        repository.addBranch(d.getId(), d.getName(), d.getExtraId());
                                    }
                                    // On this path the next step starts only when a non-null list
                                    // arrived. The error and exception paths also go on to
                                    // targets.
                                    loadTargets();
                                    progressChart.setProgress(15.0f, true);
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(getActivity(), error.getMessage() +"حدث خطأ أثناء جلب بيانات المناطق", Toast.LENGTH_LONG).show();
                            loadTargets();
                        }
                    });
            listRequest.setRetryPolicy(AppController.getRetryPolicy());
            listRequest.setShouldCache(false);
            AppController.getInstance().addToRequestQueue(listRequest, "regions");

        } catch (Exception error) {
            Toast.makeText(getActivity(), error.getMessage() +"حدث خطأ أثناء جلب بيانات المناطق", Toast.LENGTH_LONG).show();
            loadTargets();
        }
    }

    /**
     * Loads list type 2 and stores it as targets. Each target is stored with its id, name, extra
     * id and an empty fourth value.
     */
    private void loadTargets() {
        try {
            String url = new ApiConfig(getActivity()).baseUrl + "GetDataList/2/" + deviceId + "/" + phoneNumber;
            DataRequest<DataResponse> listRequest = new DataRequest<>(
                    Request.Method.GET, url,
                    null,
                    DataResponse.class,
                    new Response.Listener<DataResponse>() {
                        @Override
                        public void onResponse(DataResponse response) {
                            List<ExchangerData> list = response.getDataList();

                            repository.clearTargets();
                            for (ExchangerData d : list) {
                                repository.addTarget(d.getId(), d.getName(), d.getExtraId(), "");
                                // Set inside the loop, so the chart reaches 50 only when at least
                                // one target arrives.
                                progressChart.setProgress(50.0f, true);
                            }
                            loadCurrencies();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(getActivity(), error.getMessage() +"حدث خطأ أثناء جلب بيانات الجهات", Toast.LENGTH_LONG).show();
                            loadCurrencies();
                        }
                    });
            listRequest.setRetryPolicy(AppController.getRetryPolicy());
            listRequest.setShouldCache(false);
            AppController.getInstance().addToRequestQueue(listRequest, "targets");
        } catch (Exception error) {
            Toast.makeText(getActivity(), error.getMessage() +"حدث خطأ أثناء جلب بيانات الجهات", Toast.LENGTH_LONG).show();
            loadCurrencies();
        }
    }

    /**
     * Loads list type 7 and stores it as payment categories. A reply with a list leads on to
     * providers. A failed reply or an exception does not start the next request; instead the host
     * is told that loading is done. Providers, banks, service types and transfer types are then
     * not downloaded in that run.
     */
    private void loadPaymentCategories() {
        try {
            String url = new ApiConfig(getActivity()).baseUrl + "GetDataList/7/" +
                    deviceId + "/" + phoneNumber;
            DataRequest<DataResponse> listRequest = new DataRequest<>(
                    Request.Method.GET, url,
                    null,
                    DataResponse.class,
                    new Response.Listener<DataResponse>() {
                        @Override
                        public void onResponse(DataResponse response) {
                            if (response != null) {
                                // Cleared as soon as a non-null response arrives, before the list
                                // is checked, so a null list leaves this table empty.
                                repository.clearPaymentCategories();
                                List<ExchangerData> list = response.getDataList();
                                if (list != null) {
                                    for (ExchangerData d : list) {
                                        repository.addPaymentCategory(d.getId(), d.getName());
                                    }
                                    // Set once after the loop, so, unlike the earlier steps, an
                                    // empty list still moves the chart to 80.
                                    progressChart.setProgress(80.0f, true);
                                    loadProviders();
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Only the error reply moves the chart to 80 before notifying the
                            // host; the exception path below does not.
                            progressChart.setProgress(80.0f, true);
                            Toast.makeText(getActivity(), error.getMessage() +"حدث خطأ أثناء جلب بيانات فئات التسديد", Toast.LENGTH_LONG).show();
                            // After a skip the host has been told already and the listener is null.
                            if (dataLoadListener != null) dataLoadListener.onDataLoaded();
                        }
                    });
            listRequest.setRetryPolicy(AppController.getRetryPolicy());
            listRequest.setShouldCache(false);
            AppController.getInstance().addToRequestQueue(listRequest, "regions");

        } catch (Exception error) {
            Toast.makeText(getActivity(), error.getMessage() +"حدث خطأ أثناء جلب بيانات فئات التسديد", Toast.LENGTH_LONG).show();
            if (dataLoadListener != null) dataLoadListener.onDataLoaded();
        }
    }

    /**
     * The listener is dropped here; onDestroy, called before, has cancelled the pending requests.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        dataLoadListener = null;
    }

    /**
     * Loads list type 11 as the final step. On success the chart goes to 100 and the host is
     * notified. A failed reply or an exception notifies the host without moving the chart.
     */
    void loadTransferTypes() {
        try {
            String url = new ApiConfig(getContext()).baseUrl + "GetDataList/11/" +
                    deviceId + "/" + phoneNumber;

            DataRequest<DataResponse> requestData = new DataRequest<>(
                    Request.Method.GET,
                    url,
                    null,
                    DataResponse.class,
                    new Response.Listener<DataResponse>() {
                        @Override
                        public void onResponse(DataResponse response) {
                            List<ExchangerData> list = response.getDataList();

                            repository.clearTypes();
                            repository.clearTypes();
                            for (ExchangerData d : list) {
                                repository.addType(d.getId(), d.getName());
                            }
                            progressChart.setProgress(100, true);
                            if (dataLoadListener != null) dataLoadListener.onDataLoaded();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (dataLoadListener != null) dataLoadListener.onDataLoaded();
                        }
                    });
            requestData.setRetryPolicy(AppController.getRetryPolicy());
            requestData.setShouldCache(false);
            AppController.getInstance().addToRequestQueue(requestData, "regions");

        } catch (Exception error) {
            if (dataLoadListener != null) dataLoadListener.onDataLoaded();
        }
    }

    /**
     * Loads list type 10. Services are stored with getExtraName as the first value and getName as
     * the second, not by id.
     */
    void loadServiceTypes() {
        try {
            String url = new ApiConfig(getContext()).baseUrl + "GetDataList/10/" + deviceId + "/" + phoneNumber;
            DataRequest<DataResponse> requestData = new DataRequest<>(
                    Request.Method.GET,
                    url,
                    null,
                    DataResponse.class,
                    new Response.Listener<DataResponse>() {
                        @Override
                        public void onResponse(DataResponse response) {
                            repository.clearServices();
                            List<ExchangerData> list = response.getDataList();

                            repository.clearServices();
                            for (ExchangerData d : list) {
                                repository.addService(d.getExtraName(), d.getName());
                            }
                            // Set once after the loop, so an empty list still reaches 95. Transfer
                            // types then follow, on the error path too.
                            progressChart.setProgress(95, true);
                            loadTransferTypes();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            loadTransferTypes();
                        }
                    });
            requestData.setRetryPolicy(AppController.getRetryPolicy());
            requestData.setShouldCache(false);
            AppController.getInstance().addToRequestQueue(requestData, "regions");
        } catch (Exception error) {
            Log.i(DataLoadFragment.class.getName(), "error >> " + error.getMessage());
        }
    }

    /**
     * Loads list type 9. Each bank keeps id, name, extra id and extra name. Service types load
     * next whether the request succeeds, fails or cannot be built.
     */
    void loadBanks() {
        try {
            String url = new ApiConfig(getContext()).baseUrl + "GetDataList/9/" + deviceId + "/" + phoneNumber;
            DataRequest<DataResponse> listRequest = new DataRequest<>(
                    Request.Method.GET,
                    url,
                    null,
                    DataResponse.class,
                    new Response.Listener<DataResponse>() {
                        @Override
                        public void onResponse(DataResponse response) {

                            repository.clearBanks();
                            List<ExchangerData> list = response.getDataList();

                            repository.clearBanks();
                            for (ExchangerData d : list) {
                                repository.addBank(d.getId(), d.getName(), d.getExtraId(), d.getExtraName());
                            }
                            progressChart.setProgress(88.0f, true);
                            loadServiceTypes();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            loadServiceTypes();
                        }
                    });
            listRequest.setRetryPolicy(AppController.getRetryPolicy());
            listRequest.setShouldCache(false);
            AppController.getInstance().addToRequestQueue(listRequest, "regions");

        } catch (Exception error) {
            loadServiceTypes();
        }
    }

    /**
     * Loads list type 8. Handling of the reply sits in its own try, so a missing list or a
     * repository error shows a toast and still leads on to banks.
     */
    void loadProviders() {
        try {
            String url = new ApiConfig(getContext()).baseUrl + "GetDataList/8/" + deviceId + "/" + phoneNumber;
            Log.i("volley", "Url " + url);

            DataRequest<DataResponse> listRequest = new DataRequest<>(Request.Method.GET,
                    url,
                    null,
                    DataResponse.class,
                    new Response.Listener<DataResponse>() {
                        @Override
                        public void onResponse(DataResponse response) {
                            try {
                                repository.clearProviders();
                                List<ExchangerData> list = response.getDataList();

                                for (ExchangerData d : list) {
                                    repository.addProvider(d.getId(), d.getName(), d.getExtraId(), d.getExtraName());
                                }
                                // Set after the loop, so even an empty provider list moves the
                                // chart to 85.
                                progressChart.setProgress(85.0f, true);
                                loadBanks();
                            } catch (Exception e) {
                                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                                loadBanks();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.i("volley", "error =" + error);
                            AppUtils.showToast(getActivity(), error.getMessage());
                            loadBanks();
                        }
                    });
            listRequest.setRetryPolicy(AppController.getRetryPolicy());
            listRequest.setShouldCache(false);
            AppController.getInstance().addToRequestQueue(listRequest, "regions");

        } catch (Exception error) {
            Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
            Log.i(DataLoadFragment.class.getName(), "error >> " + error.getMessage());
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // Both identifiers are read before any request starts, because every URL in the chain
            // embeds them.
            phoneNumber = PreferenceStore.getInstance(getActivity()).getString("PhoneNumber");
            // When nothing is stored under DeviceID, the default passed here is used instead.
            deviceId = PreferenceStore.getInstance(getActivity()).getString("DeviceID", "0000000000000000");

            repository = new BranchRepository(getActivity());
            // The repository is opened here and closed in onDestroy. Any
            // exception in this block is swallowed, so no load starts and the host is never
            // notified.
            repository.open();
            // The lists are loaded one after another, starting with the branches
            loadBranches();
        } catch (Exception e) {
        }
    }

    /**
     * Skipping the download jumps straight to onDataLoaded, while requests already in flight keep
     * running and fill the lists; the listener is dropped so that their end does not call it again.
     */
    @Override
    public void onClick(View view) {
        Toast.makeText(getActivity(), "بعد تسجيل الدخول قم بتحديث البيانات من شاشة تحديث البيانات", Toast.LENGTH_LONG).show();
        if (dataLoadListener != null) dataLoadListener.onDataLoaded();
        dataLoadListener = null;
    }

    /**
     * Implemented by the host activity. onDataLoaded marks the end of loading: it is reached at
     * the chain's end, after some failures, or from the skip link.
     */
    public interface OnDataLoadListener {
        void onDataLoaded();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement OnDataLoadListener fails with a
        // RuntimeException, so the fragment never runs without a receiver for onDataLoaded.
        if (context instanceof OnDataLoadListener) {
            dataLoadListener = (OnDataLoadListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * The chain ends with the login screen: its requests still in flight are cancelled, so no
     * reply runs without a screen, and the repository is closed. The lists that did not arrive
     * come from the sync screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        for (String tag : new String[]{"currencies", "regions", "targets"}) {
            AppController.getInstance().cancelPendingRequests(tag);
        }
        // Null when onActivityCreated threw before it created the repository.
        if (repository != null) repository.close();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // onCreateView runs before onActivityCreated, so the chart is bound before any request
        // callback can move it.
        View view = inflater.inflate(R.layout.fragment_third, container, false);
        progressChart = view.findViewById(R.id.view_id);
        txtSkip = view.findViewById(R.id.txtSkip);
        // Clicks on the skip link go to this fragment's onClick.
        txtSkip.setOnClickListener(this);
        return view;
    }
}
