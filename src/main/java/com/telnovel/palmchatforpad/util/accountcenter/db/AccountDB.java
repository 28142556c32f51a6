/*
 * Keeps one account record in the SQLite table AccountInfo, behind a shared instance that getInit
 * creates lazily. The constructor makes sure the table exists. savePalmAccount then calls
 * insertItem when selectPalmId finds no stored id, and updateAccountInfo otherwise; null input
 * only resets the status column. Every column value passes through DesUtil.encrypt on write and
 * DesUtil.decrypt on read. Reads and updates touch only the row with ID 1, which is the ID SQLite
 * gives the first row inserted into the empty table.
 */
package com.telnovel.palmchatforpad.util.accountcenter.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.telnovel.palmchatforpad.PalmchatApp;

import java.io.File;

public class AccountDB {

	// 数据库文件的路径
	public static final String ROOT = Environment
			.getExternalStorageDirectory() + File.separator;

	/** 0.SD卡存放Base数据库的路径 */
	public static final String DB_save_path = ROOT + ".telnovel/db/";

	public static final String DATABASE_NAME = "Palm.db";

	private static final String TABLE_NAME = "AccountInfo";

	private static final int DATABASE_VERSION = 1;

	private DatabaseHelper dbHelper;
	private static AccountDB accountDB;

	/**
	 * Creates the instance on the first call and returns that same instance on every later call.
	 */
	public static AccountDB getInit() {
		if (accountDB == null)
			accountDB = new AccountDB();
		return accountDB;
	}

	/**
	 * Opens the helper with the application object from PalmchatApp, so that object must already
	 * exist; the table check that follows creates AccountInfo if it is missing.
	 */
	public AccountDB() {
		dbHelper = new DatabaseHelper(PalmchatApp.getApplication(),
				DATABASE_NAME, null, DATABASE_VERSION);

		if (!tabbleIsExist()) {
			CreateTable();
		}
	}

	/**
	 * Column names shared by the CREATE, INSERT, UPDATE and SELECT statements;
	 * selecAfLoginInfoData reads columns by position, so their order in CreateTable fixes indexes
	 * 1 to 12.
	 */
	public static String KEY_PALM_ID = "PalmID";
	public static String KEY_PALM_PASSWORD = "Password";
	public static String KEY_LOGIN_TYPE = "type";
	public static String KEY_STATUS = "status";
	public static String KEY_FDSN = "fdsn";
	public static String KEY_GPSN = "gpsn";
	public static String KEY_PBSN = "pbsn";
	public static String KEY_THIRD_ACCOUNT = "thirdAccount";
	public static String KEY_EMAIL = "email";
	public static String KEY_PHONE = "phone";
	public static String KEY_CC = "cc";
	public static String KEY_MCC = "mcc";
	public static String KEY_PALM_ISLOGOUT = "IsLogout";

	/**
	 * 判断AccountInfo表是否存在
	 * 
	 * @return
	 */
	public boolean tabbleIsExist() {
		boolean result = false;

		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			// sqlite_master lists schema objects, so the count is 1 when the table exists and 0
			// otherwise.
			String sql = "select count(*) from sqlite_master where type ='table' and name ='"
					+ TABLE_NAME + "' ";
			cursor = db.rawQuery(sql, null);
			// The count query yields exactly one row, and the break stops after reading it.
			while (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
				break;
			}

		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		// Any failure while opening or querying leaves the result false, which makes the callers
		// try CreateTable.
		return result;
	}

