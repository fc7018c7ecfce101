/*
 * Shows top-up records in a RecyclerView; each row holds the number, the date, the amount in
 * digits and in words, the subscriber phone and the service name. The adapter owns its list:
 * addTopups appends, clearTopups empties, and each triggers a full rebind. Binding stores the
 * record on the holder first, because the text setters and the share button read it from there.
 * The edit button opens the editing screen with the record, and the share button sends a
 * plain-text summary through the system chooser.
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

import com.selbeto.EXC.Entities.Topup;
import com.selbeto.EXC.UI.activities.EditingTransferActivity;
import com.selbeto.EXC.Utilities.AmountToWords;
import com.selbeto.EXC.bin_yazid.R;

import java.util.ArrayList;
import java.util.List;

public class TopupAdapter extends RecyclerView.Adapter<TopupAdapter.TopupViewHolder> {

    /**
     * Starts empty and changes only through addTopups and clearTopups; positions given to
     * onBindViewHolder index into it.
     */
    private List<Topup> topups = new ArrayList<>();
    private FragmentActivity host;

    public TopupAdapter(FragmentActivity host) {
        this.host = host;

    }

    private Topup getTopup(int index) {
        return topups.get(index);
    }


    /**
     * Wraps the text in an ACTION_SEND intent of type text/plain and shows a chooser, so the user
     * picks the app that receives it.
     */
    private void shareText(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        host.startActivity(Intent.createChooser(intent, "مشاركة عبر"));
    }

    @Override
    public TopupAdapter.TopupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_topup__list, parent, false);
        return new TopupAdapter.TopupViewHolder(v, viewType);
    }


    /**
     * Appends without removing duplicates, so adding the same list twice shows each entry twice;
     * notifyDataSetChanged then rebinds every visible row.
     */
    public void addTopups(List<Topup> topups) {
        this.topups.addAll(topups);
        notifyDataSetChanged();
    }


    public void clearTopups() {
        this.topups.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(TopupAdapter.TopupViewHolder holder, int position) {
        final Topup topup = getTopup(position);
        // This must run before the setters below, which read holder.topup rather than the local
        // variable.
        holder.setTopup(topup);

        Log.d("SR_TEST", " holder.tvNotes.setText: Before");

        Log.d("SR_TEST", " holder.tvNotes.setText: Done");

        holder.transferNumberView.setText("" + holder.topup.getTheNumber());

        String sDate = holder.topup.getDateAsString();

        Log.d("SR_TEST", " holder.tvTransferNumber: Done");

        holder.dateView.setText(sDate);


        Log.d("SR_TEST", " holder.txtTheDate.setText: Done");

        // The amount is framed by hash marks; for example, an amount of 500 shows as #500#.
        holder.amountView.setText("#" + holder.topup.getAmount() + "#");

        // AmountToWords turns the same amount into words, set between a fixed Arabic prefix and a
        // currency suffix.
        holder.amountWordsView.setText("مبلغ " + AmountToWords.convert(holder.topup.getAmount())
                + " ريال يمني ");

        Log.d("SR_TEST", "holder.tvNumberInWord.setTextDone");

        holder.subscriberNumberView.setText("رقم الهاتف :   " + holder.topup.getSubscriberNumber());
        holder.serviceNameView.setText("الخدمة :   " + holder.topup.getServiceName());


        Log.d("SR_TEST", "holder.tvReceiver.setTextDone");



        // onClickListener Edit button
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the record captured at bind time under the key "outgoingtransfer", so the
                // editing screen receives the top-up this row held when it was last bound.
                Intent i = new Intent(host,
                        EditingTransferActivity.class)
                        .putExtra("outgoingtransfer", topup);
                ;

                host.startActivity(i);
            }
        });
        // End of Edit button

        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String header = host.getResources().getString(R.string.app_name) + "|  معلومات السند  |  ";
                // Service and phone share one line because no newline sits between them; the
                // header, that line, the amount, the date and the number each end with a newline,
                // giving five lines in all.
                String serviceText = " خدمة : " + holder.topup.getServiceName();
                String phoneText = " رقم الهاتف : " + holder.topup.getSubscriberNumber();
                String amountText = "المبلغ : " + holder.topup.getAmount();
                String dateText = "التاريخ : " + holder.topup.getDateAsString() ;
                String numberText = "رقم السند : " + holder.topup.getTheNumber();
                String total = header + "\n"
                        + serviceText +  phoneText + "\n"
                        + amountText + "\n"
                        + dateText + "\n"
                        + numberText + "\n";

                shareText(total);
            }
        });

    }

    @Override
    public int getItemCount() {
        return topups.size();
    }

    public static class TopupViewHolder extends RecyclerView.ViewHolder {
        TextView transferNumberView, dateView,
                amountWordsView, amountView, subscriberNumberView, serviceNameView


                ;

        ImageView shareButton, editButton

                ;

        /**
         * Set on each bind and read by the share listener at tap time, so sharing reflects the
         * record currently bound to this holder.
         */
        private Topup topup;

        public TopupViewHolder(View itemView, int type) {
            super(itemView);
            transferNumberView = (TextView) itemView.findViewById(R.id.tvTransferNumber);
            dateView = (TextView) itemView.findViewById(R.id.tvTheDate);
            amountWordsView = (TextView) itemView.findViewById(R.id.tvNumberInWord);
            amountView = (TextView) itemView.findViewById(R.id.tvAmount);
            serviceNameView = (TextView) itemView.findViewById(R.id.tvServiceName);
            subscriberNumberView = (TextView) itemView.findViewById(R.id.tvSubscriberNumber);

            ImageView printButton = (ImageView) itemView.findViewById(R.id.imgprint);
            shareButton = (ImageView) itemView.findViewById(R.id.imgshare);
            ImageView moreButton = (ImageView) itemView.findViewById(R.id.imgmore);
            editButton = (ImageView) itemView.findViewById(R.id.imgNewEdit);


        }

        public void setTopup(Topup topup) {
            this.topup = topup;
        }
    }
}
