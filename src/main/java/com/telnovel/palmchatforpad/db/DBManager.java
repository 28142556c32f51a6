/*
 * Keeps one process-wide SQLite helper that builds an in-memory lookup database of countries,
 * regions and cities, and runs raw read queries against it. getInstance creates the single helper,
 * and the first open of the database runs onCreate, which creates the three tables and fills them
 * from the static arrays in the order states, regions, cities. query runs caller SQL through the
 * shared helper and returns the open cursor. Rows are linked by text: a region's COUNTRY matches a
 * state's COUNTRY, and a city's REGION matches a region's REGION.
 */
package com.telnovel.palmchatforpad.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBManager extends SQLiteOpenHelper {
	/**
	 * Every constructor passes this value to the superclass.
	 */
	public final static int DB_VERSION = 16;						// 数据库升级
	private static DBManager mInstance = null;
	
	public static final String TABLE_GROUPMEMBER = "table_groupmember";
	public static final String TABLE_STATE = "t_state";
	public static final String TABLE_REGION = "t_region";
	public static final String TABLE_CITY = "t_city";
	
	
	/**
	 * Synchronized, so two threads calling at once cannot create two helpers; the context from the
	 * first call is the one kept.
	 */
	public synchronized static DBManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DBManager(context);
		}
		return mInstance;
	}

	private DBManager(Context context) {
		// A null name makes SQLiteOpenHelper open an in-memory database, so the tables and seed
		// rows last only as long as the open connection, and onCreate rebuilds them on the next
		// fresh open.
		super(context, null, null, DB_VERSION);
	}
	
	public DBManager(Context context, String name, SQLiteDatabase.CursorFactory factory,int version) {
		// The version argument is ignored; DB_VERSION is always used instead.
		super(context, name, factory, DB_VERSION);
	}


	/**
	 * 用此方法进行数据库查询时使用getReadableDatabase，不进行其它处理，以大大提高查询速率
	 * 返回cursor，外部使用完毕后必须手动close cursor，该类不处理cursor close
	 */
	public Cursor query(String sql){
		// Stays null if rawQuery throws, so callers must check for null before reading. The
		// database comes from mInstance rather than this, so getInstance must have run first.
		Cursor cursor = null;
		 
		// 不能在此 close db，否则 cursor 永远获取不到值
		SQLiteDatabase  db = mInstance.getReadableDatabase();
		try {
			cursor = db.rawQuery(sql, null);
		} catch (Exception e) {
			// Logs the error and carries on, so a bad statement yields a null cursor instead of an
			// exception.
			Log.e("DBManager", "query failed", e);
		}
		return cursor;
	}
	
	/**
	 * 数据库结构
	 */
	public interface StateData {
		public static final String _ID = "_ID";
		public static final String COUNTRY = "COUNTRY";
		public static final String COUNTRY_CODE = "COUNTRY_CODE";
		public static final String MCC = "MCC";
		
		/**
		 * COUNTRY_CODE holds the dialling code without the plus sign, for example "234" for
		 * Nigeria.
		 */
		public static final String SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_STATE +
				" (" +
				_ID + " INTEGER primary key autoincrement," +
				COUNTRY + " TEXT , "+
				COUNTRY_CODE + " TEXT," +
				MCC + " TEXT" +
				");";
	}
	
	public interface RegionData {
		public static final String _ID = "_ID";
		public static final String COUNTRY = "COUNTRY";
		public static final String REGION = "REGION";
		/**
		 * COUNTRY holds the state's country name as text, not its _ID.
		 */
		public static final String SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_REGION +
				" (" +
				_ID + " INTEGER primary key autoincrement, " +
				COUNTRY + " TEXT," +
				REGION + " TEXT" +
				");";
	}
	
	public interface CityData {
		public static final String _ID = "_ID";
		public static final String REGION = "REGION";
		public static final String CITY = "CITY";
		/**
		 * REGION holds the region name as text, so region names must stay unique. For example, the
		 * city Kano is found under the region named Kano.
		 */
		public static final String SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_CITY +
				" (" +
				_ID + " INTEGER primary key autoincrement, " +
				REGION + " TEXT," +
				CITY + " TEXT" +
				");";
	}
	
	/** Countries: name, dialling code (without "+"), MCC. */
	private static final String[][] STATES = {
		{ "Nigeria", "234", "621" },
		{ "Ghana", "233", "620" },
		{ "Kenya", "254", "639" },
		{ "China", "86", "460" },
		{ "India", "91", "404" },
		{ "United Kingdom", "44", "234" },
		{ "United States", "1", "310" },
	};

	/** Regions: country, region. */
	private static final String[][] REGIONS = {
		{ "Nigeria", "Lagos" }, { "Nigeria", "Abuja FCT" }, { "Nigeria", "Kano" }, { "Nigeria", "Rivers" },
		{ "Ghana", "Greater Accra" }, { "Ghana", "Ashanti" },
		{ "Kenya", "Nairobi" }, { "Kenya", "Mombasa" },
		{ "China", "Beijing" }, { "China", "Guangdong" },
		{ "India", "Maharashtra" }, { "India", "Delhi" },
		{ "United Kingdom", "England" }, { "United Kingdom", "Scotland" },
		{ "United States", "California" }, { "United States", "New York" },
	};

	/** Cities: region, city. */
	private static final String[][] CITIES = {
		{ "Lagos", "Ikeja" }, { "Lagos", "Lekki" }, { "Lagos", "Surulere" },
		{ "Abuja FCT", "Abuja" }, { "Abuja FCT", "Gwagwalada" },
		{ "Kano", "Kano" },
		{ "Rivers", "Port Harcourt" },
		{ "Greater Accra", "Accra" }, { "Greater Accra", "Tema" },
		{ "Ashanti", "Kumasi" },
		{ "Nairobi", "Nairobi" },
		{ "Mombasa", "Mombasa" },
		{ "Beijing", "Beijing" },
		{ "Guangdong", "Guangzhou" }, { "Guangdong", "Shenzhen" },
		{ "Maharashtra", "Mumbai" }, { "Maharashtra", "Pune" },
		{ "Delhi", "New Delhi" },
		{ "England", "London" }, { "England", "Manchester" },
		{ "Scotland", "Edinburgh" }, { "Scotland", "Glasgow" },
		{ "California", "Los Angeles" }, { "California", "San Francisco" },
		{ "New York", "New York" },
	};

	@Override
	public void onCreate(SQLiteDatabase db) {
		// All three tables are created before any insert, because each insert loop below writes
		// into one of them.
		db.execSQL(StateData.SQL);
		db.execSQL(RegionData.SQL);
		db.execSQL(CityData.SQL);
		// Inserts one row per array entry, and autoincrement assigns _ID. On a new database the 7
		// states get ids 1 to 7 in array order.
		for (String[] row : STATES) {
			ContentValues values = new ContentValues();
			values.put(StateData.COUNTRY, row[0]);
			values.put(StateData.COUNTRY_CODE, row[1]);
			values.put(StateData.MCC, row[2]);
			db.insert(TABLE_STATE, null, values);
		}
		// Inserts 16 regions. The country name in each row must match a STATES name exactly, or
		// the region links to no state.
		for (String[] row : REGIONS) {
			ContentValues values = new ContentValues();
			values.put(RegionData.COUNTRY, row[0]);
			values.put(RegionData.REGION, row[1]);
			db.insert(TABLE_REGION, null, values);
		}
		// Inserts 25 cities, each linked to its region by name.
		for (String[] row : CITIES) {
			ContentValues values = new ContentValues();
			values.put(CityData.REGION, row[0]);
			values.put(CityData.CITY, row[1]);
			db.insert(TABLE_CITY, null, values);
		}
	}


	/**
	 * Empty. With no file behind the helper, each open starts at version 0 and goes through
	 * onCreate instead of this method.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
