/*
 * Binds menu cards from a list of Main_Items and turns each tap into navigation to MainFrag, whose
 * screen is chosen by the string extra "t". The displayed title is the routing key:
 * onBindViewHolder compares it with localized strings and literals. For five titles it first shows
 * a two-button dialog whose buttons each pass their own label as "t". For settings it asks for
 * password confirmation first, and otherwise it passes the title itself. The dialog in use is kept
 * in a shared field so its button listeners can dismiss it.
 */
package app.transfer.list;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selbeto.EXC.Entities.Main_Items;
import com.selbeto.EXC.UI.activities.MainFrag;
import com.selbeto.EXC.Utilities.AppUtils;
import com.selbeto.EXC.Utilities.FeedbackUtils;
import com.selbeto.EXC.bin_yazid.R;

import java.util.ArrayList;

public class MainItemsAdapter extends RecyclerView.Adapter<MainItemsAdapter.MainViewHolder> {

    private final ArrayList<Main_Items> items;

    /**
     * Holds the dialog most recently built by a tap. The button listeners read this field when
     * clicked, not when created, so they dismiss whichever dialog it holds at that moment.
     */
    AlertDialog dialog;
    private final Context context;

    public MainItemsAdapter(Context context, ArrayList<Main_Items> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(MainViewHolder holder, final int position) {
        ImageView imageView = holder.imageView;
        TextView textView = holder.titleView;

        imageView.setImageResource(items.get(position).getImage());
        textView.setText(items.get(position).getName());

        // Reading the text back from the view makes title the exact string shown on the card,
        // which the branches below compare against. It is captured once per bind.
        final String title = textView.getText().toString();

        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {


                // Each branch calls AppUtils.getLocalizedString on every tap and uses
                // String.equals, so a title must match that string exactly, with no partial or
                // case-insensitive match.
                if(title.equals(AppUtils.getLocalizedString(context,R.string.mobile_service))){

                    // The created dialog is assigned to the field before any button can be
                    // pressed, so both listeners can dismiss it. The first listener passes the
                    // first button label as "t" and the second passes the second, so changing a
                    // label also changes what MainFrag receives.
                    dialog = AppUtils.createTwoButtonDialog(context,
                            "الشحن والباقات",
                            "الرصيد والباقات",
                            "السجل",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    context.startActivity(new Intent(context, MainFrag.class).putExtra("t","الرصيد والباقات"));
                                    dialog.dismiss();
                                }
                            },new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    context.startActivity(new Intent(context, MainFrag.class).putExtra("t","السجل"));

                                    dialog.dismiss();
                                }
                            }).create();

                    // The transparent background lets the dialog's own layout define its visible
                    // shape. The animation style is set on the window attributes before show so
                    // that it applies to the opening.
                    Window window = dialog.getWindow();
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

