/*
 * Fetches one lookup list from the server with a GET request and, when the reply carries a data
 * list, replaces that table in the local repository before telling the listener. The constructor
 * only stores the context, repository and listener. Execute builds the URL and queues the request,
 * and the reply callback calls save and then onComplete. A network error or a reply without a list
 * gives false and leaves the table as it was.
 */
package com.selbeto.EXC.Utilities;

import android.content.Context;

import com.android.volley.Request;
import com.selbeto.EXC.Api.ApiConfig;
import com.selbeto.EXC.App.AppController;
import com.selbeto.EXC.Entities.DataResponse;
import com.selbeto.EXC.Entities.ExchangerData;

import java.util.List;

import app.data.BranchRepository;
import app.network.DataRequest;
import data.local.prefs.PreferenceStore;

/**
 * Reloads one lookup list into the local DB, with the list numbers of DataLoadFragment
 * (GetDataList/{type}; 12 is GetCustomDataList/12, the branches of the registration form), and
 * reports whether it worked.
 */
public class SyncTask {

    /**
     * Called once per execute; true only after the received list was written through save.
     */
    public interface SyncListener {
        void onComplete(boolean success);
    }

    private final Context context;
    private final BranchRepository localStore;
    private final SyncListener listener;

    public SyncTask(Context context, BranchRepository localStore, SyncListener listener) {
        this.context = context;
        this.localStore = localStore;
        this.listener = listener;
    }

    public void execute(final int type) {
        PreferenceStore store = PreferenceStore.getInstance(context);
        // List 12 takes no device or phone segments; every other type appends the stored DeviceID,
        // or a fixed default when unset, and the stored phone, so type 2 with device d and phone p
        // gives GetDataList/2/d/p.
        String url = new ApiConfig(context).baseUrl + (type == 12 ? "GetCustomDataList/12" : "GetDataList/" + type
                + "/" + store.getString("DeviceID", "0000000000000000") + "/" + store.getString("PhoneNumber"));
        DataRequest<DataResponse> request = new DataRequest<>(Request.Method.GET, url, null, DataResponse.class,
                response -> {
                    // A null reply or a reply with a null list counts as failure, so save never
                    // runs on it.
                    boolean success = response != null && response.getDataList() != null;
                    if (success) {
                        save(type, response.getDataList());
                    }
                    listener.onComplete(success);
                },
                error -> listener.onComplete(false));
        request.setRetryPolicy(AppController.getRetryPolicy());
        // Caching is turned off so each sync asks the server again instead of reusing a stored
        // reply.
        request.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(request, "sync");
    }

    /**
     * Clears the table for the type first and then inserts every row, so a reload replaces rather
     * than appends. Types 0 and 12 share the branch table, and type 0 also puts back the id-0
     * entry ahead of the server rows. A type with no case clears and adds nothing.
     */
    private void save(int type, List<ExchangerData> list) {
        switch (type) {
            case 0:
                localStore.clearBranches();
                localStore.addBranch(0L, "الكل", 0L);
                break;
            case 12: localStore.clearBranches(); break;
            case 2: localStore.clearTargets(); break;
            case 1: localStore.clearCurrencies(); break;
            case 5: localStore.clearPurposes(); break;
            case 7: localStore.clearPaymentCategories(); break;
            case 8: localStore.clearProviders(); break;
            case 9: localStore.clearBanks(); break;
            case 10: localStore.clearServices(); break;
            case 11: localStore.clearTypes(); break;
        }
        for (ExchangerData d : list) {
            switch (type) {
                case 0: localStore.addBranch(d.getId(), d.getName(), d.getExtraId()); break;
                // List 12 rows carry no extra id, so their third column is stored as 0.
                case 12: localStore.addBranch(d.getId(), d.getName(), 0L); break;
                case 2: localStore.addTarget(d.getId(), d.getName(), d.getExtraId(), ""); break;
                case 1: localStore.addCurrency(d.getId(), d.getName()); break;
                case 5: localStore.addPurpose(d.getId(), d.getName()); break;
                case 7: localStore.addPaymentCategory(d.getId(), d.getName()); break;
                case 8: localStore.addProvider(d.getId(), d.getName(), d.getExtraId(), d.getExtraName()); break;
                case 9: localStore.addBank(d.getId(), d.getName(), d.getExtraId(), d.getExtraName()); break;
                // Services are keyed by the row's extra name, not by its id.
                case 10: localStore.addService(d.getExtraName(), d.getName()); break;
                case 11: localStore.addType(d.getId(), d.getName()); break;
            }
        }
    }
}
