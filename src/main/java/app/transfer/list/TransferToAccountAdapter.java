/*
 * Lists transfers to accounts, held as Transfer2 entities, in a RecyclerView and gives each row
 * edit, print and share actions. addTransfers appends and clearTransfers empties, and both redraw
 * every row. onBindViewHolder stores the entity on the holder and fills the row's text from it.
 * The click handlers read holder.transfer when they fire and use the stored activity to start the
 * editing screen, open TransferToAccountActivity with a copied entity, or share a text summary
 * through a chooser.
 */
package app.transfer.list;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.selbeto.EXC.Entities.Transfer2;
import com.selbeto.EXC.UI.activities.EditingTransferActivity;
import com.selbeto.EXC.UI.activities.TransferToAccountActivity;
import com.selbeto.EXC.Utilities.AmountToWords;
import com.selbeto.EXC.bin_yazid.R;

import java.util.ArrayList;
import java.util.List;

public class TransferToAccountAdapter extends RecyclerView.Adapter<TransferToAccountAdapter.TransferToAccountHolder>
{

    /**
     * The list behind every row. Positions passed to getItem stay below its size because
     * getItemCount returns that size.
     */
    private List<Transfer2> transfers = new ArrayList<>();
    private FragmentActivity activity;
    public TransferToAccountAdapter(FragmentActivity activity)
    {
        this.activity = activity;
    }

    private Transfer2 getItem(int position) {return transfers.get(position);}

    /**
     * Sends the text as a text/plain ACTION_SEND intent inside a chooser with an Arabic title.
     */
    private void shareText(String sharePost){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, sharePost);
        sendIntent.setType("text/plain");

        activity.startActivity(Intent.createChooser(sendIntent,"مشاركة عبر"));
    }


    /**
     * Adds to the existing rows, so loading the same data twice shows duplicates unless
     * clearTransfers runs first.
     */
    public void addTransfers(List<Transfer2> transfers)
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
    public TransferToAccountHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_transfer_to_account__list, parent, false);
        return new TransferToAccountHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(final TransferToAccountHolder holder, int position)
    {

        // Final so the edit listener can capture this position's entity.
        final Transfer2 transfer = getItem(position);
        holder.setTransfer(transfer);

        Log.d("SR_TEST"," holder.tvNotes.setText: Before");

        Log.d("SR_TEST"," holder.tvNotes.setText: Done");

        // The entry ID is turned into a String, so setText does not treat it as a resource id.
        holder.transferNumberView.setText(""+holder.transfer.getEntryID());
        Log.d("SR_TEST"," holder.tvTransferNumber: Done");

        // The date is shown exactly as the entity gives it, with no trimming.
        String myDate = holder.transfer.getDateAsString();
        holder.dateView.setText(myDate);
        Log.d("SR_TEST"," holder.txtTheDate.setText: Done");

        // An amount of 500 shows as "#500#". The line below spells the amount in words and adds
        // the currency name.
        holder.amountView.setText("#"+holder.transfer.getAmount()+"#");
        holder.amountInWordView.setText("مبلغ " + AmountToWords.convert(holder.transfer.getAmount()) + " " +  holder.transfer.getCurrncyName());
        Log.d("SR_TEST","holder.tvNumberInWord.setTextDone");



        // The row names the target account, taken from the exchanger-account field, after an
        // Arabic prefix.
        holder.accountNameView.setText("إلى حساب  " + holder.transfer.getExchangerAccountName());
        Log.d("SR_TEST","holder.tvReceiver.setTextDone");



        // Listeners are replaced on each bind, so a recycled row acts on the transfer bound to it
        // now.
        holder.editButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent foIntent = new Intent(activity, EditingTransferActivity.class).putExtra("outgoingtransfer", transfer);
                activity.startActivity(foIntent);

            }
        });

        holder.printButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // This local hides the outer transfer. It is a new copy holding only the fields
                // the print screen uses.
                Transfer2 transfer = new Transfer2();
                transfer.setEntryID(holder.transfer.getEntryID());

                transfer.setAmount(holder.transfer.getAmount());
                transfer.setCurrncyName(holder.transfer.getCurrncyName());
                transfer.setNotes(holder.transfer.getNotes());

                transfer.setAccountName(holder.transfer.getAccountName());
                transfer.setExchangerAccountName(holder.transfer.getExchangerAccountName());
                transfer.setDateAsString(holder.transfer.getDateAsString());


                // The copy travels as an intent extra, so Transfer2 must be Serializable or
                // Parcelable for this putExtra overload.
                Intent bondsIntent = new Intent(activity, TransferToAccountActivity.class).putExtra("transfer",transfer);
                activity.startActivity(bondsIntent);

            }
        });

        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The app name and an Arabic title form the header. The source and target
                // accounts, amount and entry number follow.
                String header = activity.getResources().getString(R.string.app_name) + "|  معلومات السند  |  ";
                String transferMinAcount=" من حساب : " + holder.transfer.getAccountName();
                String transferToAcount=" إلى حساب : " + holder.transfer.getExchangerAccountName();
                // toString on a null currency name throws NullPointerException.
                String transferAmountText = "المبلغ : " + holder.transfer.getAmount()+" "+holder.transfer.getCurrncyName().toString();
                String transferNumberText = "رقم السند : " + holder.transfer.getEntryID();
                // The source-account text is joined to the target-account text with no newline, so
                // both appear on one line.
                String sharePost = header + "\n"
                          +transferMinAcount
                        + transferToAcount + "\n"
                        + transferAmountText + "\n"
                        + transferNumberText + "\n"
                        ;

                shareText(sharePost);
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return transfers.size();
    }

    /**
     * Looks up the row's views once per inflated layout. The holder keeps only the views the
     * adapter uses.
     */
    public static class TransferToAccountHolder extends RecyclerView.ViewHolder
    {
        TextView transferNumberView;
        TextView dateView;
        TextView amountInWordView;
        TextView amountView;
        TextView accountNameView;
        ImageView printButton;
        ImageView editButton;
        ImageView shareButton;

        /**
         * The entity bound to this row, read by the click handlers when they fire.
         */
        private Transfer2 transfer;

        public TransferToAccountHolder(View itemView, int viewType)
        {
            super(itemView);
            transferNumberView = itemView.findViewById(R.id.tvTransferNumber);
            dateView = itemView.findViewById(R.id.tvTheDate);
            amountInWordView = itemView.findViewById(R.id.tvNumberInWord);
            amountView = itemView.findViewById(R.id.tvAmount);
            accountNameView= itemView.findViewById(R.id.revivername);
            printButton=  itemView.findViewById(R.id.imgprint) ;
            shareButton= itemView.findViewById(R.id.imgshare);
            ImageView moreButton=  itemView.findViewById(R.id.imgmore);
            editButton=  itemView.findViewById(R.id.imgNewEdit);

        }

        public void setTransfer(Transfer2 transfer)
        {
            this.transfer = transfer;
        }
    }
}
