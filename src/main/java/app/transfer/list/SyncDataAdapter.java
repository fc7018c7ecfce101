/*
 * Lists sync items, each row showing a title and a description, and starts a sync for a row's type
 * when that row is tapped. A tap swaps the row's icon for a progress bar and runs a SyncTask with
 * the repository opened in the constructor. When the task completes, the row swaps back and shows
 * a done image or a failed image.
 */
package app.transfer.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selbeto.EXC.Entities.SyncData;
import com.selbeto.EXC.Utilities.SyncTask;
import com.selbeto.EXC.bin_yazid.R;
import app.data.BranchRepository;

import java.util.ArrayList;

public class SyncDataAdapter extends BaseAdapter {

    ArrayList<SyncData> items;
    Context context;
    BranchRepository localStore;

    public SyncDataAdapter(ArrayList<SyncData> items, Context context) {
        this.items = items;
        this.context = context;
        localStore = new BranchRepository(context);
        // The repository is opened once here and handed to every SyncTask started from any row, so
        // all syncs share it.
        localStore.open();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // The item is the title string, not the SyncData entry.
        return items.get(i).getTitle();
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = layoutInflater.inflate(R.layout.row_sync_item, viewGroup, false);
        final TextView title = (TextView) v.findViewById(R.id.txtTitle);
        TextView desc = (TextView) v.findViewById(R.id.txtDescription);
        final ImageView icon = (ImageView) v.findViewById(butterknife.R.id.icon);

        title.setText(items.get(i).getTitle());
        desc.setText(items.get(i).getDescription());

        final ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progressBar);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hiding the icon and showing the progress bar marks the row as busy until
                // onComplete reverses both.
                icon.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                SyncTask sync = new SyncTask(context, localStore, new SyncTask.SyncListener() {
                    @Override
                    public void onComplete(boolean success) {
                        progressBar.setVisibility(View.GONE);
                        icon.setVisibility(View.VISIBLE);

                        // The result picks the icon image: true gives the done image and false
                        // gives the failed one.
                        if (success)
                            icon.setImageResource(R.drawable.ic_done);
                        else
                            icon.setImageResource(R.drawable.ic_faild);

                    }
                });
                // The type is the task argument, read at tap time from index i, which was captured
                // when this row was built.
                sync.execute(items.get(i).getType());

            }
        });

        return v;
    }
}
