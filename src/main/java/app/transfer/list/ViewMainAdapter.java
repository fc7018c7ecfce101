/*
 * Lists ViewMain entries in a RecyclerView. Each row shows the document name, a trimmed date, the
 * absolute amount, the amount in words with a label chosen by the amount's sign, and notes.
 * addViewMains appends and clearViewMains empties, and both redraw every row. The print icon
 * copies the bound entry into a new ViewMain and opens ViewMainActivity with it.
 */
package app.transfer.list;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.selbeto.EXC.Entities.ViewMain;
import com.selbeto.EXC.UI.activities.ViewMainActivity;
import com.selbeto.EXC.Utilities.AmountToWords;
import com.selbeto.EXC.bin_yazid.R;

import java.util.ArrayList;
import java.util.List;

public class ViewMainAdapter extends RecyclerView.Adapter<ViewMainAdapter.ViewMainHolder>
{

    /**
     * getItemCount returns this list's size, so every position given to getItem is within range.
     */
    private List<ViewMain> viewMains = new ArrayList<>();
    private FragmentActivity activity;
    public ViewMainAdapter(FragmentActivity activity)
    {
        this.activity = activity;
    }

    private ViewMain getItem(int position) {return viewMains.get(position);}


    /**
     * Appends to the rows already shown. Call clearViewMains first to replace them.
     */
    public void addViewMains(List<ViewMain> viewMains)
    {
        this.viewMains.addAll(viewMains);
        this.notifyDataSetChanged();
    }

    public void clearViewMains()
    {
        this.viewMains.clear();
        this.notifyDataSetChanged();
    }

    @Override
    public ViewMainHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_view_main_list, parent, false);
        return new ViewMainHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(final ViewMainHolder holder, int position)
    {

        // Binding stores the entry first because every field below reads holder.viewMain.
        holder.setViewMain(getItem(position));
        holder.documentNameView.setText("" + holder.viewMain.getDocumentName());


        // Only the first ten characters of the date string are kept. A shorter string throws
        // StringIndexOutOfBoundsException.
        String myDate = holder.viewMain.getTheDate().toString().substring(0,10);
        holder.dateView.setText(myDate);
        // The sign is dropped for display, so -250 shows as "#250#". The label below carries the
        // sign instead.
        holder.amountView.setText("#"+Math.abs(holder.viewMain.getAmount())+"#");
         // Only a strictly positive amount gets the first label. Zero and negative amounts both
         // get the second, and both spell the absolute value.
         if(holder.viewMain.getAmount() >0){
             holder.amountInWordView.setText("لكم مبلغ " + AmountToWords.convert(Math.abs(holder.viewMain.getAmount())) + " " +  holder.viewMain.getCurrencyName());

         }else{
             holder.amountInWordView.setText(" عليكم مبلغ " + AmountToWords.convert(Math.abs(holder.viewMain.getAmount())) + " " +  holder.viewMain.getCurrencyName());

         }
        // Notes are passed directly, without the "" prefix used for the document name.
        holder.notesView.setText(holder.viewMain.getNotes());



        holder.printButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Builds a new ViewMain from the bound entry, so the activity receives only the
                // fields copied here.
                ViewMain transfer = new ViewMain();
                 transfer.setAmount(holder.viewMain.getAmount());
                 transfer.setRecordNumber(holder.viewMain.getRecordNumber());
                 transfer.setCurrencyName(holder.viewMain.getCurrencyName());
                 transfer.setNotes(holder.viewMain.getNotes());
                 // The copy gets the full date string, not the ten-character form shown in the
                 // row.
                 transfer.setTheDate(holder.viewMain.getTheDate().toString());

                transfer.setNotes(holder.viewMain.getNotes());

                transfer.setAccountName(holder.viewMain.getAccountName());
                transfer.setAccountNumber(holder.viewMain.getAccountNumber());
                transfer.setDocumentName(holder.viewMain.getDocumentName());

                // ViewMain goes in as an extra, so it must be Serializable or Parcelable for this
                // putExtra overload.
                Intent bondsIntent = new Intent(activity, ViewMainActivity.class).putExtra("transfer",transfer);
                activity.startActivity(bondsIntent);

            }
        });





    }

    @Override
    public int getItemCount()
    {
        return viewMains.size();
    }

    /**
     * Looks up the row's views once when the layout is inflated and keeps the entry bound to the
     * row.
     */
    public static class ViewMainHolder extends RecyclerView.ViewHolder
    {
        TextView documentNameView;
        TextView dateView;
        TextView amountInWordView;
        TextView amountView;

        TextView notesView;
        ImageView printButton;

        /**
         * Set on every bind and read later by the print listener, so printing uses the row's
         * current entry.
         */
        private ViewMain viewMain;

        public ViewMainHolder(View itemView, int viewType)
        {
            super(itemView);
            documentNameView = itemView.findViewById(R.id.tvDoucumentName);
            dateView = itemView.findViewById(R.id.tvTheDate);
            amountInWordView = itemView.findViewById(R.id.tvNumberInWord);
            amountView = itemView.findViewById(R.id.tvAmount);
            notesView = itemView.findViewById(R.id.tvNotes);
            printButton=  itemView.findViewById(R.id.imgprint) ;
            ImageView shareButton= itemView.findViewById(R.id.imgshare);
            ImageView moreButton=  itemView.findViewById(R.id.imgmore);
            ImageView editButton=  itemView.findViewById(R.id.imgNewEdit);
        }

        public void setViewMain(ViewMain viewMain)
        {
            this.viewMain = viewMain;
        }
    }
}