                    dialog.show();

                }  else if (title.equals(AppUtils.getLocalizedString(context,R.string.transfer_account))) {

                    // Same pattern as above, with a different heading and pair of labels; each
                    // label again doubles as the "t" value.
                    dialog = AppUtils.createTwoButtonDialog(context,
                            "خدمات التحويل لحساب",
                            "تحويل لحساب",
                            "قائمة السندات",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    context.startActivity(new Intent(context, MainFrag.class).putExtra("t","تحويل لحساب"));
                                    dialog.dismiss();
                                }
                            },new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    context.startActivity(new Intent(context, MainFrag.class).putExtra("t","قائمة السندات"));

                                    dialog.dismiss();
                                }
                            }).create();

                    Window window = dialog.getWindow();
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

                    dialog.show();

                }else if (title.equals(AppUtils.getLocalizedString(context,R.string.recieve_transfer))) {

                    dialog = AppUtils.createTwoButtonDialog(context,
                            "استلام وصرف الحوالات",
                            "صرف الحوالات",
                            "سجل الحوالات المصروفة",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    context.startActivity(new Intent(context, MainFrag.class).putExtra("t","صرف الحوالات"));
                                    dialog.dismiss();
                                }
                            },new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    context.startActivity(new Intent(context, MainFrag.class).putExtra("t","سجل الحوالات المصروفة"));

                                    dialog.dismiss();
                                }
                            }).create();

                    Window window = dialog.getWindow();
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

                    dialog.show();

                } else if (title.equals(AppUtils.getLocalizedString(context,R.string.list_transfer))) {

                    dialog = AppUtils.createTwoButtonDialog(context,
                            "قائمة الحوالات",
                            "الحوالات المرسلة",
                            "طلبات استلام الحوالات",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    context.startActivity(new Intent(context, MainFrag.class).putExtra("t","الحوالات المرسلة"));
                                    dialog.dismiss();
                                }
                            },new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    context.startActivity(new Intent(context, MainFrag.class).putExtra("t","طلبات استلام الحوالات"));

                                    dialog.dismiss();
                                }
                            }).create();

                    Window window = dialog.getWindow();
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

                    dialog.show();
                }
                else if (title.equals(AppUtils.getLocalizedString(context,R.string.buying_and_selling_requests))) {

                    // Unlike the literal-labelled dialogs, this one uses the tapped title as its
                    // heading and takes both labels from string resources. The resources are
                    // re-read inside each listener, so the "t" extras follow the current locale's
                    // text.
                    dialog = AppUtils.createTwoButtonDialog(context,
                            title,
                            context.getResources().getString(R.string.buying_request),
                            context.getResources().getString(R.string.selling_request),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    context.startActivity(new Intent(context, MainFrag.class).putExtra("t",context.getResources().getString(R.string.buying_request)));
                                    dialog.dismiss();
                                }
                            },new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    context.startActivity(new Intent(context, MainFrag.class).putExtra("t",context.getResources().getString(R.string.selling_request)));

                                    dialog.dismiss();
                                }
                            }).create();

                    Window window = dialog.getWindow();
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

                    dialog.show();
                }
                else if (title.equals(AppUtils.getLocalizedString(context,R.string.settings)))
                    AppUtils.showPasswordConfirmDialog(context, new AppUtils.PasswordConfirmListener() {
                        // Only a confirmed password opens settings. The "t" extra is the localized
                        // settings string, the same text the title was matched against.
                        @Override
                        public void onConfirm() {
                            context.startActivity(new Intent(context, MainFrag.class).putExtra("t", AppUtils.getLocalizedString(context,R.string.settings)));
                        }
                    });
                else if (title.equals("تسديد الكهرباء"))
                    context.startActivity(new Intent(context, MainFrag.class).putExtra("t", "تسديد الكهرباء"));
                else if (title.equals("الحركة المالية")){
                        // These two titles are matched as literals without a resource lookup, so
                        // they route only on that exact text. Each passes the same string as "t",
                        // which is what the final branch would pass for the same title.
                        context.startActivity(new Intent(context, MainFrag.class).putExtra("t", "الحركة المالية"));

                } else{
                    // Any title not matched above goes straight to MainFrag with the title itself
                    // as "t", so every other item name is passed through unchanged.
                    context.startActivity(new Intent(context, MainFrag.class).putExtra("t", title));
                }



                // Called once per tap on every branch, after the branch's dialog is shown or its
                // activity started. For settings it follows the request for password confirmation
                // and does not depend on onConfirm.
                FeedbackUtils.openFeedback(context);

            }
        });

    }

    @Override
    public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the card itself. parent is still
        // passed so the card's layout params are resolved against it.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_layout_main_custom, parent, false);

        return new MainViewHolder(v);
    }

    @Override
    public int getItemCount() {
        // Reflects the caller's list directly, since the constructor stores that list rather than
        // a copy.
        return items.size();
    }

    /**
     * Looks up the image and title views once per inflated card. Both are final and
     * package-visible so onBindViewHolder reads them directly.
     */
    public static class MainViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        final TextView titleView;


        private MainViewHolder(View v) {

            super(v);
            imageView = (ImageView) v.findViewById(R.id.imageView);

            titleView = (TextView) v.findViewById(R.id.card_view_image_title);

        }

    }
}
