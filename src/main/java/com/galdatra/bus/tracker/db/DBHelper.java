/*
 * Single SQLite helper behind two tables: myStops for saved stops and myTas for the chosen TAs.
 * getDbHelper creates the instance once. Each public method then opens the database, runs one
 * query, insert or delete, and closes the helper again, so no open connection is held between
 * calls. Cursors are turned into MyStop or Ta lists by getMyStops and getTa. Stop reads are sorted
 * by the routedestination column and then by stop name, which is the order MyStopListView relies
 * on for its row indexes.
 */
package com.galdatra.bus.tracker.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galdatra.bus.tracker.xml.Ta;

import java.util.ArrayList;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {
	  public static final String DATABASE_NAME = "BusTracker";

	  // The index (key) column name for use in where clauses.
	  public static final String ROW_ID = "id";
	  public static final String ROW_REGION = "region";
	  public static final String ROW_ROUTE_NAME = "routename";
	  /**
	   * This column holds the MyStop route designator, as getContentValues shows.
	   */
	  public static final String ROW_ROUTE_DESTINATION = "routedestination";
	  public static final String ROW_STOP_ID = "stopid";
	  public static final String ROW_STOP_NAME = "stopname";
	  public static final String ROW_DIRECTION_LONG_NAME = "directionLongName";
	  public static final String ROW_DIRECTION = "direction";
	  public static final String ROW_DIRECTION_INDEX = "directionIndex";
		public static final String ROW_STOP_NUMBER = "stopnumber";
		public static final String ROW_STOP_LAT = "stoplat";
		public static final String ROW_STOP_LON = "stoplon";
	  public static final String ROW_TA = "ta";
	  public static final String ROW_TAG = "tag";
	  public static final String ROW_TITLE = "title";

	  // Database table
	  public static final String TABLE_STOPS = "myStops";
	  public static final String MY_TAS = "myTas";

	  public static final int DATABASE_VERSION = 1;

	  private static DBHelper DB; // Singleton Instance
	  private static Context mContext;
	  // Database creation SQL statement
	  private static final String DATABASE_MY_STOPS = "create table "
	      + TABLE_STOPS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, " 
		  + ROW_ROUTE_NAME + " text not null, " + ROW_ROUTE_DESTINATION
	      + " text, " + ROW_STOP_ID + " text not null, " + ROW_STOP_NAME
	      + " text, " + ROW_DIRECTION + " text, " + ROW_DIRECTION_INDEX
	      + " INTEGER, " + ROW_TA + " text)"; 
	  
	  /**
	   * Tag is the primary key and title is not null, so a Ta with a repeated tag or a null title
	   * is not inserted.
	   */
	  private static final String DATABASE_MY_TAS = "create table "
		      + MY_TAS + " (" + ROW_TAG + " text PRIMARY KEY, " 
			  + ROW_TITLE + " text not null, " + ROW_REGION
		      + " text)";

		  /**
		   * The constructor reads the static mContext, so it can only run after getDbHelper has
		   * assigned it.
		   */
		  private DBHelper() {
		    super(mContext, DATABASE_NAME, null, DATABASE_VERSION);
	  }

		/**
		 * The context given on the first call is the one the helper is built with; later calls
		 * only overwrite the static field.
		 */
		public static DBHelper getDbHelper(Context context) {
			mContext = context;
			if (DB == null) {
				DB = new DBHelper();
			}
			return DB;
		}
		@Override
		public void onCreate(SQLiteDatabase database) {
			// Runs only when the database file is first created, and creates both tables.
			database.execSQL(DATABASE_MY_STOPS);
			database.execSQL(DATABASE_MY_TAS);
		}
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
		/**
		 * Returns the first stop with the given stop id in the sort order, or null if there is
		 * none.
		 */
		public MyStop getMyStopFromDb(String stopId) {
			MyStop ms  = null;
			Cursor cursor = DB.getReadableDatabase().query(TABLE_STOPS,
					null, ROW_STOP_ID + "=?", new String[] { String.valueOf(stopId) }, null, null,
					ROW_ROUTE_DESTINATION + "," + ROW_STOP_NAME);
			List<MyStop> msList = getMyStops(cursor);
			if (msList.size() > 0) {
				ms = msList.get(0);
			}
			cursor.close();
			// Closing after every call means the next call reopens the database.
			DB.close();
			return ms;
		}
		public List<MyStop> getMyStopsFromDb() {
			Cursor cursor = DB.getReadableDatabase().query(TABLE_STOPS,
					null, null, null, null, null,
					ROW_ROUTE_DESTINATION + "," + ROW_STOP_NAME);
			
			List<MyStop> list = getMyStops(cursor);
			cursor.close();
			DB.close();
			return list;
		}
		
		public void insertMyStop(MyStop myStop) {
			DB.getWritableDatabase().insert(TABLE_STOPS, null,
					getContentValues(myStop));
			DB.close();
		}
		public int deleteMyStop(int id) {
			// Returns the number of deleted rows, which is 0 if the id is not found.
			int returnVal = DB.getWritableDatabase().delete(TABLE_STOPS, ROW_ID + "=" + id,
					null);
			DB.close();
			return returnVal;
		}
		/**
		 * Null fields are left out, so those columns get NULL. A missing route name or stop id
		 * breaks their not-null rule and the row is not inserted. The direction index is always
		 * written.
		 */
		private ContentValues getContentValues(MyStop myStop) {
			ContentValues values = new ContentValues();
			if (myStop.getRouteName() != null) {
				values.put(ROW_ROUTE_NAME, myStop.getRouteName());
			}
			if (myStop.getRouteDesignator() != null) {
				values.put(ROW_ROUTE_DESTINATION, myStop.getRouteDesignator());
			}
			if (myStop.getStopName() != null) {
				values.put(ROW_STOP_NAME, myStop.getStopName());
			}
			if (myStop.getStopId() != null) {
				values.put(ROW_STOP_ID, myStop.getStopId());
			}
			if (myStop.getDirection() != null) {
				values.put(ROW_DIRECTION, myStop.getDirection());
			}
			if (myStop.getTa() != null) {
				values.put(ROW_TA, myStop.getTa());
			}
			values.put(ROW_DIRECTION_INDEX, myStop.getDirectionIndex());
			return values;
		}

		// columns are read in table order
		private List<MyStop> getMyStops(Cursor cursor) {
			List<MyStop> list = new ArrayList<MyStop>();
			// With an empty cursor, getCount is 0, so the loop does not run and an empty list is
			// returned.
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				MyStop myStop = new MyStop();
				// Fixed positions 0 to 7 match id, routename, routedestination, stopid, stopname,
				// direction, directionIndex and ta, so any change to the table's columns shifts
				// these reads.
				myStop.setId(cursor.getInt(0));
				myStop.setRouteName(cursor.getString(1));
				myStop.setRouteDesignator(cursor.getString(2));
				myStop.setStopId(cursor.getString(3));
				myStop.setStopName(cursor.getString(4));
				myStop.setDirection(cursor.getString(5));
				myStop.setDirectionIndex(cursor.getInt(6));
				myStop.setTa(cursor.getString(7));
				list.add(myStop);
				cursor.moveToNext();
			}
			return list;
		}
		
		/**
		 * A null where clause removes every row; the return value is the number removed.
		 */
		public int deleteTas() {
			int returnVal = DB.getWritableDatabase().delete(MY_TAS, null,
					null);
			DB.close();
			return returnVal;
		}
		public void insertTa(Ta ta) {
			DB.getWritableDatabase().insert(MY_TAS, null,
					getContentValues(ta));
			DB.close();
		}

		private ContentValues getContentValues(Ta ta) {
			ContentValues values = new ContentValues();
			if (ta.getTag() != null) {
				values.put(ROW_TAG, ta.getTag());
			}
			if (ta.getTitle() != null) {
				values.put(ROW_TITLE, ta.getTitle());
			}
			if (ta.getRegionTitle() != null) {
				values.put(ROW_REGION, ta.getRegionTitle());
			}
			return values;
		}
		public int getTaCount() {
			Cursor cursor = DB.getReadableDatabase().query(MY_TAS, null, null,
					null, null, null, null);
			int count = cursor.getCount();
			cursor.close();
			DB.close();
			return count;
		}
		/**
		 * orderBy is passed straight through as the ORDER BY clause; null leaves the order to
		 * SQLite.
		 */
		public List<Ta> getTaFromDb(String orderBy) {
			Cursor cursor = DB.getReadableDatabase().query(MY_TAS, null, null,
					null, null, null, orderBy);
			
			List<Ta> list = getTa(cursor);
			cursor.close();
			DB.close();
			return list;
		}
		public List<Ta> getTaFromDb() {
			Cursor cursor = DB.getReadableDatabase().query(MY_TAS, null, null,
					null, null, null, null);
			
			List<Ta> list = getTa(cursor);
			cursor.close();
			DB.close();
			return list;
		}

		private List<Ta> getTa(Cursor cursor) {
			List<Ta> list = new ArrayList<Ta>();
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				Ta ta = new Ta();
				// Unlike getMyStops, columns are found by name here, so their order in the table
				// does not matter.
				ta.setTag(cursor.getString(cursor.getColumnIndex(ROW_TAG)));
				ta.setTitle(cursor.getString(cursor
						.getColumnIndex(ROW_TITLE)));
				ta.setRegionTitle(cursor.getString(cursor.getColumnIndex(ROW_REGION)));
				list.add(ta);
				cursor.moveToNext();
			}
			return list;
		}

		/**
		 * Each TA is inserted with its own open and close, and no transaction is used. A failed
		 * insert, such as a duplicate tag, is skipped without an error.
		 */
		public void saveTas(List<Ta> tas) {
			for(Ta ta : tas) {
				insertTa(ta);
			}
		}
}