	private void CreateTable() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// ID is INTEGER PRIMARY KEY, so it is the rowid; status defaults to '1' and the other
		// optional columns to empty text, and IF NOT EXISTS keeps a repeated call from failing.
		String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
				+ " (ID INTEGER PRIMARY KEY, " + KEY_PALM_ID + " TEXT,"
				+ KEY_PALM_PASSWORD + " TEXT," + KEY_LOGIN_TYPE + " TEXT,"
				+ KEY_STATUS + " TEXT default \'1\'," + KEY_FDSN
				+ " TEXT default \'\'," + KEY_GPSN + " TEXT default \'\',"
				+ KEY_PBSN + " TEXT default \'\'," + KEY_THIRD_ACCOUNT
				+ " TEXT default \'\'," + KEY_EMAIL + " TEXT default \'\',"
				+ KEY_PHONE + " TEXT default \'\'," + KEY_CC
				+ " TEXT default \'\'," + KEY_MCC + " TEXT default \'\');";
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
		}
	}

	public void insertItem(AccountInfo accountInfo) {
		// Checks the table again before writing, so an insert still works if the constructor's
		// attempt to create it failed.
		if (!tabbleIsExist()) {
			CreateTable();
		}
		if (accountInfo == null) {
			return;
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			// ID is left out so SQLite assigns it; into an empty table the first row gets ID 1,
			// the row every other method addresses.
			String sql = "insert into " + TABLE_NAME + " (" + KEY_PALM_ID + ","
					+ KEY_PALM_PASSWORD + "," + KEY_LOGIN_TYPE + ","
					+ KEY_STATUS + "," + KEY_FDSN + "," + KEY_GPSN + ","
					+ KEY_PBSN + "," + KEY_THIRD_ACCOUNT + "," + KEY_EMAIL
					+ "," + KEY_PHONE + "," + KEY_CC + "," + KEY_MCC
					+ ")values (?,?,?,?,?,?,?,?,?,?,?,?)";
			// Numeric fields become strings first (type 2 becomes "2"), so every bound value goes
			// through DesUtil.encrypt as text, in the same order as the column list above.
			db.execSQL(
					sql,
					new String[] { DesUtil.encrypt(accountInfo.afid),
							DesUtil.encrypt(accountInfo.password),
							DesUtil.encrypt(String.valueOf(accountInfo.type)),
							DesUtil.encrypt("" + accountInfo.status),
							DesUtil.encrypt(accountInfo.fdsn),
							DesUtil.encrypt("" + accountInfo.gpsn),
							DesUtil.encrypt("" + accountInfo.pbsn),
							DesUtil.encrypt(accountInfo.third_account),
							DesUtil.encrypt(accountInfo.email),
							DesUtil.encrypt(accountInfo.phone),
							DesUtil.encrypt(accountInfo.cc),
							DesUtil.encrypt(accountInfo.mcc) });
		} catch (SQLException e) {
		}

	}
	/**
	 * An empty or unreadable PalmID at row 1 leads to an insert, and any other value leads to an
	 * overwrite; a null argument instead sets status to TELNOVEL_LOGIN_INFO_NORMAL, that is 0, in
	 * the existing row.
	 */
	public void savePalmAccount(AccountInfo accountInfo){
		if(accountInfo != null){
			String dbpalmid = selectPalmId();
			if(TextUtils.isEmpty(dbpalmid)){
				insertItem(accountInfo);
			}else{
				updateAccountInfo(accountInfo);
			}
		}else{
			updateByKey(KEY_STATUS, String.valueOf(AccountInfo.TELNOVEL_LOGIN_INFO_NORMAL));
		}
	}

	public void updateAccountInfo(AccountInfo accountInfo) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// Overwrites all twelve data columns of row 1 at once; if that row does not exist the
		// statement changes nothing.
		String sql = "update " + TABLE_NAME + " set " + KEY_PALM_ID + "=?,"
				+ KEY_PALM_PASSWORD + "=?," + KEY_LOGIN_TYPE + "=?,"
				+ KEY_STATUS + "=?," + KEY_FDSN + "=?," + KEY_GPSN + "=?,"
				+ KEY_PBSN + "=?," + KEY_THIRD_ACCOUNT + "=?," + KEY_EMAIL
				+ "=?," + KEY_PHONE + "=?," + KEY_CC + "=?," + KEY_MCC
				+ "=? where id = 1";
		try {
			db.execSQL(
					sql,
					new String[] { DesUtil.encrypt(accountInfo.afid),
							DesUtil.encrypt(accountInfo.password),
							DesUtil.encrypt(String.valueOf(accountInfo.type)),
							DesUtil.encrypt("" + accountInfo.status),
							DesUtil.encrypt(accountInfo.fdsn),
							DesUtil.encrypt("" + accountInfo.gpsn),
							DesUtil.encrypt("" + accountInfo.pbsn),
							DesUtil.encrypt(accountInfo.third_account),
							DesUtil.encrypt(accountInfo.email),
							DesUtil.encrypt(accountInfo.phone),
							DesUtil.encrypt(accountInfo.cc),
							DesUtil.encrypt(accountInfo.mcc) });

		} catch (SQLException e) {

		}
	}

	/**
	 * The key is joined into the SQL as a column name, so it must name an existing column such as
	 * one of the KEY_ constants; only the value is encrypted and bound.
	 */
	public void updateByKey(String key, String value) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "update " + TABLE_NAME + " set " + key + "=? where id = 1";
		try {
			db.execSQL(sql, new String[] { DesUtil.encrypt(value) });
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 查询id为1的AccountInfo
	 * 
	 * @return
	 */
	public AccountInfo selecAfLoginInfoData() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cur = null;
		String sql = "select * from " + TABLE_NAME + " where id = ?";
		AccountInfo accountInfo = null;
		try {
			cur = db.rawQuery(sql, new String[] { "1" });
			// moveToFirst together with the break makes this loop run at most once, so it acts as
			// a check on whether row 1 exists.
			while (cur.moveToFirst()) {
				accountInfo = new AccountInfo();
				// Indexes follow the CREATE order: 0 is the ID, stored as plain text, and 1 to 12
				// are the columns written through DesUtil.encrypt.
				accountInfo._id = Integer.parseInt(cur.getString(0));
				accountInfo.afid = DesUtil.decrypt(cur.getString(1));
				accountInfo.password =DesUtil.decrypt(cur.getString(2));
				// type, status and gpsn come back as text and are parsed to int; a value that does
				// not parse lands in the catch.
				accountInfo.type = Integer.parseInt(DesUtil.decrypt(cur.getString(3)));
				accountInfo.status = Integer.parseInt(DesUtil.decrypt(cur.getString(4)));
				accountInfo.fdsn =DesUtil.decrypt(cur.getString(5));
				accountInfo.gpsn = Integer.parseInt(DesUtil.decrypt(cur.getString(6)));
				accountInfo.pbsn =DesUtil.decrypt(cur.getString(7));
				accountInfo.third_account =DesUtil.decrypt(cur.getString(8));
				accountInfo.email = DesUtil.decrypt(cur.getString( 9));
				accountInfo.phone = DesUtil.decrypt(cur.getString(10));
				accountInfo.cc =DesUtil.decrypt(cur.getString( 11));
				accountInfo.mcc = DesUtil.decrypt(cur.getString(12));
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure drops the half-filled object, so callers get either a complete record or
			// null.
			accountInfo = null;
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return accountInfo;

	}

	public String selectPalmId() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cur = null;
		String sql = "select " + KEY_PALM_ID + " from " + TABLE_NAME
				+ " where id = ?";
		// Stays empty when row 1 is missing or the read fails, which savePalmAccount treats as no
		// stored account.
		String palmid = "";
		try {
			cur = db.rawQuery(sql, new String[] { "1" });

			if (cur.moveToFirst()) {
				// Looks the column up by name, because this query selects only that one column.
				palmid =DesUtil.decrypt(cur.getString(cur
						.getColumnIndex(KEY_PALM_ID)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		Log.e("AccountDB", palmid);
		return palmid;
	}

}
