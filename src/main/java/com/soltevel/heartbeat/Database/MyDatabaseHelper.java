/*
 * Stores pulse readings, and a user table, in a local SQLite database that a nested
 * SQLiteOpenHelper creates or migrates. Callers build it with a Context, call open() before any
 * insert, update, delete or query, and call close() afterward; every data method goes through the
 * one writable handle that open() keeps. Readings arrive as strings, and numeric fields are parsed
 * with Integer.valueOf or Long.valueOf, so non-numeric input throws NumberFormatException before
 * the database is touched. Query methods return cursors, most of them already moved to the first
 * row.
 */
package com.soltevel.heartbeat.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MyDatabaseHelper
{

    private static final String DATABASE_NAME = "HeartBeat.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade when it opens a database created
     * with a lower version.
     */
    private static final int DATABASE_VERSION = 2;

    public static final String Table_Pulse = "Pulse";
    public static final String col_Pulse_Id = "Pulse_Id";
    public static final String col_Pulse_Date = "PulseDate";
    public static final String col_Pulse_Value = "PulseValue";
    public static final String col_Pulse_UserId = "PulseUserId";
    public static final String col_Pulse_vType = "PulsevType";
    public static final String col_Pulse_vMode = "PulsevMode";
    public static final String col_Pulse_Comments = "PulseComments";
    public static final String col_Pulse_lat = "PulseLat";
    public static final String col_Pulse_long = "PulseLongi";

    public static final String Table_User = "User";
    public static final String col_User_Id = "UserId";
    public static final String col_User_Email = "UserEmail";
    public static final String col_User_Network = "UserNetwork";
    public static final String col_User_Password = "UserPassword";


    /**
     * Dates and pulse values are integer columns, so the ordering and range comparisons in the
     * queries below compare numbers, not text; latitude and longitude are kept as text.
     */
    private static final String createTablePulse = "CREATE TABLE IF NOT EXISTS "+Table_Pulse+"("+col_Pulse_Id+" integer primary key, "+ col_Pulse_Date+" integer, "+col_Pulse_Value+" integer, "+col_Pulse_UserId+" text, "+col_Pulse_vType+" text, "+col_Pulse_vMode+" text, "+col_Pulse_Comments+" text, "+col_Pulse_lat+" text, "+col_Pulse_long+" text)";
    /**
     * UserId is the user's primary key and also a foreign key to a Pulse id.
     */
    private static final String createTableUser = "CREATE TABLE IF NOT EXISTS "+Table_User+"("+col_User_Id+" integer primary key, "+col_User_Email+" integer, "+col_User_Network+" text, "+col_User_Password+" text, FOREIGN KEY("+col_User_Id+") REFERENCES "+ Table_Pulse +"("+col_Pulse_Id+"))";


    Cursor cur;
    ContentValues initialValues;
    Cursor returnCursor;

    private final Context mCtx;
    private SQLiteOpenHelper mDbHelper;
    private SQLiteDatabase mDb;

    public MyDatabaseHelper(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * getWritableDatabase creates the file and runs onCreate on first use, or runs onUpgrade when
     * the stored version is below DATABASE_VERSION. It can throw if the database cannot be opened.
     * Returning this lets the call be chained after the constructor.
     */
    public MyDatabaseHelper open() throws SQLException
    {
            mDbHelper = new DatabaseHelper(mCtx);
            mDb = mDbHelper.getWritableDatabase();
            return this ;
    }

    /**
     * mDbHelper is only set by open(), so calling this first throws NullPointerException.
     */
    public void close()
    {
            mDbHelper.close();
    }

    /****************************Insert Value****************/
    public void insertTablePulse(String date, String PulseValue, String UserId, String vType, String vMood, String Comments, String lat, String longi)
    {
            ContentValues initialValues = new ContentValues();
            initialValues.put(col_Pulse_Date, String.valueOf(date));
            // A value such as "72" is stored as the number 72, while "72bpm" throws here and
            // nothing is inserted.
            initialValues.put(col_Pulse_Value, Integer.valueOf(PulseValue));
            initialValues.put(col_Pulse_UserId, UserId);
            initialValues.put(col_Pulse_vType, vType);
            Log.d("Insert Data","TYPE : "+vType);
            initialValues.put(col_Pulse_vMode, vMood);
            Log.d("Insert Data","MOOD : "+vMood);
            initialValues.put(col_Pulse_Comments, Comments);
            initialValues.put(col_Pulse_lat, lat);
            initialValues.put(col_Pulse_long, longi);
            // Pulse_Id is not put in the values, so SQLite assigns the next row id for this
            // integer primary key.
            mDb.insert(Table_Pulse, null, initialValues);
    }

    /****************************Update Value****************/
    public void UpdateTablePulse(String id, String PulseValue, String UserId, String vType, String vMood, String Comments)
    {
        ContentValues initialValues = new ContentValues();
        // Date and location are left unchanged. An unknown id updates zero rows without an
        // error.
        initialValues.put(col_Pulse_Value, Integer.valueOf(PulseValue));
        initialValues.put(col_Pulse_UserId, UserId);
        initialValues.put(col_Pulse_vType, vType);
        initialValues.put(col_Pulse_vMode,vMood);
        initialValues.put(col_Pulse_Comments, Comments);
        // The id is bound as a parameter rather than concatenated, and only the five columns put
        // above change.
        mDb.update(Table_Pulse, initialValues,col_Pulse_Id+"=?", new String[]{String.valueOf(id)});
    }

    /****************************Delete Value****************/
    public void deleteTablePulse(String id)
    {
        // Pulse_Id is the primary key, so at most one row is removed, and an unknown id removes
        // none.
        mDb.delete(Table_Pulse, col_Pulse_Id+"=?", new String[]{String.valueOf(id)});
    }

    public Cursor getAllRecordFromPulse()
    {
            // Dates are stored as millisecond numbers, so descending order lists the newest
            // reading first.
            String selectQuery = "SELECT * FROM "+Table_Pulse+" order by "+col_Pulse_Date+" desc";
            Cursor mCursor = mDb.rawQuery( selectQuery, null);
            // On an empty result moveToFirst returns false and leaves no current row, so callers
            // should check getCount before reading columns.
            if (mCursor != null)
            {
                    mCursor.moveToFirst();
            }
            return mCursor;
    }

    public Cursor getAllRecordFromPulseAsecnding()
    {
        // Oldest first, so that the rows past the last uploaded count are the new ones.
        String selectQuery = "SELECT * FROM "+Table_Pulse+" order by "+col_Pulse_Date+" asc";
        Cursor mCursor = mDb.rawQuery( selectQuery, null);
        if (mCursor != null)
        {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor getAllRecordFromPulseByDate(String date)
    {
            // The date is parsed as a long, since dates are stored in milliseconds.
            String selectQuery = "SELECT * FROM "+Table_Pulse+" WHERE "+col_Pulse_Date+" > "+Long.valueOf(date);
            Cursor mCursor = mDb.rawQuery( selectQuery, null);
            if (mCursor != null)
            {
                    mCursor.moveToFirst();
            }
            return mCursor;
    }

    public Cursor getRecordForUpdate(String id)
    {
            // Integer.valueOf ensures only a number reaches the concatenated SQL, and the primary
            // key matches at most one row.
            String selectQuery = "SELECT * FROM "+Table_Pulse+" WHERE "+col_Pulse_Id+" = "+Integer.valueOf(id);
            Cursor mCursor = mDb.rawQuery( selectQuery, null);
            if (mCursor != null)
            {
                    mCursor.moveToFirst();
            }
            return mCursor;
    }


    public Cursor getFilterRecordFromPulse(String pulseValueFrom, String pulseValueTo, String mType, String feel, String fromDate, String toDate)
    {
        // Both ranges are inclusive. With bounds "60" and "100", readings of 60 and 100 are kept,
        // and so are readings taken exactly at fromDate or toDate. Type and mood must match
        // exactly and fill the two ? placeholders in order.
        String query = "SELECT * FROM "+Table_Pulse+" WHERE PulseValue >= "+Integer.valueOf(pulseValueFrom)+" AND PulseValue <= "+Integer.valueOf(pulseValueTo)+" AND "+col_Pulse_vType+" = ? AND "+col_Pulse_vMode +" = ? AND "+col_Pulse_Date+" >= "+Long.valueOf(fromDate)+" AND "+col_Pulse_Date+" <= "+Long.valueOf(toDate)+" order by "+col_Pulse_Date+" desc";
        Cursor mCursor = mDb.rawQuery(query, new String[]{String.valueOf(mType), String.valueOf(feel)});
        // Unlike the other queries, this cursor is not moved to the first row, so callers start
        // before it, for example with moveToNext.
        return mCursor;
    }


    /**
     * Creates and versions the database file for open(), using DATABASE_NAME and DATABASE_VERSION.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper
    {
            DatabaseHelper(Context context)
            {
                    super(context, DATABASE_NAME, null, DATABASE_VERSION);
            }

            @Override
            public void onCreate(SQLiteDatabase db)
            {
                    // A fresh install gets the full schema, including the location columns, so
                    // onUpgrade is not run for it.
                    db.execSQL(createTablePulse);
                    db.execSQL(createTableUser);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion,int newVersion)
            {
                    Log.w(DATABASE_NAME, "Upgrading database from version " + oldVersion + " to "+ newVersion + ", which will destroy all old data");
                    // Adds the two location columns to a Pulse table that an older version
                    // created; rows that already exist get NULL in them.
                    db.execSQL("ALTER TABLE "+Table_Pulse+" ADD "+col_Pulse_lat+" TEXT");
                    db.execSQL("ALTER TABLE "+Table_Pulse+" ADD "+col_Pulse_long+" TEXT");
            }
    }
}
