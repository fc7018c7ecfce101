/*
 * Robolectric tests of three screens reached from the home menu: the settings behind a password
 * prompt, the currency sync, and the about cards that lead to the branch list. Each test logs in
 * against the ExchangeServer of ServerTestBase. Each then compares what the screen shows with the
 * server's records, the stored settings or the local BranchRepository. tapAndWait polls a sync
 * row's status icon, because the sync result arrives asynchronously.
 */
package com.selbeto.EXC.bin_yazid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.selbeto.EXC.App.AppController;
import com.selbeto.EXC.UI.activities.BranchesActivity;
import com.selbeto.EXC.UI.activities.MainActivity;
import com.selbeto.EXC.UI.activities.MainFrag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.data.BranchRepository;

@RunWith(RobolectricTestRunner.class)
public class SettingsSyncAboutTest extends ServerTestBase {

    /**
     * Resolves a string resource, so titles are compared in the language of the app's resources.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void settingsFromTheMenuAfterPasswordChangePrintType() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class, login("agent1", "1234")).setup().get();
        RecyclerView menu = home.findViewById(R.id.main_list);
        // Scrolling to position 11 lays out the cards near the end of the menu, so the settings
        // card is among the children the loop visits.
        menu.scrollToPosition(11);
        idle();
        for (int i = 0; i < menu.getChildCount(); i++) {
            View card = menu.getChildAt(i);
            // Cards are matched by title text, because child indexes depend on which cards the
            // RecyclerView has laid out.
            if (text(R.string.settings).equals(((TextView) card.findViewById(R.id.card_view_image_title)).getText().toString())) {
                card.performClick();
            }
        }
        idle();
        android.app.AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(confirm).getView()).setText("1234");
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent started = shadowOf(home).getNextStartedActivity();
        // The settings screen is a MainFrag chosen by the extra t, which must carry the settings
        // title.
        assertEquals(text(R.string.settings), started.getStringExtra("t"));

        MainFrag activity = Robolectric.buildActivity(MainFrag.class, started).setup().get();
        idle();
        ListPreference printType = ((PreferenceFragmentCompat) screen(activity)).findPreference("print_type_list");
        // Before any choice, the stored value is pdf and the summary shows the matching entry.
        assertEquals("طباعة PDF", printType.getSummary().toString());
        assertEquals("pdf", AppController.getSharedPreferencesForSettings().getString("print_type_list", null));

        printType.performClick();
        idle();
        // The preference opens an androidx AlertDialog, which ShadowAlertDialog does not return,
        // so the latest dialog of any kind is cast instead.
        ListView choices = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicking item 0 selects the first entry, after which the stored value becomes img and
        // the summary follows it.
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
        idle();
        assertEquals("طباعة صورة", printType.getSummary().toString());
        assertEquals("img", AppController.getSharedPreferencesForSettings().getString("print_type_list", null));
    }

    /**
     * Clicks a row and waits until its icon becomes visible, which happens whether the sync
     * succeeds or fails; the drawable then tells the two apart.
     */
    private static ImageView tapAndWait(ListView rows, int position) {
        rows.getChildAt(position).performClick();
        ImageView icon = rows.getChildAt(position).findViewById(butterknife.R.id.icon);
        waitUntil(() -> icon.getVisibility() == View.VISIBLE);
        return icon;
    }

    @Test
    public void syncCurrenciesShowsDoneThenFailedWhenTheServerIsDown() {
        MainFrag activity = openScreen(text(R.string.data_sync)).get();
        ListView rows = activity.findViewById(R.id.syncListView);
        assertEquals(text(R.string.currency), ((TextView) rows.getChildAt(2).findViewById(R.id.txtTitle)).getText().toString());
        // A currency with id 5 on the server lets the test check that the sync copies it into the
        // local database with the same id.
        server.records("currencies").add(Map.of("Id", 5, "Name", "يورو"));

        ImageView icon = tapAndWait(rows, 2);
        assertEquals(R.drawable.ic_done, shadowOf(icon.getDrawable()).getCreatedFromResId());
        BranchRepository db = new BranchRepository(activity);
        db.open();
        assertTrue(db.getCurrencyNames().contains("يورو"));
        assertEquals(5, db.getCurrencyId("يورو"));

        // With the server stopped, the same sync fails, and the currency stored by the earlier run
        // stays in the local table.
        server.stop();
        icon = tapAndWait(rows, 2);
        assertEquals(R.drawable.ic_faild, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertTrue(db.getCurrencyNames().contains("يورو"));
    }

    @Test
    public void aboutOpensTheBranchesOfTheLocalDb() {
        MainFrag activity = openScreen(text(R.string.about)).get();
        RecyclerView cards = (RecyclerView) screen(activity).getView();
        // The about screen's root view is itself the RecyclerView of seven cards; the first card
        // opens BranchesActivity.
        assertEquals(7, cards.getAdapter().getItemCount());
        cards.getChildAt(0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BranchesActivity.class.getName(), started.getComponent().getClassName());

        BranchesActivity branches = Robolectric.buildActivity(BranchesActivity.class, started).setup().get();
        ListView list = branches.findViewById(R.id.branchesList);
        BranchRepository db = new BranchRepository(branches);
        db.open();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            shown.add((String) list.getItemAtPosition(i));
        }
        // The list must show the local branch names in the same order, four of them, with no entry
        // named الكل.
        assertEquals(db.getBranchNames(), shown);
        assertEquals(4, shown.size());
        assertFalse(shown.contains("الكل"));
        assertEquals("صرافة الأمل - التحرير", ((TextView) list.getChildAt(0).findViewById(R.id.txtDescription)).getText().toString());
    }
}
