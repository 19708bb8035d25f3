/*
 * Backs Robolectric tests with one in-memory SQLite database that answers queries under several
 * provider authorities. register() attaches a single instance under all of them, and tests seed it
 * with addThread and addPhone. query() maps each URI to a table or a subquery through table(),
 * then builds SQL from the caller's projection, selection and sort order. Nothing sent through
 * insert, delete or update is stored.
 */
package com.veldaren.rocketl.customcontent.sms;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.util.List;

/**
 * The phone's message and contact stores for tests: threads, canonical addresses and SMS under
 * mms-sms/sms/mms, phone numbers under com.android.contacts, in one in-memory database.
 */
public class FakeTelephonyProvider extends ContentProvider {
    /**
     * Created in onCreate; each registered instance has its own database.
     */
    private SQLiteDatabase db;

    public static FakeTelephonyProvider register() {
        ProviderInfo info = new ProviderInfo();
        // Semicolons separate the authorities, so this one instance answers URIs for all four.
        info.authority = "mms-sms;sms;mms;com.android.contacts";
        return Robolectric.buildContentProvider(FakeTelephonyProvider.class).create(info).get();
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database that lives only as long as this provider.
        db = SQLiteDatabase.create(null);
        // type has a default of 0 because addThread does not pass a value for it.
        db.execSQL("CREATE TABLE threads (_id INTEGER PRIMARY KEY, recipient_ids TEXT, snippet TEXT, read INTEGER, date INTEGER, type INTEGER DEFAULT 0, message_count INTEGER)");
        db.execSQL("CREATE TABLE canonical_addresses (_id INTEGER PRIMARY KEY, address TEXT)");
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT, body TEXT, date INTEGER, read INTEGER, type INTEGER)");
        db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT, data1 TEXT, lookup TEXT)");
        return true;
    }

    /**
     * One thread with one SMS from address; type is its box (1 inbox, 2 sent).
     */
    public void addThread(long id, String address, String body, boolean read, long date, int type) {
        // The canonical address takes the thread's own id, so recipient_ids "3" on thread 3 points
        // back at address 3; this works because each thread has exactly one recipient.
        db.execSQL("INSERT INTO canonical_addresses VALUES (?, ?)", new Object[]{id, address});
        // recipient_ids holds the id as text, type is 0 and message_count is 1, matching the
        // single SMS inserted next.
        db.execSQL("INSERT INTO threads VALUES (?, ?, ?, ?, ?, 0, 1)", new Object[]{id, String.valueOf(id), body, read ? 1 : 0, date});
        // The sms _id is left out, so SQLite assigns it.
        db.execSQL("INSERT INTO sms (thread_id, address, body, date, read, type) VALUES (?, ?, ?, ?, ?, ?)",
                new Object[]{id, address, body, date, read ? 1 : 0, type});
    }

    /**
     * The lookup key comes from the contact id: contact 2 gets "lookup2".
     */
    public void addPhone(long contactId, String name, String number) {
        db.execSQL("INSERT INTO phones (contact_id, display_name, data1, lookup) VALUES (?, ?, ?, ?)",
                new Object[]{contactId, name, number, "lookup" + contactId});
    }

    /**
     * Returns either a table name or a parenthesised subquery, both usable after FROM; any URI not
     * matched here gives null.
     */
    private String table(Uri uri) {
        List<String> path = uri.getPathSegments();
        switch (uri.getAuthority()) {
            case "mms-sms":
                if (path.size() == 1 && path.get(0).equals("conversations")) return "threads";
                if (path.size() == 2 && path.get(0).equals("conversations")) {
                    // For conversations/7 this gives thread 7's SMS rows with date renamed to
                    // normalized_date, a NULL ct_t and a fixed transport_type of 'sms'.
                    // Long.parseLong throws on a segment that is not a number.
                    return "(SELECT _id, NULL AS ct_t, thread_id, body, date AS normalized_date, address, 'sms' AS transport_type FROM sms WHERE thread_id = " + Long.parseLong(path.get(1)) + ")";
                }
                if (path.size() == 1 && path.get(0).equals("canonical-addresses")) return "canonical_addresses";
                return null;
            case "sms":
                if (path.isEmpty()) return "sms";
                // Any path starting with inbox keeps only rows of type 1.
                if (path.get(0).equals("inbox")) return "(SELECT * FROM sms WHERE type = 1)";
                return null;
            case "com.android.contacts":
                if (path.size() == 2 && path.get(0).equals("data") && path.get(1).equals("phones")) {
                    return "phones";
                }
                if (path.size() == 2 && path.get(0).equals("phone_lookup")) {
                    // For phone_lookup/5550123 the number is quoted with sqlEscapeString and
                    // matched exactly against data1; contact_id is returned both as _id and as
                    // contact_id.
                    return "(SELECT contact_id AS _id, contact_id, display_name, lookup, _id AS data_id FROM phones WHERE data1 = " + android.database.DatabaseUtils.sqlEscapeString(path.get(1)) + ")";
                }
                return null;
            default:
                return null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        // When no table matches, the caller gets a null cursor rather than an error.
        if (table == null) return null;
        StringBuilder sql = new StringBuilder("SELECT ");
        // With no projection every column is selected; selection and sortOrder are appended as
        // given, and selectionArgs are bound by rawQuery.
        sql.append(projection == null ? "*" : String.join(", ", projection)).append(" FROM ").append(table);
        if (selection != null) sql.append(" WHERE ").append(selection);
        if (sortOrder != null) sql.append(" ORDER BY ").append(sortOrder);
        return db.rawQuery(sql.toString(), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Writes are accepted but not stored: insert returns null, while delete and update report 0
     * rows.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
