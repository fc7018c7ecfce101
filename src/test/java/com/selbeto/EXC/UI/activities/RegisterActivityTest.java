/*
 * Drives the three-step registration screen with Robolectric against the test server from
 * ServerTestBase. It opens the screen through the login screen's register link and fills the
 * personal data, then the identity card data with two pictures, then the account data. It checks
 * the stored request, the success dialog, the data kept across recreation and the validation
 * refusals. Two content providers, registered under the authorities media and downloads, answer
 * the queries for the picked picture URIs. Each helper ends with idle, so the screen's queued work
 * has run before the next step.
 */
package com.selbeto.EXC.UI.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.EditText;

import com.selbeto.EXC.App.legacy.Aes256;
import com.selbeto.EXC.bin_yazid.R;
import com.selbeto.EXC.bin_yazid.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import app.data.BranchRepository;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest extends ServerTestBase {

    /** The media store as the gallery fills it: a picked document "image:N" whose file is N.png. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] args, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{args == null ? "document_id" : "_data"});
            File file = new File(getContext().getCacheDir(), (args == null ? "" : args[0]) + ".png");
            if (args == null || file.exists()) {
                c.addRow(new Object[]{args == null ? "image:" + uri.getLastPathSegment() : file.getPath()});
            }
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A downloads folder, outside the media store: the picked document "raw:<path>" is read as it is. */
    public static class DownloadsProvider extends MediaStoreProvider {
        /**
         * A URI ending in N maps to the cache file N.png, the same file the image helper writes.
         */
        private File file(Uri uri) { return new File(getContext().getCacheDir(), uri.getLastPathSegment() + ".png"); }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] args, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"document_id"});
            // The document id is raw: followed by the absolute path of that cache file.
            c.addRow(new Object[]{"raw:" + file(uri)});
            return c;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opened read-only, so the picture can also be read as a stream through the content
            // resolver.
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    /** From the phone screen's register link, once it has loaded the branches (list 12). */
    private ActivityController<RegisterActivity> open() {
        // Setting up the login screen starts its branch load; the wait makes sure branch names are
        // in the local repository before the register link is followed.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        BranchRepository branches = new BranchRepository(login);
        branches.open();
        waitUntil(() -> !branches.getBranchNames().isEmpty());
        branches.close();
        login.findViewById(R.id.txtregister).performClick();
        // The click must start RegisterActivity, and that same intent builds the screen, so any
        // extras the login screen adds reach it.
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class, intent).setup();
        idle();
        return controller;
    }

    /**
     * Opens the spinner's dialog and taps the item at the position, counting from 0.
     */
    private static void pick(Activity a, int spinner, int position) {
        a.findViewById(spinner).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(position);
        idle();
    }

    private static void date(Activity a, int id, int year) {
        a.findViewById(id).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 0 is January in the date picker, so every picked date is January 15th of the given
        // year.
        dialog.updateDate(year, 0, 15);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void image(Activity a, int button, int n, String provider) throws Exception {
        // Writes a blank 8 by 8 PNG named N.png into the cache dir, the file both providers
        // resolve for item N.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png",
                new File(a.getCacheDir(), n + ".png"));
        a.findViewById(button).performClick();
        idle();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://" + provider + "/picked/" + n)));
        idle();
    }

    private static void next(Activity a) {
        a.findViewById(R.id.btnNext).performClick();
        idle();
    }

    /**
     * Step one: spinner position 1 is the branch the success test expects to be stored as default
     * branch id 2.
     */
    private static void personalData(Activity a, String name, String phone) {
        pick(a, R.id.spnBranch, 1);
        type(a, R.id.et_name, name);
        type(a, R.id.et_phone, phone);
        date(a, R.id.et_birthDate, 1990);
        type(a, R.id.et_birthPlace, "صنعاء");
        a.findViewById(R.id.rdMale).performClick();
        type(a, R.id.et_address, "شارع الستين");
        next(a);
    }

    private static void cardData(Activity a, String backFrom) throws Exception {
        // Permission and providers are set up before any picture button is pressed, since the
        // picked URIs are resolved through these authorities.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Robolectric.setupContentProvider(DownloadsProvider.class, "downloads");
        // Card type position 5 is the one whose text the success test finds in CardType.
        pick(a, R.id.spnCardType, 5);
        type(a, R.id.et_cardNumber, "01010123456");
        type(a, R.id.et_cardsource, "صنعاء");
        date(a, R.id.et_carddate, 2020);
        date(a, R.id.et_cardexpiredate, 2030);
        // The front picture always comes from the media authority; only the back picture's source
        // differs between tests.
        image(a, R.id.Button01, 1, "media");
        image(a, R.id.Button02, 2, backFrom);
        next(a);
    }

    /**
     * Step three: types the user name and both passwords, then presses upload; a toast, a dialog
     * or the server request follows.
     */
    private static void account(Activity a, String password, String again) {
        type(a, R.id.et_username, "newagent");
        type(a, R.id.et_password, password);
        type(a, R.id.et_repassword, again);
        a.findViewById(R.id.upload).performClick();
        idle();
    }

    @Test
    public void registersAnAccountInThreeSteps() throws Exception {
        Activity a = open().get();
        personalData(a, "علي عمر سعد هادي", "711222333");
        cardData(a, "media");
        account(a, "secret1", "secret1");
        // Registration finishes asynchronously; the IsRegistered flag in the preference store
        // marks that the reply was handled.
        waitUntil(() -> store().getBoolean("IsRegistered", false));

        List<Map<String, Object>> stored = server.records("accountRequests");
        assertEquals(1, stored.size());
        Map<String, Object> r = stored.get(0);
        assertEquals("علي عمر سعد هادي", r.get("CustomerName"));
        assertEquals("711222333", r.get("PhoneNumber"));
        // Spinner picks arrive as values, not positions: position 1 becomes branch id 2, while
        // gender, person type and card type arrive as text.
        assertEquals("2", r.get("TheDefaultBranchID"));
        assertEquals("شخصي", r.get("PersonOrCompanyType"));
        assertEquals("ذكر", r.get("Gender"));
        assertEquals("1990-01-15", r.get("BirthDate"));
        assertEquals("جواز سفر", r.get("CardType"));
        assertEquals("2030-01-15", r.get("CardExpireDate"));
        assertEquals(store().getString("DeviceID"), r.get("DeviceID"));
        assertFalse(((String) r.get("img1")).isEmpty());
        assertFalse(((String) r.get("img2")).isEmpty());
        assertEquals("newagent", r.get("UserName"));
        // The password is sent encrypted; decrypting it with the same helper must give back the
        // typed text.
        assertEquals("secret1", Aes256.decrypt((String) r.get("UserPassword")));

        View dialog = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        ArrayList<View> found = new ArrayList<>();
        dialog.findViewsWithText(found, "تمت عملية التسجيل بنجاح", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        // findViewsWithText appends to the list it is given, so the button match is the second
        // element.
        dialog.findViewsWithText(found, "حسنا", View.FIND_VIEWS_WITH_TEXT);
        found.get(1).performClick();
        // Confirming the success dialog finishes the screen.
        assertTrue(a.isFinishing());
    }

    @Test
    public void stepsRecreatedByARotationKeepTheFormData() throws Exception {
        ActivityController<RegisterActivity> controller = open();
        // Each step runs on an activity freshly recreated from the same controller, so the typed
        // values must survive recreation for the stored phone to match.
        personalData(controller.recreate().get(), "علي عمر سعد هادي", "711222333");
        Activity a = controller.recreate().get();
        cardData(a, "media");
        account(a, "secret1", "secret1");
        waitUntil(() -> store().getBoolean("IsRegistered", false));
        assertEquals("711222333", server.records("accountRequests").get(0).get("PhoneNumber"));
    }

    @Test
    public void takesACardPictureFromOutsideTheMediaStore() throws Exception {
        Activity a = open().get();
        personalData(a, "علي عمر سعد هادي", "711222333");
        // The back picture comes through the downloads authority and its raw: document id; the
        // upload button being present shows the screen reached the account step.
        cardData(a, "downloads");
        assertNotNull(a.findViewById(R.id.upload));
    }

    @Test
    public void refusesShortNamesBadPasswordsAndARegisteredPhone() throws Exception {
        Activity a = open().get();
        // A three-part name is refused with an error on the name field, and the screen stays on
        // step one until the name is fixed and next is pressed again.
        personalData(a, "علي عمر سعد", "733000222");
        EditText name = a.findViewById(R.id.et_name);
        assertEquals("الرجاء ادخال الاسم الكامل الرباعي", name.getError().toString());
        name.setText("علي عمر سعد هادي");
        next(a);
        cardData(a, "media");

        // Mismatched passwords and a five-character password are each refused with a toast before
        // anything is sent.
        account(a, "secret1", "secret2");
        assertEquals("كلمتا المرور غير متطابقتين", ShadowToast.getTextOfLatestToast());
        account(a, "12345", "12345");
        assertEquals("يجب أن يكون طول كلمة السر أكبر من 6 ", ShadowToast.getTextOfLatestToast());

        // This phone is one the test server already holds, so the reply is a refusal dialog;
        // waiting on its message text avoids reading an earlier dialog.
        account(a, "secret1", "secret1");
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("مسجل"));
        assertEquals("رقم الهاتف مسجل مسبقاً لدى الصراف",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A refusal stores no request, leaves IsRegistered false and keeps the account step on
        // screen.
        assertTrue(server.records("accountRequests").isEmpty());
        assertFalse(store().getBoolean("IsRegistered", false));
        assertNotNull(a.findViewById(R.id.upload));
    }
}
