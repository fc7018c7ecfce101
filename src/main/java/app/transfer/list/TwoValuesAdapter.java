/*
 * Adapts a list of name/value entries to a two-text row: the name, and beside it either the
 * numeric ID or, when the ID is zero, the extra name instead.
 */
package app.transfer.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbeto.EXC.Entities.TwoValues;
import com.selbeto.EXC.bin_yazid.R;

import java.util.ArrayList;

public class TwoValuesAdapter extends BaseAdapter {

    ArrayList<TwoValues> items;
    LayoutInflater inflater;

    public TwoValuesAdapter(Context context, ArrayList<TwoValues> items) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // The item handed back is the name string, not the entry.
        return items.get(position).getName();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // Inflated with no parent, so each call builds a new row.
        View v = inflater.inflate(R.layout.spinner_two_values, null);
        TextView txtName = (TextView) v.findViewById(R.id.txtName);
        TextView txtID = (TextView) v.findViewById(R.id.txtID);
        txtName.setText(items.get(position).getName());
        // An ID of zero switches the second text to the extra name; for example, ID 0 with extra
        // name "Cash" shows "Cash", while ID 12 shows "12". Appending "" turns either value into a
        // String for setText.
        if (items.get(position).getID() == 0) {
            txtID.setText(items.get(position).getExtraName() + "");
        } else {
            txtID.setText(items.get(position).getID() + "");
        }

        return v;
    }
}
