/*
 * Stores call records in one SQLite table and maps its rows to and from RecordEntity. The helper
 * creates the table on first open; on a version bump it drops and recreates the table, which
 * discards stored rows. Every column except the id is TEXT, so the call type is written as a
 * string and parsed back to an int on read. The readers rely on SELECT * returning columns in
 * creation order: id, phone number, time, duration, type.
 */
package com.beltetec.record.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.beltetec.record.entity.RecordEntity;

import java.util.ArrayList;
import java.util.List;

public class Databasehandler extends SQLiteOpenHelper {

    // Database Name
    private static final String DATABASE_NAME = "CallRecord";

    // Database Version
    private static final int DATABASE_VERSION = 1;

    // table name
    private static final String TABLE_CALL_RECORD = "call_record";

    // key
    private static final String KEY_ID = "id";
    private static final String PHONE_NUMBER = "phone_number";
    private static final String TIME_CALL = "time_call";
    private static final String DURATION = "duration";
    private static final String TYPE_CALL = "type_call";

    private Context context;

    public Databasehandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is INTEGER PRIMARY KEY, so SQLite assigns it whenever an insert leaves it out, as
        // addRecord does.
        String CREATE_CALL_RECORD_TABLE = "CREATE TABLE " + TABLE_CALL_RECORD + "(" +
                KEY_ID + " INTEGER PRIMARY KEY," +
                PHONE_NUMBER + " TEXT," +
                TIME_CALL + " TEXT," +
                DURATION + " TEXT," +
                TYPE_CALL + " TEXT)";

        db.execSQL(CREATE_CALL_RECORD_TABLE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CALL_RECORD);
        onCreate(db);
    }

    public void addRecord(RecordEntity recordEntity) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(PHONE_NUMBER, recordEntity.getPhoneNumber());
        contentValues.put(TIME_CALL, recordEntity.getTime());
        contentValues.put(DURATION, recordEntity.getDuration());
        // Stored as text to match the TEXT column; listRecord and getCallRecord parse it back with
        // Integer.parseInt.
        contentValues.put(TYPE_CALL, String.valueOf(recordEntity.getTypeCall()));

        // Inserting Row
        db.insert(TABLE_CALL_RECORD, null, contentValues);
        db.close(); // Closing database connection

    }

    public List<RecordEntity> listRecord() {
        // Rows come back in whatever order SQLite yields them, since there is no ORDER BY; an
        // empty table gives an empty list.
        List<RecordEntity> listRecord = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + TABLE_CALL_RECORD;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // Looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                RecordEntity recordEntity = new RecordEntity();
                recordEntity.setId(Integer.parseInt(cursor.getString(0)));
                recordEntity.setPhoneNumber(cursor.getString(1));
                recordEntity.setTime(cursor.getString(2));
                recordEntity.setDuration(cursor.getString(3));
                recordEntity.setTypeCall(Integer.parseInt(cursor.getString(4)));

                // Adding record to list
                listRecord.add(recordEntity);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // return record list
        return listRecord;
    }

    /**
     * Looks a record up by exact time string through a bound parameter. With several matches each
     * row overwrites the same entity, so the result holds the row the cursor visits last. With no
     * match it is a fresh RecordEntity with its default field values.
     */
    public RecordEntity getCallRecord(String callTime){

        String selectQuery = "SELECT * FROM "
                + TABLE_CALL_RECORD + " WHERE " +
                TIME_CALL + " = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery( selectQuery, new String[]{callTime});
        RecordEntity callRecord = new RecordEntity();
        if (cursor.moveToFirst()) {
            do {
                callRecord.setId(Integer.parseInt(cursor.getString(0)));
                callRecord.setPhoneNumber(cursor.getString(1));
                callRecord.setTime(cursor.getString(2));
                callRecord.setDuration(cursor.getString(3));
                callRecord.setTypeCall(Integer.parseInt(cursor.getString(4)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return callRecord;
    }

    /**
     * Deletes by id, passed as a string for the bound parameter; returns true when at least one
     * row was removed and false for an unknown id.
     */
    public boolean deleteRecord(String id)
    {
        SQLiteDatabase db=this.getWritableDatabase();
        return db.delete(TABLE_CALL_RECORD, KEY_ID + "=?", new String[]{id}) > 0;
    }

}
