/*
 * Persists timers in one SQLite table with one column per Timer field, keyed by the timer id.
 * Writes copy every getter into ContentValues. Reads rebuild each row as a SwitchTimer by column
 * position 0..12, so the column order in onCreate must match the getInt indexes. Most list
 * readers, and setAllFound, skip rows whose status is above 1. setAllFound and setCodeInDevice
 * rewrite rows one at a time through update. addnew picks the lowest free id before inserting.
 */
package com.smarthome.thermostat.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.smarthome.thermostat.Timer.SwitchTimer;
import com.smarthome.thermostat.Timer.Timer;

import java.util.ArrayList;
import java.util.List;

public class TimeDBHelper extends SQLiteOpenHelper {

	/**
	 * Raising this triggers onUpgrade, which drops every stored timer.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "thermostat_db";
	/**
	 * The table shares its name with the database file.
	 */
	private static final String TABLE_NAME = "thermostat_db";
	
	public static final String FIELD_ID = "id";
	public static final String FIELD_NAME = "name";
	public static final String FIELD_DEVICE_ID = "deviceid";
	public static final String FIELD_STATUS = "status";
	public static final String FIELD_TIME = "time";
	public static final String FIELD_DATE = "date";
	public static final String FIELD_WEEKDAY = "weekday";
	public static final String FIELD_ACTION = "action";
	public static final String FIELD_CHANGED = "changed";
	public static final String FIELD_CODE = "code";
	public static final String FIELD_CODEWIDTH = "codewidth";
	public static final String FIELD_COUNTDOWN = "countdown";
	public static final String FIELD_TEMP = "temp";


	public TimeDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Column order fixes the cursor positions the readers use: id 0, name 1, deviceid 2,
		// status 3, time 4, date 5, weekday 6, action 7, changed 8, code 9, codewidth 10,
		// countdown 11, temp 12. Reordering breaks every reader.
		String sql = "Create table " + TABLE_NAME + "(" + FIELD_ID
				+ " integer primary key," + FIELD_NAME + " text,"
				+ FIELD_DEVICE_ID + " integer," + FIELD_STATUS + " integer,"
				+ FIELD_TIME + " integer," + FIELD_DATE	+" integer," + FIELD_WEEKDAY
				+ " integer," + FIELD_ACTION + " integer," + FIELD_CHANGED + " integer,"
				+ FIELD_CODE + " integer," + FIELD_CODEWIDTH + " integer,"
				+ FIELD_COUNTDOWN + " integer," + FIELD_TEMP + " integer"
				+");";
		
