/*
 * Keeps the downloaded lookup lists in a local SQLite database and answers the app's list and
 * name-to-id queries from it. Writers come in clear/add pairs: a loader clears a table and then
 * adds its rows again. Readers sort by rowid, so they return rows in the order they were inserted.
 * open() must run first because every writer and reader uses the db field that it sets. Name-to-id
 * lookups take the first matching row, so a duplicate name resolves to the row added earliest.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selbeto.EXC.Entities.TwoValues;

import java.util.ArrayList;
import java.util.List;

import data.local.prefs.PreferenceStore;

/**
 * The local lookup lists the loaders (DataLoadFragment, SyncTask, PhoneLoginFragment) download,
 * one table per list, all with the columns id, name, extra_id, extra_name. Rows keep the order in
 * which they were added. Call open() before anything else.
 */
public class BranchRepository extends SQLiteOpenHelper {

    /**
     * Raising the version makes onUpgrade drop and recreate every table, which empties all cached
     * lists until rows are added again.
     */
    private static final String DATABASE_NAME = "lookups.db";
    private static final int DATABASE_VERSION = 1;

    // branches: extra_id = province id; targets: extra_id = branch id; providers: extra_name = service name
    private static final String BRANCHES = "branches";
    private static final String TARGETS = "targets";
    private static final String CURRENCIES = "currencies";
    private static final String PURPOSES = "purposes";
    private static final String PAYMENT_CATEGORIES = "payment_categories";
    private static final String PROVIDERS = "providers";
    private static final String BANKS = "banks";
    private static final String SERVICES = "services";
    private static final String TYPES = "types";
    // No list feeds provinces yet; the table stays empty.
    private static final String PROVINCES = "provinces";
    /**
     * onCreate and onUpgrade loop over this array, so a table exists only if it is listed here.
     */
    private static final String[] TABLES = {BRANCHES, TARGETS, CURRENCIES, PURPOSES, PAYMENT_CATEGORIES,
            PROVIDERS, BANKS, SERVICES, TYPES, PROVINCES};

    private final Context context;
    /**
     * Null until open() runs.
     */
    private SQLiteDatabase db;

