/*
 * Keeps notes for contacts in one SQLite table that SQLiteOpenHelper creates on first open; on a
 * version change the table is dropped and recreated, which discards every stored note. Callers add
 * notes with addData, read one contact's notes newest first with getData, and edit or remove a
 * note by its row id with updateData and deleteItemSelected. getData puts that row id on each
 * NoteItem so it can be passed back to the two id-based methods.
 */
package com.evritro.whyca.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.evritro.whyca.modal.NoteItem;

import java.util.ArrayList;
import java.util.List;

public class SQLiteNote extends SQLiteOpenHelper {

    private static final String TAG = SQLiteNote.class.getSimpleName();

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "db_whyca_notes";

    // Notes table column names
    public static final String KEY_ID = "_id";
    /**
     * Stored as TEXT, so getData matches it as a string.
     */
    public static final String KEY_CONTACT_ID = "contactID";
    /**
     * getData sorts through SQLite's datetime(), so dates should be in a form it parses, such as
     * YYYY-MM-DD HH:MM:SS; unparsable values become NULL and fall last in the descending order.
     */
    public static final String KEY_DATE = "date";
    public static final String KEY_CONTENT = "content";
    // Notes table name
    private static final String TABLE_NOTE = "tbl_notes";

    public SQLiteNote(Context context ) {
        // The null factory gives default cursors; onUpgrade only runs once DATABASE_VERSION is
        // raised.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps ids of deleted notes from being handed out again.
        String CREATE_NOTES_TABLE = "CREATE TABLE " + TABLE_NOTE + "("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + KEY_CONTACT_ID + " TEXT,"
                + KEY_DATE + " DATETIME,"
                + KEY_CONTENT + " TEXT)";
        db.execSQL(CREATE_NOTES_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTE);

        // Create tables again
        onCreate(db);
    }

    /**
     * db.insert returns the new row id, or -1 on failure, but this method does not pass either
     * back.
     */
    public void addData(String contactId, String date, String content) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_CONTACT_ID, contactId); // Contact ID
        values.put(KEY_DATE, date); // Note date
        values.put(KEY_CONTENT, content); // Note content

        // Inserting Row
        db.insert(TABLE_NOTE, null, values);
    }

    public void updateData(String noteID, String date, String content) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Placeholders are bound in order: date, content, then noteID.
        String updateSQL = "UPDATE " + TABLE_NOTE + " SET " + KEY_DATE + " = ?, "
                + KEY_CONTENT + " = ? WHERE " + KEY_ID + " = ?";
        try {
            db.beginTransaction(); // Create a transaction.
            db.execSQL(updateSQL, new Object[]{date, content, noteID});
            // endTransaction commits only if this line was reached; if execSQL throws, the update
            // rolls back and the exception leaves the method before db.close.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close(); // Close database after query.
    }

    public List<NoteItem> getData(String contactId) {
        List<NoteItem> listData = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + TABLE_NOTE + " WHERE "
                + KEY_CONTACT_ID + " = ? ORDER BY datetime("
                + KEY_DATE + ") DESC";

        SQLiteDatabase db = this.getReadableDatabase();
        // String.valueOf turns a null contactId into the text "null", which then matches only rows
        // holding that text.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(contactId)});

        try {
            // With no matching rows moveToFirst is false and an empty list is returned.
            if (cursor.moveToFirst()) {
                do {
                    NoteItem item = new NoteItem();
                    item._id = cursor.getInt(cursor.getColumnIndex(KEY_ID));
                    item.contactID = cursor.getString(cursor.getColumnIndex(KEY_CONTACT_ID));
                    item.date = cursor.getString(cursor.getColumnIndex(KEY_DATE));
                    item.content = cursor.getString(cursor.getColumnIndex(KEY_CONTENT));
                    listData.add(item);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Any failure while reading rows is logged, and the notes read so far are still
            // returned.
            Log.d(TAG, "error");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return listData;
    }

    public void deleteItemSelected(int id) {
        SQLiteDatabase db = this.getWritableDatabase();

        // id is an int, so only digits are placed into the SQL text.
        String deleteSQL = "DELETE from " + TABLE_NOTE + " WHERE " + KEY_ID + " =" + id + "";
        try {
            db.beginTransaction(); // Create a transaction.
            db.execSQL(deleteSQL);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            // On SQLException the transaction rolls back without the success mark, so nothing is
            // deleted and the caller gets no signal.
            Log.d(TAG, "Error while trying to delete  users detail");
        } finally {
            db.endTransaction();
        }
        db.close(); // Close database after query.
    }
}
