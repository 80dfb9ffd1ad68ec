/*
 * Persists string key/value pairs in one SQLite table and reads them back as BillingInfoKVC
 * records. Each public method opens the database through SQLiteOpenHelper, runs its query or
 * change, and closes the database before returning, so no connection stays open between calls.
 * setBillingInfoKVC replaces a value by deleting every row with that key before inserting, which
 * keeps at most one row per key as long as all writes go through it. A change of schema version
 * drops the table and discards all stored pairs.
 */
package cn.peltevan.BillingSDK;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BillingInfoSQLiteHelper extends SQLiteOpenHelper
{
    /**
     * Raising this number makes onUpgrade run on existing installs, which wipes all stored pairs.
     */
    private final static int DATABASE_VERSION = 5;
    private final static String DATABASE_NAME = "billing_kvc.db";

    private final static String TABLE_NAME = "billing_kvc";

    private final static String COLUMN_NAME_ID = "_id";
    private final static String COLUMN_NAME_KEY = "key";
    private final static String COLUMN_NAME_VALUE = "value";

    public BillingInfoSQLiteHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        Log.i("BillingInfoSQLiteHelper", "onCreate");
        // The key column has no unique constraint, so one row per key depends entirely on
        // setBillingInfoKVC deleting before it inserts.
        db.execSQL("create table " + TABLE_NAME + "("
                   + COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                   + COLUMN_NAME_KEY + " TEXT, "
                   + COLUMN_NAME_VALUE + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Log.i("BillingInfoSQLiteHelper", "onUpgrade");
        // No migration is done: the old table and every stored pair are discarded, then recreated
        // empty by onCreate.
        db.execSQL( "DROP TABLE IF EXISTS " + TABLE_NAME );
        onCreate(db);
    }

    public void dump()
    {
        Log.i("BillingInfoSQLiteHelper", "dump");
        List<BillingInfoKVC> infoList = getAllBillingInfoKVCs();

        // Reads the whole table through getAllBillingInfoKVCs and logs each row as "id: key ->
        // value".
        for (int i=0; i<infoList.size(); ++i)
        {
            BillingInfoKVC billingInfoKVC = infoList.get(i);
            Log.i("BillingInfoSQLiteHelper", String.valueOf(billingInfoKVC.mID) + ": " + billingInfoKVC.mKey + " -> " + billingInfoKVC.mValue + "\n");
        }
    }

    public BillingInfoKVC getBillingInfoKVC(String key)
    {
        Log.i("BillingInfoSQLiteHelper", "getBillingInfoKVC");
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_NAME, new String[] {
            COLUMN_NAME_ID,
            COLUMN_NAME_KEY,
            COLUMN_NAME_VALUE },
            COLUMN_NAME_KEY + "=?",
            new String[] { key }, null, null, // group by, having
            null, // order by
            null);

        cursor.moveToFirst();

        // With no matching row the cursor is already past the end after moveToFirst, so null is
        // returned once cursor and database are closed.
        if (cursor.isAfterLast())
        {
            cursor.close();
            db.close();
            return null;
         }

        // If several rows share the key, only the first one the query returns is read.
        BillingInfoKVC billingInfoKVC = new BillingInfoKVC();

        billingInfoKVC.mID = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ID));
        billingInfoKVC.mKey = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_KEY));
        billingInfoKVC.mValue = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_VALUE));

        Log.i("BillingInfoSQLiteHelper", "getBillingInfoKVC.3 + key " + billingInfoKVC.mKey + "value " + billingInfoKVC.mValue);

        cursor.close();
        db.close();

        return billingInfoKVC;
    }

    public void setBillingInfoKVC(String key, String value)
    {
        Log.i("BillingInfoSQLiteHelper", "setBillingInfoKVC");
        SQLiteDatabase db = this.getWritableDatabase();

        // Delete the old entry.
        db.delete(TABLE_NAME, COLUMN_NAME_KEY + "=?", new String[] {key} );

        // Add new entry.
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_KEY, key);
        values.put(COLUMN_NAME_VALUE, value);
        // Delete and insert run as separate statements, so if the insert fails the key is left
        // with no row at all.
        db.insert(TABLE_NAME, null, values);

        db.close();
    }

    public List<BillingInfoKVC> getAllBillingInfoKVCs()
    {
        List<BillingInfoKVC> billingInfoArrayList = new ArrayList<BillingInfoKVC>();
        String selectQuery = "SELECT  * FROM " + TABLE_NAME;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        cursor.moveToFirst();

        // Walks every row in the order the query returns them; an empty table leaves the cursor
        // past the end at once and yields an empty list.
        while (cursor.isAfterLast() == false)
        {
            BillingInfoKVC billingInfoKVC = new BillingInfoKVC();
            billingInfoKVC.mID = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ID));
            billingInfoKVC.mKey = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_KEY));
            billingInfoKVC.mValue = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_VALUE));

            billingInfoArrayList.add(billingInfoKVC);

            cursor.moveToNext();
        }

        cursor.close();
        db.close();

        return billingInfoArrayList;
    }
}
