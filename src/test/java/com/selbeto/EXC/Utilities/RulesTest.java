/*
 * Unit checks for stand-alone helpers under Robolectric: amounts written as Arabic words, the AES
 * round trip and its rejection of bad input, parsing of the four balance-sheet report layouts, and
 * parsing of transfer request lists.
 */
package com.selbeto.EXC.Utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selbeto.EXC.App.legacy.Aes256;
import com.selbeto.EXC.Entities.BalanceSheet;
import com.selbeto.EXC.Entities.TrnsferRequset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void amountToWordsCoversEveryScaleAndForm() {
        // The cases cover zero, teens, hundreds, the dual and plural forms of thousands and
        // millions, and a fraction.
        assertEquals("صفر", AmountToWords.convert(0));
        assertEquals("خمسة عشر", AmountToWords.convert(15));
        assertEquals("مائة وواحد وعشرون", AmountToWords.convert(121));
        assertEquals("ألف وواحد", AmountToWords.convert(1001));
        assertEquals("ألفان وثلاثمائة", AmountToWords.convert(2300));
        assertEquals("ثلاثة آلاف", AmountToWords.convert(3000));
        assertEquals("أحد عشر ألف", AmountToWords.convert(11000));
        assertEquals("مليون", AmountToWords.convert(1000000));
        assertEquals("مليونان وخمسمائة ألف", AmountToWords.convert(2500000));
        assertEquals("خمسة ملايين", AmountToWords.convert(5000000));
        // 12.5 is read as twelve and fifty hundredths, so the fraction is written as hundredths.
        assertEquals("اثنا عشر وخمسون من مائة", AmountToWords.convert(12.5));
    }

    @Test
    public void aes256RoundTripsArabicAndRejectsGarbage() throws Exception {
        String plain = "حوالة رقم 15 إلى علي";
        // The plain text mixes Arabic letters and digits, so multibyte UTF-8 text must survive the
        // round trip.
        String cipher = Aes256.encrypt(plain);
        assertNotEquals(plain, cipher);
        assertEquals(plain, Aes256.decrypt(cipher));
        // not Base64, not whole blocks, whole blocks with bad padding
        for (String garbage : new String[]{"not base64!", "AAAA", "AAAAAAAAAAAAAAAAAAAAAA=="}) {
            try {
                Aes256.decrypt(garbage);
                // fail throws an AssertionError, which is an Error and not an Exception, so the
                // catch below does not swallow it and any garbage input that decrypts fails the
                // test.
                fail(garbage);
            } catch (Exception expected) {
            }
        }
    }

    @Test
    public void balanceSheetsParseEachReportType() {
        // The second argument picks the report layout; in layout 3 the text null for Balance and
        // TheDate becomes 0 and an empty string, and Dain as a number or Madeen as text are both
        // accepted.
        List<BalanceSheet> statement = BalanceSheetUtils.parseBalanceSheets("[{\"Dain\":100,\"Madeen\":\"0\","
                + "\"Balance\":\"null\",\"TheDate\":\"null\",\"BalanceState\":\"لكم\",\"DocumentName\":\"سند\","
                + "\"RecordNumber\":\"7\",\"Notes\":\"n\"},{\"Dain\":0,\"Madeen\":40,\"Balance\":\"60.5\","
                + "\"TheDate\":\"2024-01-02T00:00:00\",\"BalanceState\":\"لكم\",\"DocumentName\":\"قيد\","
                + "\"RecordNumber\":\"8\",\"Notes\":\"m\"}]", 3);
        assertEquals(2, statement.size());
        assertEquals(0, statement.get(0).getBalance(), 0);
        assertEquals("", statement.get(0).getTheDate());
        assertEquals(60.5, statement.get(1).getBalance(), 0);
        assertEquals("8", statement.get(1).getRECORDNUMBER());

        // HTML-encoded quotes and line breaks are cleaned before parsing
        BalanceSheet balances = BalanceSheetUtils.parseBalanceSheets(
                "[{&quot;Dain&quot;:5,&quot;Madeen&quot;:2,\r\n&quot;CurrencyName&quot;:&quot;دولار&quot;}]", 0).get(0);
        assertEquals(5, balances.getDain(), 0);
        assertEquals("دولار", balances.getCurrencyName());

        // Layout 1 reads upper-case keys, and the record number stays text.
        BalanceSheet movement = BalanceSheetUtils.parseBalanceSheets("[{\"DAIN\":1,\"MADEEN\":2,\"CURRENCYNAME\":\"ريال\","
                + "\"DOCUMENTNAME\":\"قيد\",\"THEDATE\":\"2024-01-02\",\"NOTES\":\"n\",\"RECORDNUMBER\":\"9\"}]", 1).get(0);
        assertEquals(2, movement.getMadeen(), 0);
        assertEquals("9", movement.getRECORDNUMBER());

        // Layout 2 reads debit and credit pairs per currency and takes its notes from a field with
        // an Arabic key.
        BalanceSheet totals = BalanceSheetUtils.parseBalanceSheets("[{\"YemenyM\":1,\"YemenyD\":2,\"SoodyM\":3,"
                + "\"SoodyD\":4,\"DolarM\":5,\"DolarD\":6,\"drhmM\":7,\"drhmD\":8,\"ملاحظات\":\"x\"}]", 2).get(0);
        assertEquals(6, totals.getDolarD(), 0);
        assertEquals("x", totals.getNotes());
    }

    @Test
    public void transferRequestsKeepTheirStates() {
        // The second and third items lack EnterTime and Notes, which become empty strings, and the
        // first item's JSON null Reason also becomes an empty string.
        List<TrnsferRequset> requests = TransferParser.parseTransfers("[{\"TransferNumber\":101,\"EnterTime\":\"2024-01-02\","
                + "\"Notes\":\"n\",\"State\":0,\"Reason\":null},{\"TransferNumber\":102,\"State\":1,\"Reason\":\"ok\"},"
                + "{\"TransferNumber\":103,\"State\":2,\"Reason\":\"no\"}]");
        assertEquals(3, requests.size());
        assertEquals(101, requests.get(0).getTransferNumber());
        assertEquals("", requests.get(0).getReason());
        assertEquals(1, requests.get(1).getState());
        assertEquals(2, requests.get(2).getState());
        // A reply that is not a JSON array gives an empty list instead of an exception.
        assertTrue(TransferParser.parseTransfers("Result: no data").isEmpty());
    }
}
