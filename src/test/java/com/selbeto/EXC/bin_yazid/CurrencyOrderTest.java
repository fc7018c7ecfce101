/*
 * Robolectric tests drive the buying and selling order screens against a test server and check the
 * order the server ends up storing. The shared order helper runs a fixed sequence. Sending is
 * refused with no amount, and again with an amount but no fetched price. The price is then
 * requested and the quoted price and total are checked. A changed amount is also refused until the
 * price is fetched again, and only then is the order accepted and stored. Toast and dialog state
 * in Robolectric carries across steps, so it is reset before each check that has to see a fresh
 * one.
 */
package com.selbeto.EXC.bin_yazid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.selbeto.EXC.UI.activities.MainFrag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CurrencyOrderTest extends ServerTestBase {

    /**
     * Selects the first position whose adapter item equals the text exactly, so the adapter must
     * hold plain strings. If no item matches, the test fails with the missing text as its message.
     */
    private static void select(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                return;
            }
        }
        throw new AssertionError(item);
    }

    /**
     * Sends with no amount, then with no price (both refused); asks the price, checks price and amount × price;
     * sends 1000 instead, refused until the price is asked again; returns the stored orders.
     */
    private List<Map<String, Object>> order(int title, String currency, String exchangeCurrency, String price, double total) {
        // The screen is opened by its title, resolved from the string resource, and the test then
        // works on the root view of the fragment inside it.
        View root = screen(openScreen(RuntimeEnvironment.getApplication().getString(title)).get()).getView();
        select(root.findViewById(R.id.spCurrency), currency);
        select(root.findViewById(R.id.spExchangeCurrencyName), exchangeCurrency);
        click(root, R.id.btnSend);
        // With the amount empty, the refusal is shown as the amount field's error and not as a
        // toast.
        assertEquals("الرجاء ادخال المبلغ", String.valueOf(((EditText) root.findViewById(R.id.edAmount)).getError()));
        type(root, R.id.edAmount, "100");
        click(root, R.id.btnSend);
        // An amount alone is not enough: without a fetched price the send is refused with a toast.
        assertEquals("قم بعرض السعر أولاً", ShadowToast.getTextOfLatestToast());
        click(root, R.id.btnGetCurrncyPrice);
        TextView priceView = root.findViewById(R.id.tvPrice);
        // The price comes back from the server asynchronously, so the test waits for any text
        // before comparing.
        waitUntil(() -> priceView.getText().length() > 0);
        assertEquals("السعر: " + price, priceView.getText().toString());
        TextView amountView = root.findViewById(R.id.tvExchangeAmount);
        // The first quote's text is kept so the later wait can tell when a new quote has replaced
        // it.
        String quoted = amountView.getText().toString();
        // The total is the amount times the price. For example, 100 × 3.8214 gives 382.14 for
        // buying, and 100 × 530 gives 53000.0 for selling, compared in the double's string form.
        assertEquals("مبلغ القيمة: " + total, quoted);

        type(root, R.id.edAmount, "1000");
        // Without this reset, the toast from the earlier identical refusal would satisfy the next
        // assertion even if no new toast appeared.
        ShadowToast.reset();
        click(root, R.id.btnSend);
        assertEquals("قم بعرض السعر أولاً", ShadowToast.getTextOfLatestToast());
        click(root, R.id.btnGetCurrncyPrice);
        // The re-quote is detected by the amount text moving away from the 100-based quote.
        waitUntil(() -> !amountView.getText().toString().equals(quoted));
        click(root, R.id.btnSend);
        // The stored order is awaited first, then the confirmation dialog, because both arrive
        // after the asynchronous send.
        waitUntil(() -> !server.records("orders").isEmpty());
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("تم ارسال الطلب", String.valueOf(shadowOf(dialog).getMessage()));
        return server.records("orders");
    }

    @Test
    public void buyOrderStoresTheExchangeAmountOfTheSentAmount() {
        List<Map<String, Object>> orders = order(R.string.buying_request, "دولار أمريكي", "ريال سعودي", "3.8214", 382.14);
        assertEquals("buy", orders.get(0).get("Kind"));
        // The stored exchange amount uses the resent amount, 1000 × 3.8214 = 3821.4, and not the
        // first quote of 382.14.
        assertEquals(3821.4, ((Number) orders.get(0).get("ExchangeAmount")).doubleValue(), 0.001);
    }

    @Test
    public void sellOrderUsesTheSellRate() {
        List<Map<String, Object>> orders = order(R.string.selling_request, "دولار أمريكي", "ريال يمني", "530", 53000.0);
        assertEquals("sell", orders.get(0).get("Kind"));
        // 1000 × 530 = 530000, taken at the rate quoted on the selling screen.
        assertEquals(530000.0, ((Number) orders.get(0).get("ExchangeAmount")).doubleValue(), 0.001);
    }

    @Test
    public void priceNeedsAnAmount() {
        MainFrag activity = openScreen(RuntimeEnvironment.getApplication().getString(R.string.buying_request)).get();
        View root = screen(activity).getView();
        click(root, R.id.btnGetCurrncyPrice);
        assertEquals("الرجاء ادخال المبلغ", String.valueOf(((EditText) root.findViewById(R.id.edAmount)).getError()));
        // Asking for a price with no amount gives the same field error, and no order record is
        // created.
        assertTrue(server.records("orders").isEmpty());
    }

    /** A currency the server dropped after the lists were loaded: its price refusal is shown. */
    @Test
    public void aRefusedPriceIsShown() {
        for (int title : new int[]{R.string.buying_request, R.string.selling_request}) {
            View root = screen(openScreen(RuntimeEnvironment.getApplication().getString(title)).get()).getView();
            select(root.findViewById(R.id.spCurrency), "درهم إماراتي");
            type(root, R.id.edAmount, "100");
            // The currency record at index 3 is removed after the spinner lists were loaded, so
            // the price request names a currency the server no longer holds. It is put back after
            // the check.
            Map<String, Object> dirham = server.records("currencies").remove(3);
            click(root, R.id.btnGetCurrncyPrice);
            waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals("العملة غير معروفة", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
            server.records("currencies").add(dirham);
            // Both steps let the second pass start clean: without the reset, the latest dialog
            // from the first pass would end the wait at once.
            ShadowAlertDialog.reset();
        }
    }
}
