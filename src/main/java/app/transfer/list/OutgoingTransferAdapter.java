/*
 * Shows outgoing transfers as rows in a RecyclerView and turns each row's four icons into actions.
 * Callers fill the list with addTransfers or empty it with clearTransfers, and both redraw the
 * whole list. onBindViewHolder stores the row's OutgoingTransfer on its holder and formats the
 * text views from it. Every click handler reads holder.transfer when it fires and uses the stored
 * activity to start a screen or a share chooser: edit passes the entity itself, print passes a new
 * Transfer copied field by field, details passes separate extras, and share builds a plain-text
 * summary.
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

import com.selbeto.EXC.Entities.OutgoingTransfer;
import com.selbeto.EXC.Entities.Transfer;
import com.selbeto.EXC.UI.activities.BondsActivity;
import com.selbeto.EXC.UI.activities.DetailsActivity;
import com.selbeto.EXC.UI.activities.EditingTransferActivity;
import com.selbeto.EXC.Utilities.AmountToWords;
import com.selbeto.EXC.bin_yazid.R;

import java.util.ArrayList;
import java.util.List;

public class OutgoingTransferAdapter extends RecyclerView.Adapter<OutgoingTransferAdapter.OutgoingTransferHolder>
{

    /**
     * The list behind every row. getItemCount returns its size, so RecyclerView only asks for
     * positions inside it.
     */
    private List<OutgoingTransfer> outgoingTransfers = new ArrayList<>();
    /**
     * Context for every startActivity call and for reading the app-name string during sharing.
     */
    private FragmentActivity activity;
    public OutgoingTransferAdapter(FragmentActivity activity)
    {
        this.activity = activity;
    }

    private OutgoingTransfer getItem(int position) {return outgoingTransfers.get(position);}

    /**
     * Wraps the text in an ACTION_SEND intent of type text/plain and shows a chooser with an
     * Arabic title, so the user picks the app that receives it.
     */
    private void shareText(String sharePost){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, sharePost);
        sendIntent.setType("text/plain");

        activity.startActivity(Intent.createChooser(sendIntent,"مشاركة عبر"));
    }


    /**
     * Appends rather than replaces, so passing the same list twice shows every transfer twice.
     * Call clearTransfers first to reload.
     */
    public void addTransfers(List<OutgoingTransfer> transfers)
    {
        this.outgoingTransfers.addAll(transfers);
        this.notifyDataSetChanged();
    }

    /**
     * Empties the list and redraws, leaving zero rows until addTransfers is called again.
     */
    public void clearTransfers()
    {
        this.outgoingTransfers.clear();
        this.notifyDataSetChanged();
    }

    @Override
    public OutgoingTransferHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because RecyclerView attaches the row itself. Passing parent still
        // lets the layout's width and height take effect.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_transfer_list_, parent, false);
        return new OutgoingTransferHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(final OutgoingTransferHolder holder, int position)
    {

        // The final local lets the edit listener below capture this position's entity.
        final OutgoingTransfer outgoingTransfer = getItem(position);
        holder.setTransfer(outgoingTransfer);
        // Prefixing "" turns the number into a String, so setText shows it as text and does not
        // read it as a string resource id.
        holder.transferNumberView.setText(""+holder.transfer.getPublicNumber());


        // Keeps only the first ten characters of the date's string form. A string shorter than ten
        // characters throws StringIndexOutOfBoundsException.
        String myDate = holder.transfer.getTheDate().toString().substring(0,10);
        holder.dateView.setText(myDate);
        // Wraps the amount in hashes, so 500 is shown as "#500#".
        holder.amountView.setText("#"+holder.transfer.getAmount()+"#");
        // The line is an Arabic prefix, then the amount in words from AmountToWords, then the
        // currency name.
        holder.amountInWordView.setText("مبلغ " + AmountToWords.convert(holder.transfer.getAmount()) + " " +  holder.transfer.getCurrencyName());
        holder.receiverView.setText("حوالة لـ " + holder.transfer.getReceiver());

        // Listeners are set again on every bind and replace the ones from the holder's previous
        // row, so a recycled row never acts on an old transfer.
        holder.editButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent editIntent = new Intent(activity, EditingTransferActivity.class).putExtra("outgoingtransfer", outgoingTransfer);
                activity.startActivity(editIntent);

            }
        });

        holder.printButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Copies each field the print screen needs into a Transfer. The bill number goes
                // into the receipt-number field, and the words for the amount are computed here
                // again.
                Transfer transfer = new Transfer();
                transfer.setPublicNumber(holder.transfer.getPublicNumber());
                transfer.setAmount(holder.transfer.getAmount());
                transfer.setReceiptNumber(holder.transfer.getBillNumber());
                transfer.setCurrencyName(holder.transfer.getCurrencyName());
                transfer.setCenterCommission(holder.transfer.getCenterCommission());
                transfer.setCommissionCurrencyName(holder.transfer.getCommissionCurrencyName());
                transfer.setNotes(holder.transfer.getNotes());
                transfer.setSenderName(holder.transfer.getSender());
                transfer.setReceiverName(holder.transfer.getReceiver());
                transfer.setAmountInWord(AmountToWords.convert(holder.transfer.getAmount()));
                transfer.setSourceName(holder.transfer.getSource());
                transfer.setTargetName(holder.transfer.getTarget());
                // Passes the full date string, not the ten-character form shown in the row.
                transfer.setTheCurrentDate(holder.transfer.getTheDate().toString());

                Intent bondsIntent = new Intent(activity, BondsActivity.class).putExtra("transfer",transfer);
                activity.startActivity(bondsIntent);

            }
        });

        holder.moreButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Each extra is sent under its own string key, which DetailsActivity must read
                // with the same spelling.
                Intent detailsIntent = new Intent(activity, DetailsActivity.class);
                detailsIntent.putExtra("TransferNumber", holder.transfer.getPublicNumber());
                detailsIntent.putExtra("TransferAmount", holder.transfer.getAmount());
                detailsIntent.putExtra("TransferSender", holder.transfer.getSender());
                detailsIntent.putExtra("TransferReciver", holder.transfer.getReceiver());
                // The date comes from the row's text view, so details receive the truncated date
                // shown on screen.
                detailsIntent.putExtra("TransferDate", holder.dateView.getText().toString());
                detailsIntent.putExtra("TransferTarget", holder.transfer.getTarget());
                detailsIntent.putExtra("TransferPurpose", holder.transfer.getPurpose());
                detailsIntent.putExtra("TransferNote", holder.transfer.getNotes());
                detailsIntent.putExtra("TransferCurrency", holder.transfer.getCurrencyName());
                activity.startActivity(detailsIntent);


            }
        });

        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The header is the app name followed by an Arabic title. Each line after it adds
                // one labelled field.
                String header = activity.getResources().getString(R.string.app_name) + "|  معلومات الحوالة  |  ";
                String transferNumberText = "رقم الحوالة : " + holder.transfer.getPublicNumber();
                // Calling toString on the currency name, sender or receiver throws
                // NullPointerException when that value is null.
                String transferAmountText = "المبلغ : " + holder.transfer.getAmount()+" "+holder.transfer.getCurrencyName().toString();
                String transferSenderText = "المرسل : " + holder.transfer.getSender().toString();
                String transferReciveText = "المستلم : " + holder.transfer.getReceiver().toString();
                String sharePost = header + "\n"
                        + transferNumberText + "\n"
                        + transferAmountText + "\n"
                        + transferSenderText + "\n"
                        + transferReciveText + "\n"
                        ;

                shareText(sharePost);
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return outgoingTransfers.size();
    }

    /**
     * Caches the row's child views once per inflated layout, so binding does not search the view
     * tree again.
     */
    public static class OutgoingTransferHolder extends RecyclerView.ViewHolder
    {
        TextView transferNumberView;
        TextView dateView;
        TextView amountInWordView;
        TextView amountView;
        TextView receiverView;
        ImageView printButton;
        ImageView editButton;
        ImageView shareButton;
        ImageView moreButton;

        /**
         * The transfer currently bound to this row. Click handlers read it when they fire.
         */
        private OutgoingTransfer transfer;

        public OutgoingTransferHolder(View itemView, int viewType)
        {
            super(itemView);
            transferNumberView = itemView.findViewById(R.id.tvTransferNumber);
            dateView = itemView.findViewById(R.id.tvTheDate);
            amountInWordView = itemView.findViewById(R.id.tvNumberInWord);
            amountView = itemView.findViewById(R.id.tvAmount);
            receiverView= itemView.findViewById(R.id.revivername);
            printButton=  itemView.findViewById(R.id.imgprint) ;
            shareButton= itemView.findViewById(R.id.imgshare);
            moreButton=  itemView.findViewById(R.id.imgmore);
            editButton=  itemView.findViewById(R.id.imgNewEdit);
        }

        public void setTransfer(OutgoingTransfer transfer)
        {
            this.transfer = transfer;
        }
    }
}
