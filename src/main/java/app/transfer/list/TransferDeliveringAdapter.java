/*
 * Lists delivered transfers in a RecyclerView. Each row shows the public number, a ten-character
 * date, the exchange amount in digits and in words with its currency, and the receiver name. Three
 * row buttons act on the record bound to the holder: print copies the record and offers a
 * two-choice dialog that opens one of two delivery screens, more opens a details screen with
 * selected fields as extras, and share sends a text summary through the system chooser. The
 * adapter owns the list and changes it only through addTransfers and clearTransfers, each followed
 * by a full rebind.
 */
package app.transfer.list;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.selbeto.EXC.Entities.TransfersDelivering;
import com.selbeto.EXC.UI.activities.DetailsActivity;
import com.selbeto.EXC.UI.activities.TransferDeliveringActivity;
import com.selbeto.EXC.UI.activities.TransferDeliveringActivity2;
import com.selbeto.EXC.Utilities.AmountToWords;
import com.selbeto.EXC.Utilities.AppUtils;
import com.selbeto.EXC.bin_yazid.R;

import java.util.ArrayList;
import java.util.List;

public class TransferDeliveringAdapter extends RecyclerView.Adapter<TransferDeliveringAdapter.TransferViewHolder> {

    /**
     * Holds the most recent print dialog. All rows share it, each print tap overwrites it, and the
     * dialog's own button listeners dismiss through it.
     */
    AlertDialog dialog;
    private List<TransfersDelivering> transfers = new ArrayList<>();
    private FragmentActivity host;

    public TransferDeliveringAdapter(FragmentActivity a) {
        host = a;
    }
    public static class TransferViewHolder extends RecyclerView.ViewHolder {
        TextView transferNumberView, dateView,
                amountWordsView,
                amountView,
                receiverNameView;
        ImageView printButton, shareButton, moreButton;
        /**
         * Assigned on every bind; the listeners read it at tap time, so they act on the record
         * currently bound to this holder.
         */
        private TransfersDelivering transfer;

