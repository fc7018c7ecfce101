/*
 * Shows transfer requests as rows in a RecyclerView. Each row gets its number, entry time, notes,
 * and a coloured status strip with a reason line chosen from the request's state. addTransfers
 * appends and clearTransfers empties, and both redraw every row.
 */
package app.transfer.list;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.selbeto.EXC.Entities.TrnsferRequset;
import com.selbeto.EXC.bin_yazid.R;

import java.util.ArrayList;
import java.util.List;

public class TransferRequestAdapter extends RecyclerView.Adapter<TransferRequestAdapter.TransferRequestHolder>
{
    /**
     * getItemCount returns this list's size, and getItem indexes it.
     */
    private List<TrnsferRequset> transfers = new ArrayList<>();
    public TransferRequestAdapter(FragmentActivity activity)
    { }

    private TrnsferRequset getItem(int position) {return transfers.get(position);}

    public void addTransfers(List<TrnsferRequset> transfers)
    {
        this.transfers.addAll(transfers);
        this.notifyDataSetChanged();
    }

    public void clearTransfers()
    {
        this.transfers.clear();
        this.notifyDataSetChanged();
    }

    @Override
    public TransferRequestHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_transfer_requsts_list, parent, false);
        return new TransferRequestHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(final TransferRequestHolder holder, int position)
    {
        // Stores the request on the holder before the fields below read it through
        // holder.transfer.
        holder.setTransfer(getItem(position));
        holder.transferNumberView.setText("" + holder.transfer.getTransferNumber());

        // Concatenating with "" means a null time or null notes appear as the text "null" and do
        // not throw.
        holder.dateView.setText("" + holder.transfer.getEnterTime());
        holder.notesView.setText("" + holder.transfer.getNotes());
        // Only states 1 and 2 have their own colour and label. Every other value, such as 0 or 3,
        // falls through to the last branch. Each label is followed by the request's reason.
        if(holder.transfer.getState()==1){
            holder.statusView.setBackgroundColor(Color.parseColor("#1E6705"));//اخضر
            holder.reasonView.setText(" تمت الموافقة على الطلب " + holder.transfer.getReason());
        }else if(holder.transfer.getState()==2){
            holder.statusView.setBackgroundColor(Color.parseColor("#D80B0B"));//احمر
            holder.reasonView.setText(" تم رفض الطلب  " + holder.transfer.getReason());
        }else{

            holder.statusView.setBackgroundColor(Color.parseColor("#F9A825"));//اصفر
            holder.reasonView.setText(" الطلب منتظر " + holder.transfer.getReason());

        }

    }

    @Override
    public int getItemCount()
    {
        return transfers.size();
    }

    /**
     * Holds the row's views, looked up once when the layout is inflated, and the request bound to
     * the row.
     */
    public static class TransferRequestHolder extends RecyclerView.ViewHolder
    {
        TextView transferNumberView;
        TextView dateView;
        TextView reasonView;
         View statusView;
        TextView notesView;

        private TrnsferRequset transfer;

        public TransferRequestHolder(View itemView, int viewType)
        {
            super(itemView);
            transferNumberView = itemView.findViewById(R.id.tvTransferNumber);
            dateView = itemView.findViewById(R.id.tvTheDate);
            reasonView = itemView.findViewById(R.id.tvReason);
            statusView = itemView.findViewById(R.id.view_status);
            notesView = itemView.findViewById(R.id.tvNotes);
        }

        public void setTransfer(TrnsferRequset transfer)
        {
           this.transfer = transfer;
        }
    }
}