		db.execSQL(sql);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Existing rows are discarded, not migrated, and then the table is recreated empty.
		String sql = " DROP TABLE IF EXISTS " + TABLE_NAME;
		db.execSQL(sql);
		onCreate(db);
	}
	/**
	 * 查询所有记录
	 * 
	 * @return
	 */
	public Cursor select() {
		// Returns an open cursor over all rows, including status above 1, ordered by time; the
		// caller must close it.
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, " time asc");
		return cursor;
	}
	/**
	 * 添加一条新记录
	 * 
	 * @param value
	 * @return
	 */
	public long insert(Timer value) {
		SQLiteDatabase db = this.getWritableDatabase();
		/* ContentValues */
		ContentValues cv = new ContentValues();
		// The id comes from the timer rather than being generated, so it must be set first, as
		// addnew does; a duplicate id violates the primary key.
		cv.put(FIELD_ID, value.getID());
		cv.put(FIELD_NAME, value.getName());
		cv.put(FIELD_DEVICE_ID, value.getDeviceid());
		cv.put(FIELD_STATUS, value.getStatus());
		cv.put(FIELD_TIME, value.getTime());
		cv.put(FIELD_DATE, value.getDate());
		cv.put(FIELD_WEEKDAY, value.getWeekday());
		cv.put(FIELD_ACTION, value.getAction());
		cv.put(FIELD_CHANGED, value.getChanged());
		cv.put(FIELD_CODE, value.getCode());
		cv.put(FIELD_CODEWIDTH, value.getCodewidth());
		cv.put(FIELD_COUNTDOWN, value.getCountdown());
		cv.put(FIELD_TEMP, value.getSettemp());

		/* save to the sqlite */
		long row = db.insert(TABLE_NAME, null, cv);
		// SQLiteDatabase.insert returns the new row id, or -1 if the insert failed, for example on
		// a duplicate id.
		return row;
	}

	/**
	 * 添加一条新记录
	 * 
	 * @param value
	 * @return
	 */
	public int addnew(Timer value) {
		// Probes ids upward from 0 with one getValue query each until one is unused. With ids 0
		// and 1 stored, the result is 2. Ids 122 and 126 are never chosen: when 121 is taken, the
		// step goes 122 and then 123.
		int id = 0;

		while (getValue(id) != null) {
			id++;
			if (id == 126 || id == 122)
				id++;
		}
		value.setID(id);
		// Only ids below 100 are stored; for a higher id the timer still gets that id and it is
		// returned, but no row is written.
		if (id < 100)
			insert(value);
		return id;
	}

	/**
	 * 删除数据
	 * 
	 * @param id
	 *            根据ID删除
	 */
	public void delete(int id) {
		// Deleting an id that is not present changes nothing.
		SQLiteDatabase db = this.getWritableDatabase();
		String where = FIELD_ID + "=?";
		String[] whereValue = { Integer.toString(id) };
		db.delete(TABLE_NAME, where, whereValue);
	}

	/**
	 * Rows are matched by the id argument, but the id column is also rewritten from value.getID();
	 * the callers here pass item.getID(), so the key stays the same.
	 */
	public void update(int id, Timer value) {
		SQLiteDatabase db = this.getWritableDatabase();
		String where = FIELD_ID + "=?";
		String[] whereValue = { Integer.toString(id) };
		ContentValues cv = new ContentValues();
		cv.put(FIELD_ID, value.getID());
		cv.put(FIELD_NAME, value.getName());
		cv.put(FIELD_DEVICE_ID, value.getDeviceid());
		cv.put(FIELD_STATUS, value.getStatus());
		cv.put(FIELD_TIME, value.getTime());
		cv.put(FIELD_DATE, value.getDate());
		cv.put(FIELD_WEEKDAY, value.getWeekday());
		cv.put(FIELD_ACTION, value.getAction());
		cv.put(FIELD_CHANGED, value.getChanged());
		cv.put(FIELD_CODE, value.getCode());
		cv.put(FIELD_CODEWIDTH, value.getCodewidth());
		cv.put(FIELD_COUNTDOWN, value.getCountdown());
		cv.put(FIELD_TEMP, value.getSettemp());

		db.update(TABLE_NAME, cv, where, whereValue);
	}

	/**
	 * Returns null when no row has this id, and does not skip status above 1, unlike the list
	 * readers.
	 */
	public Timer getValue(int id) {
		Timer item = null;
		SQLiteDatabase db = this.getReadableDatabase();
		String where = FIELD_ID + "=?";
		String[] whereValue = { Integer.toString(id) };
		Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, "time asc");
		// Reads come from the first row without moving the cursor, which is enough because the
		// primary key allows at most one match.
		cur.moveToFirst();
		int count = cur.getCount();
		if (count >= 1) {
			for (int i = 0; i < count; i++) {				

					item = new SwitchTimer();
					item.setID(cur.getInt(0));
					item.setName(cur.getString(1));
					item.setDeviceid(cur.getInt(2));
					item.setStatus(cur.getInt(3));
					item.setTime(cur.getInt(4));
					item.setDate(cur.getInt(5));
					item.setWeekday(cur.getInt(6));
					item.setAction(cur.getInt(7));
					item.setChanged(cur.getInt(8));
					item.setCode(cur.getInt(9));
					item.setCodewidth(cur.getInt(10));
					item.setCountdown(cur.getInt(11));
					// The stored temperature passes through the clamp again, so out-of-range
					// values come back within 0..TempMax.
					item.setSettemp(cur.getInt(12));

			}
		}

		cur.close();
		return item;
	}

	/**
	 * disable or enable all timer
	 */
	public void setAllFound(int ienable) {
		// Sets the status of every row whose status is 0 or 1 to ienable, writing each row through
		// update(); rows above 1 keep their status.
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cur = db.query(TABLE_NAME, null, null, null, null, null, " time asc");
		cur.moveToFirst();
		int count = cur.getCount();
		for (int i = 0; i < count; i++) {
			int iStatus = cur.getInt(3);
			// Both branches advance the cursor, so each of the count rows is visited once.
			if (iStatus > 1) {
				// skip entries with status above 1
				cur.moveToNext();
			} else {
				// store the entry with the new status
				Timer item = new SwitchTimer();
				item.setID(cur.getInt(0));
				item.setName(cur.getString(1));
				item.setDeviceid(cur.getInt(2));
				item.setStatus(ienable);
				item.setTime(cur.getInt(4));
				item.setDate(cur.getInt(5));
				item.setWeekday(cur.getInt(6));
				item.setAction(cur.getInt(7));
				item.setChanged(cur.getInt(8));
				item.setCode(cur.getInt(9));
				item.setCodewidth(cur.getInt(10));
				item.setCountdown(cur.getInt(11));
				item.setSettemp(cur.getInt(12));
				update(item.getID(), item);

				cur.moveToNext();
			}
		}
		cur.close();
	}

	/**
	 * Get the timers with the given status
	 */
	public List<Timer> getAllFound(int ienable) {
		// Returns the timers whose status equals ienable, ordered by time. For ienable 2 or more,
		// every matched row is skipped, so the list is empty.
		List<Timer> list = new ArrayList<Timer>();
		SQLiteDatabase db = this.getReadableDatabase();
		String where = FIELD_STATUS + "=?";
		String[] whereValue = { Integer.toString(ienable) };
		Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, " time asc");
		cur.moveToFirst();
		int count = cur.getCount();
		for (int i = 0; i < count; i++) {
			int iStatus = cur.getInt(3);
			if (iStatus > 1) {
				// skip entries with status above 1
				cur.moveToNext();
			} else {
				Timer item = new SwitchTimer();
				item.setID(cur.getInt(0));
				item.setName(cur.getString(1));
				item.setDeviceid(cur.getInt(2));
				item.setStatus(cur.getInt(3));
				item.setTime(cur.getInt(4));
				item.setDate(cur.getInt(5));
				item.setWeekday(cur.getInt(6));
				item.setAction(cur.getInt(7));
				item.setChanged(cur.getInt(8));
				item.setCode(cur.getInt(9));
				item.setCodewidth(cur.getInt(10));
				item.setCountdown(cur.getInt(11));
				item.setSettemp(cur.getInt(12));

				// add to list
				list.add(item);
				cur.moveToNext();
			}

		}

		cur.close();
		return list;

	}

	/**
	 * Get the timers with the given changed flag
	 */
	public List<Timer> getAllChanged(int ichanged) {
		// Returns the timers whose changed flag equals ichanged, ordered by time, leaving out rows
		// with status above 1.
		List<Timer> list = new ArrayList<Timer>();
		SQLiteDatabase db = this.getReadableDatabase();
		String where = FIELD_CHANGED + "=?";
		String[] whereValue = { Integer.toString(ichanged) };
		Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, " time asc");
		cur.moveToFirst();
		int count = cur.getCount();
		for (int i = 0; i < count; i++) {
			int iStatus = cur.getInt(3);
			if (iStatus > 1) {
				// skip entries with status above 1
				cur.moveToNext();
			} else {
				Timer item = new SwitchTimer();
				item.setID(cur.getInt(0));
				item.setName(cur.getString(1));
				item.setDeviceid(cur.getInt(2));
				item.setStatus(cur.getInt(3));
				item.setTime(cur.getInt(4));
				item.setDate(cur.getInt(5));
				item.setWeekday(cur.getInt(6));
				item.setAction(cur.getInt(7));
				item.setChanged(cur.getInt(8));
				item.setCode(cur.getInt(9));
				item.setCodewidth(cur.getInt(10));
				item.setCountdown(cur.getInt(11));
				item.setSettemp(cur.getInt(12));
				// add to list
				list.add(item);
				cur.moveToNext();
			}

		}

		cur.close();
		return list;

	}

	/**
	 * find all the timers of the device
	 * 
	 * @return
	 */
	public List<Timer> getAllInDevice(int device_id) {
		// Returns a device's timers ordered by id rather than time, leaving out rows with status
		// above 1.
		List<Timer> list = new ArrayList<Timer>();
		SQLiteDatabase db = this.getReadableDatabase();
		String where = FIELD_DEVICE_ID + "=?";
		String[] whereValue = { Integer.toString(device_id) };
		Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, " id asc");
		cur.moveToFirst();
		int count = cur.getCount();
		for (int i = 0; i < count; i++) {
			int iStatus = cur.getInt(3);
			if (iStatus > 1) {
				// skip entries with status above 1
				cur.moveToNext();
			} else {
				Timer item = new SwitchTimer();
				item.setID(cur.getInt(0));
				item.setName(cur.getString(1));
				item.setDeviceid(cur.getInt(2));
				item.setStatus(cur.getInt(3));
				item.setTime(cur.getInt(4));
				item.setDate(cur.getInt(5));
				item.setWeekday(cur.getInt(6));
				item.setAction(cur.getInt(7));
				item.setChanged(cur.getInt(8));
				item.setCode(cur.getInt(9));
				item.setCodewidth(cur.getInt(10));
				item.setCountdown(cur.getInt(11));
				item.setSettemp(cur.getInt(12));
				// add to list
				list.add(item);
				cur.moveToNext();
			}

		}

		cur.close();
		return list;

	}

	/**
	 * mark the device's timers with the given action as changed
	 */
	public void setCodeInDevice(int device_id, int type) {
		// For a device's rows with status 0 or 1, sets changed to 1 where action equals type;
		// every visited row is written back, changed or not.
		SQLiteDatabase db = this.getReadableDatabase();
		String where = FIELD_DEVICE_ID + "=?";
		String[] whereValue = { Integer.toString(device_id) };
		Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, " id asc");
		cur.moveToFirst();
		int count = cur.getCount();
		for (int i = 0; i < count; i++) {
			int iStatus = cur.getInt(3);
			if (iStatus > 1) {
				// skip entries with status above 1
				cur.moveToNext();
			} else {
				Timer item = new SwitchTimer();
				item.setID(cur.getInt(0));
				item.setName(cur.getString(1));
				item.setDeviceid(cur.getInt(2));
				item.setStatus(cur.getInt(3));
				item.setTime(cur.getInt(4));
				item.setDate(cur.getInt(5));
				item.setWeekday(cur.getInt(6));
				item.setAction(cur.getInt(7));
				item.setChanged(cur.getInt(8));
				item.setCode(cur.getInt(9));
				item.setCodewidth(cur.getInt(10));
				item.setCountdown(cur.getInt(11));
				item.setSettemp(cur.getInt(12));
				// With type 1, a row with action 1 gets changed 1, while a row with action 0 keeps
				// its stored flag.
				if (item.getAction() == type)
					if (item.getStatus() < 2)
						item.setChanged(1);

				update(item.getID(), item);
				cur.moveToNext();
			}

		}

		cur.close();
	}

	/**
	 * delete all the items in the device
	 */
	public void DeleItemInDevice(int device_id) {
		// Removes every row of the device, including rows with status above 1 that the readers
		// skip.
		SQLiteDatabase db = this.getReadableDatabase();
		String where = FIELD_DEVICE_ID + "=?";
		String[] whereValue = { Integer.toString(device_id) };
		db.delete(TABLE_NAME, where, whereValue);
	}

	/**
	 * Get all the items
	 * 
	 * @return
	 */
	public List<Timer> getAll() {
		// Returns every timer ordered by id, leaving out rows with status above 1.
		List<Timer> list = new ArrayList<Timer>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cur = db.query(TABLE_NAME, null, null, null, null, null, " id asc");
		cur.moveToFirst();
		int count = cur.getCount();
		
		for (int i = 0; i < count; i++) {

				int iStatus = cur.getInt(3);
				if (iStatus > 1) {
					// skip entries with status above 1
					cur.moveToNext();
				} else {
					Timer item = new SwitchTimer();
					item.setID(cur.getInt(0));
					item.setName(cur.getString(1));
					item.setDeviceid(cur.getInt(2));
					item.setStatus(cur.getInt(3));
					item.setTime(cur.getInt(4));
					item.setDate(cur.getInt(5));
					item.setWeekday(cur.getInt(6));
					item.setAction(cur.getInt(7));
					item.setChanged(cur.getInt(8));
					item.setCode(cur.getInt(9));
					item.setCodewidth(cur.getInt(10));
					item.setCountdown(cur.getInt(11));
					item.setSettemp(cur.getInt(12));	
					// add to list
					list.add(item);
					cur.moveToNext();
				}
	
		}

		cur.close();
		return list;

	}

	/**
	 * Removes all the rows from the table.
	 */
	public void ClearAll() {
		// Empties the table but keeps its schema, so later inserts work without recreating it.
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_NAME, null, null);
	}

}