    public BranchRepository(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every table has the same four columns and no primary key, so duplicate ids and duplicate
        // names are both accepted.
        for (String table : TABLES) {
            db.execSQL("CREATE TABLE " + table + " (id INTEGER, name TEXT, extra_id INTEGER, extra_name TEXT)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String table : TABLES) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        // The recreated tables are empty.
        onCreate(db);
    }

    public void open() {
        // getWritableDatabase creates or upgrades the file on first use, so this call may run
        // onCreate or onUpgrade.
        db = getWritableDatabase();
    }

    // Writers

    public void clearBranches() {
        clear(BRANCHES);
    }

    public void addBranch(long id, String name, long extraId) {
        // Branches store the province id in extra_id and leave extra_name null.
        add(BRANCHES, id, name, extraId, null);
    }

    public void clearTargets() {
        clear(TARGETS);
    }

    public void addTarget(long id, String name, long extraId, String extraName) {
        add(TARGETS, id, name, extraId, extraName);
    }

    public void clearCurrencies() {
        clear(CURRENCIES);
    }

    public void addCurrency(long id, String name) {
        // Flat lists such as this one store 0 in extra_id and null in extra_name.
        add(CURRENCIES, id, name, 0, null);
    }

    public void clearPurposes() {
        clear(PURPOSES);
    }

    public void addPurpose(long id, String name) {
        add(PURPOSES, id, name, 0, null);
    }

    public void clearPaymentCategories() {
        clear(PAYMENT_CATEGORIES);
    }

    public void addPaymentCategory(long id, String name) {
        add(PAYMENT_CATEGORIES, id, name, 0, null);
    }

    public void clearProviders() {
        clear(PROVIDERS);
    }

    public void addProvider(long id, String name, long extraId, String extraName) {
        add(PROVIDERS, id, name, extraId, extraName);
    }

    public void clearBanks() {
        clear(BANKS);
    }

    public void addBank(long id, String name, long extraId, String extraName) {
        add(BANKS, id, name, extraId, extraName);
    }

    public void clearServices() {
        clear(SERVICES);
    }

    public void addService(String extraName, String name) {
        // Services carry no id, so every row stores 0 in id. Providers point to a service by its
        // name through extra_name.
        add(SERVICES, 0, name, 0, extraName);
    }

    public void clearTypes() {
        clear(TYPES);
    }

    public void addType(long id, String name) {
        add(TYPES, id, name, 0, null);
    }

    // Readers

    public ArrayList<String> getCurrencyNames() {
        return getNames(CURRENCIES, null);
    }

    public long getCurrencyId(String name) {
        return getId(CURRENCIES, name);
    }

    /**
     * The currency whose id is stored as "DefaultCurrency", else the first one; null when there
     * are no currencies.
     */
    public String getDefaultCurrency() {
        // If the preference is unset, "1" is used. It is bound as text, and the comparison with
        // the integer id column still matches, e.g. "1" matches id 1.
        String defaultId = PreferenceStore.getInstance(context).getString("DefaultCurrency", "1");
        // The expression id = ? is 1 for the matching row and 0 for the others, so DESC puts the
        // match first and rowid breaks ties. Example: ids 3, 1, 2 added in that order with default
        // "2" returns the third row. With no match, the first currency added is returned.
        Cursor cursor = db.rawQuery("SELECT name FROM " + CURRENCIES + " ORDER BY id = ? DESC, rowid LIMIT 1",
                new String[]{defaultId});
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** The branches without the "all" entry (id 0). */
    public ArrayList<String> getBranchNames() {
        // Drops the id 0 row, which getRegions keeps.
        return getNames(BRANCHES, "id <> 0");
    }

    public int getBranchId(String name) {
        // The cast narrows the long id. When the name is absent, the -1 from getId stays -1.
        return (int) getId(BRANCHES, name);
    }

    /** The branches, "الكل" (id 0) first when loaded, for the region spinner. */
    public ArrayList<String> getRegions() {
        return getNames(BRANCHES, null);
    }

    public int getRegionId(String name) {
        return (int) getId(BRANCHES, name);
    }

    public ArrayList<String> getProvinces() {
        return getNames(PROVINCES, null);
    }

    public int getProvinceId(String name) {
        return (int) getId(PROVINCES, name);
    }

    /** The branches of a province, with the "all" entry; province 0 gives every branch. */
    public ArrayList<String> getRegionsByProvince(int provinceId) {
        // Province 0 skips the filter, so the result includes the id 0 row and every branch.
        if (provinceId == 0) {
            return getRegions();
        }
        // The id 0 row is kept alongside the province's branches, in insertion order. Example:
        // province 5 gives the id 0 row plus the branches whose extra_id is 5. An unknown province
        // gives only the id 0 row, if one was loaded.
        return getNames(BRANCHES, "id = 0 OR extra_id = ?", String.valueOf(provinceId));
    }

    public ArrayList<String> getPurposes() {
        return getNames(PURPOSES, null);
    }

    public ArrayList<String> getTargets() {
        return getNames(TARGETS, null);
    }

    /** The targets of one branch; branch 0 ("الكل") gives every target. */
    public ArrayList<String> getTargetsByRegion(int regionId) {
        // A specific branch adds no id 0 row, unlike getRegionsByProvince, so an unknown branch
        // gives an empty list.
        if (regionId == 0) {
            return getTargets();
        }
        return getNames(TARGETS, "extra_id = ?", String.valueOf(regionId));
    }

    public List<String> getServiceTypes() {
        return getNames(SERVICES, null);
    }

    /** The providers (classes, packages) of a service. */
    public ArrayList<TwoValues> getServiceClasses(String serviceName) {
        ArrayList<TwoValues> classes = new ArrayList<>();
        // Providers are matched on the service name stored in extra_name, not on an id. A name
        // that has no providers gives an empty list.
        Cursor cursor = db.rawQuery("SELECT id, name, extra_name FROM " + PROVIDERS
                + " WHERE extra_name = ? ORDER BY rowid", new String[]{serviceName});
        try {
            while (cursor.moveToNext()) {
                classes.add(new TwoValues(cursor.getLong(0), cursor.getString(1), cursor.getString(2)));
            }
        } finally {
            cursor.close();
        }
        return classes;
    }

    private void clear(String table) {
        // Deletes every row; the table itself stays.
        db.delete(table, null, null);
    }

    private void add(String table, long id, String name, long extraId, String extraName) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("name", name);
        values.put("extra_id", extraId);
        values.put("extra_name", extraName);
        // Each insert takes the next rowid, and the readers sort by rowid to keep rows in the
        // order they were added.
        db.insert(table, null, values);
    }

    /** The names of a table, in the order they were added. */
    private ArrayList<String> getNames(String table, String where, String... args) {
        ArrayList<String> names = new ArrayList<>();
        // The where clause is appended as written, so its ? placeholders must match args in number
        // and order. With no args, the varargs array is empty.
        String sql = "SELECT name FROM " + table;
        if (where != null) {
            sql += " WHERE " + where;
        }
        sql += " ORDER BY rowid";
        Cursor cursor = db.rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return names;
    }

    /** The id of the first row with this name, -1 if none. */
    private long getId(String table, String name) {
        // LIMIT 1 with rowid order picks the earliest of several rows that share a name.
        Cursor cursor = db.rawQuery("SELECT id FROM " + table + " WHERE name = ? ORDER BY rowid LIMIT 1",
                new String[]{name});
        try {
            // -1 means not found, and callers that cast the result to int still see -1.
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }
}
