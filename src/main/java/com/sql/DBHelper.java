package com.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local record of the articles the user has lauded. Built once by the application; the static
 * methods use that instance.
 */
public class DBHelper extends SQLiteOpenHelper {
	private static DBHelper mHelper;

	public DBHelper(Context context) {
		super(context, "lanvoria.db", null, 1);
		mHelper = this;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE laud (tid TEXT PRIMARY KEY)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** True when tid has been lauded before. */
	public static boolean checkTid(String tid) {
		Cursor c = mHelper.getReadableDatabase().rawQuery("SELECT tid FROM laud WHERE tid = ?",
				new String[] { tid });
		boolean found = c.moveToFirst();
		c.close();
		return found;
	}

	public static void addTid(String tid) {
		ContentValues values = new ContentValues();
		values.put("tid", tid);
		mHelper.getWritableDatabase().insertWithOnConflict("laud", null, values,
				SQLiteDatabase.CONFLICT_IGNORE);
	}
}