        public TransferViewHolder(View itemView, int type) {
            super(itemView);
            transferNumberView = (TextView) itemView.findViewById(R.id.tvTransferNumber);
            dateView = (TextView) itemView.findViewById(R.id.tvTheDate);
            amountWordsView = (TextView) itemView.findViewById(R.id.tvNumberInWord);
            amountView = (TextView) itemView.findViewById(R.id.tvAmount);
            receiverNameView = (TextView) itemView.findViewById(R.id.revivername);

            printButton = (ImageView) itemView.findViewById(R.id.imgprint);
            shareButton = (ImageView) itemView.findViewById(R.id.imgshare);
            moreButton = (ImageView) itemView.findViewById(R.id.imgmore);
        }
        public void setTransfer(TransfersDelivering transfer) {
            this.transfer = transfer;
        }
    }
    private TransfersDelivering getTransfer(int index) {
        return transfers.get(index);
    }
    private void shareText(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        host.startActivity(Intent.createChooser(intent, "مشاركة عبر"));
    }
    @Override
    public TransferDeliveringAdapter.TransferViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_transfer_delivering_list, parent, false);
        return new TransferDeliveringAdapter.TransferViewHolder(v, viewType);
    }
    /**
     * Appends while keeping duplicates, then rebinds every row.
     */
    public void addTransfers(List<TransfersDelivering> transfers) {
        this.transfers.addAll(transfers);
        notifyDataSetChanged();
    }
    public void clearTransfers() {
        this.transfers.clear();
        notifyDataSetChanged();
    }
    @Override
    public void onBindViewHolder(TransferDeliveringAdapter.TransferViewHolder holder, int position) {
        TransfersDelivering transfer = getTransfer(position);
        // This must run first, because every line below reads holder.transfer.
        holder.setTransfer(transfer);

        holder.transferNumberView.setText("" + holder.transfer.getPublicNumber());
        // Keeps the first ten characters of the date's string form; if that string is shorter than
        // ten characters, substring throws StringIndexOutOfBoundsException and binding fails.
        String sDate = holder.transfer.getTheDate().toString().substring(0, 10);
        holder.dateView.setText(sDate);
        // The digits are framed by hash marks, so an exchange amount of 1500 shows as #1500#; the
        // words line below uses the same exchange amount with the exchange currency name appended.
        holder.amountView.setText("#" + holder.transfer.getExchangeAmount() + "#");
        holder.amountWordsView.setText("مبلغ " + AmountToWords.convert(holder.transfer.getExchangeAmount())
                + " " + holder.transfer.getExchangeCurrencyName());
        holder.receiverNameView.setText("حوالة لـ " + holder.transfer.getReceiverName());
        //Print button
        holder.printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Builds a separate TransfersDelivering from the listed fields, taken at tap time,
                // and hands that copy to whichever screen the user picks; any field not copied
                // here keeps the value a new TransfersDelivering starts with.
                final TransfersDelivering transfer2 = new TransfersDelivering();
                transfer2.setPublicNumber(holder.transfer.getPublicNumber());
                transfer2.setAmount(holder.transfer.getAmount());
                transfer2.setBillNumber(holder.transfer.getBillNumber());
                transfer2.setCurrencyName(holder.transfer.getCurrencyName());
                transfer2.setCenterCommission(holder.transfer.getCenterCommission());
                transfer2.setCommissionCurrencyName(holder.transfer.getCommissionCurrencyName());
                transfer2.setSenderName(holder.transfer.getSenderName());
                transfer2.setReceiverName(holder.transfer.getReceiverName());
                transfer2.setSourceName(holder.transfer.getSourceName());
                transfer2.setTargetName(holder.transfer.getTargetName());
                transfer2.setTheDate(holder.transfer.getTheDate());
                transfer2.setExchangeCurrencyName(holder.transfer.getExchangeCurrencyName());
                transfer2.setExchangeAmount(holder.transfer.getExchangeAmount());
                transfer2.setExchangeAccountName(holder.transfer.getExchangeAccountName());
                transfer2.setTransferDate(holder.transfer.getTransferDate());
                transfer2.setNotes(holder.transfer.getNotes());

                // AppUtils receives a title, two option labels and one listener per option, in
                // that order. The first listener opens TransferDeliveringActivity2 and the second
                // opens TransferDeliveringActivity, both with the copy under the key "transfer".
                dialog = AppUtils.createTwoButtonDialog(host, "طباعة السند",
                        "سند استلام حوالة",
                        "سند اشعار دائن",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent i = new Intent(host, TransferDeliveringActivity2.class)
                                        .putExtra("transfer", transfer2);
                                host.startActivity(i);
                                // Dismisses through the shared field, which holds this dialog
                                // because it was assigned before show was called.
                                dialog.dismiss();
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent i = new Intent(host, TransferDeliveringActivity.class)
                                        .putExtra("transfer", transfer2);
                                host.startActivity(i);
                                dialog.dismiss();
                            }
                        }).create();
                // The transparent background and the DialogAnimation style are set after create,
                // when the window exists, and before show, so the first display already uses them.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                dialog.show();
            }
        }); //end print button
        // onClickListener More button, which opens the details screen
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(host, DetailsActivity.class);
                i.putExtra("TransferNumber", holder.transfer.getPublicNumber());
                // The details screen gets getAmount and getCurrencyName, whereas the row itself
                // shows the exchange amount and the exchange currency.
                i.putExtra("TransferAmount", holder.transfer.getAmount());
                i.putExtra("TransferSender", holder.transfer.getSenderName());
                i.putExtra("TransferReciver", holder.transfer.getReceiverName());
                // Sends the date text as shown in the row, which is the ten-character form rather
                // than the full date value.
                i.putExtra("TransferDate", holder.dateView.getText().toString());
                i.putExtra("TransferTarget", holder.transfer.getTargetName());
                i.putExtra("TransferNote", holder.transfer.getNotes());
                i.putExtra("TransferCurrency", holder.transfer.getCurrencyName());

                host.startActivity(i);

            }
        });
        // End of More button
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String header = host.getResources().getString(R.string.app_name) + "|  معلومات الحوالة  |  ";
                String numberText = "رقم الحوالة : " + holder.transfer.getPublicNumber();
                // toString is called on the currency, sender and receiver names, so each must be
                // non-null or the tap throws NullPointerException.
                String amountText = "المبلغ : " + holder.transfer.getAmount() + " " + holder.transfer.getCurrencyName().toString();
                String senderText = "المرسل : " + holder.transfer.getSenderName().toString();
                String receiverText = "المستلم : " + holder.transfer.getReceiverName().toString();
                // The header and the four fields each end with a newline, giving five lines:
                // header, number, amount with currency, sender and receiver.
                String total = header + "\n"
                        + numberText + "\n"
                        + amountText + "\n"
                        + senderText + "\n"
                        + receiverText + "\n";
                shareText(total);
            }
        }); //end share button
    }
    @Override
    public int getItemCount() {
        return transfers.size();
    }
}
