/*
 * Shows icon cards in a RecyclerView, where each card's image resource both draws it and decides
 * what a tap does. onBindViewHolder installs a click listener that switches on that image ID to
 * open a mail chooser, a configured link, or the branches screen. Each open method reads a string
 * resource, wraps it in an ACTION_VIEW or ACTION_SENDTO intent, starts it through the stored
 * context and catches any failure. The adapter keeps the caller's list and context, not copies.
 */
package app.transfer.list;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selbeto.EXC.Entities.Main_Items;
import com.selbeto.EXC.UI.activities.BranchesActivity;
import com.selbeto.EXC.Utilities.FeedbackUtils;
import com.selbeto.EXC.bin_yazid.R;

import java.util.ArrayList;

public class AboutAdapter extends RecyclerView.Adapter<AboutAdapter.AboutViewHolder> {

    Context context;
    private ArrayList<Main_Items> items;

    public AboutAdapter(Context context, ArrayList<Main_Items> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(final AboutViewHolder holder, final int position) {

        holder.imageView.setImageResource(items.get(position).getImage());

        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Routing is by drawable ID, so two items that share an image do the same thing.
                // An item whose image matches no case falls through to the feedback call alone.
                // The position is the one captured at bind time, so any change to items must be
                // reported to the adapter before the next tap.
                switch (items.get(position).getImage()){
                    case R.drawable.facebook:
                        openFacebook();
                        break;
                    case R.drawable.ic_email:
                        sendEmail();
                        break;

                    case R.drawable.telegram:
                        openTelegram();
                        break;

                    case R.drawable.whatsapp:

                        openWhatsApp();
                        break;

                    case R.drawable.webiste:

                        openWebsite();
                        break;
                    case R.drawable.youtube:
                        openYouTube();
                        break;

                    case R.drawable.ic_place:
                        context.startActivity(new Intent(context, BranchesActivity.class));
                        break;

                }



                // Runs after every tap, whichever case matched or none, and after the chosen
                // intent has been started.
                FeedbackUtils.openFeedback(context);
            }
        });

    }

    @Override
    public AboutViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Passing parent with attachToRoot false gives the card the parent's layout params while
        // leaving attachment to RecyclerView.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_layout_about, parent, false);

        return new AboutViewHolder(v);
    }
    public void sendEmail(){
        context.getPackageManager();

        try {

            String url = context.getString(R.string.company_email);
            // ACTION_SENDTO with a mailto URI limits the handlers to apps that accept mailto, so
            // the subject and body extras go to a mail composer.
            Intent intent = new Intent(Intent.ACTION_SENDTO,Uri.fromParts(
                    "mailto",url, null));


            intent.putExtra(Intent.EXTRA_SUBJECT, "مساعدة في التطبيق");
            intent.putExtra(Intent.EXTRA_TEXT, "أرغب بالمساعدة بالتطبيق");

            // Wrapping the intent in a chooser makes the system show a picker instead of silently
            // using a default mail app.
            context.startActivity(Intent.createChooser(intent, "Send email..."));

        } catch (Exception e) {
            // Any failure, such as an ActivityNotFoundException when no app handles the intent, is
            // only printed, so the user sees nothing happen.
            e.printStackTrace();
        }
    }

    public void openFacebook(){
        context.getPackageManager();

        try {

            String url = context.getString(R.string.company_facebook);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openTelegram(){
        context.getPackageManager();

        try {

            String url = context.getString(R.string.company_telegram);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openWebsite(){
        context.getPackageManager();

        try {


            String url = context.getString(R.string.company_website);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openWhatsApp(){
        context.getPackageManager();

        try {

            String phoneNumberWithCountryCode = context.getString(R.string.phone_number);
            String message =  "ارغب بالمساعدة في التطبيق";

            // Builds the query by plain concatenation, phone first and then text, giving
            // phone=<number>&text=<message> with both values inserted as they are before
            // Uri.parse.
            String url = "http://api.whatsapp.com/send?phone=" + phoneNumberWithCountryCode + "&text=" + message;

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openYouTube(){
        context.getPackageManager();

        try {


            String url = context.getString(R.string.company_youtube);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public int getItemCount() {
        // Reads the caller's list live, so its current size is what RecyclerView sees.
        return items.size();
    }

    /**
     * Holds the card's image view, found once per inflated card so that binding does not search
     * the view tree again.
     */
    public static class AboutViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        private AboutViewHolder(View v) {

            super(v);
            TextView titleView = (TextView) v.findViewById(R.id.card_view_image_title);
            imageView = (ImageView) v.findViewById(R.id.imageView);


        }

    }
}
