/*
 * Supplies a list of branches to an adapter-backed list view, with one inflated row per branch
 * showing its title and description. The constructor also opens a repository on the given context
 * as soon as the adapter is built.
 */
package app.transfer.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbeto.EXC.Entities.Branch;
import com.selbeto.EXC.bin_yazid.R;
import app.data.BranchRepository;

import java.util.ArrayList;

public class BranchAdapter extends BaseAdapter {

    /**
     * Rows read straight from the caller's list, because only the reference is stored, so changes
     * the caller makes to it show up on the next redraw.
     */
    ArrayList<Branch> branches;
    Context context;
    BranchRepository localStore;

    public BranchAdapter(ArrayList<Branch> branches, Context context) {
        this.branches = branches;
        this.context = context;
        localStore = new BranchRepository(context);
        localStore.open();
    }

    @Override
    public int getCount() {
        return branches.size();
    }

    @Override
    public Object getItem(int i) {
        // The item returned is the branch title as a String, not the Branch object, so callers
        // reading the selection get text.
        return branches.get(i).getTitle();
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = layoutInflater.inflate(R.layout.row_bracnh_item, viewGroup, false);
        final TextView title = (TextView) v.findViewById(R.id.txtTitle);
        TextView desc = (TextView) v.findViewById(R.id.txtDescription);

        title.setText(branches.get(i).getTitle());
        desc.setText(branches.get(i).getDescription());

        return v;
    }



}
