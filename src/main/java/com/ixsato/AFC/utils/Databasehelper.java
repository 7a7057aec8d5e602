/*
 * Serves menus, menu details, homepage values and notifications from a SQLite file copied out of
 * the app's assets, returning rows as org.json objects. createDatabase must run first, because
 * onCreate and onUpgrade do nothing and the tables exist only in the copied file. Readers open the
 * shared myDataBase field with openDatabase, query, build JSON and close it with closeDataBase, so
 * overlapping calls on one instance share that connection. Writers batch INSERT OR REPLACE
 * statements in one transaction on the helper's own writable connection. Many readers group
 * adjacent rows with the same recordId into one JSONArray.
 */
package com.ixsato.AFC.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends SQLiteOpenHelper mainly for its database name, path and getWritableDatabase. The schema
 * is never created or migrated here, and a version change is handled by createDatabase replacing
 * the whole file with the asset copy.
 */
public class Databasehelper extends SQLiteOpenHelper {
	/**
	 * Given to the helper and compared in createDatabase with the user_version stored in the
	 * existing file; a file reporting a lower number is replaced by a fresh asset copy. The copied
	 * asset carries its own stored version, and that number decides whether the next
	 * createDatabase call replaces it again.
	 */
	private static final int DATABASE_VERSION = 2;
	/**
	 * Full path built in the constructor from getFilesDir() and the database name. deleteDb
	 * removes the file at this path, while every other method reaches the database through
	 * context.getDatabasePath.
	 */
	private String pathToSaveDBFile;
	/**
	 * Kept to resolve the database path and to open the bundled asset in copyDataBase.
	 */
	private Context context;

	/**
	 * Connection shared by the readers, the notification lookup and createDatabase. Each reader
	 * reassigns it in openDatabase and closes it in closeDataBase, so a reference kept after a
	 * call may already be closed.
	 */
	private SQLiteDatabase myDataBase; 
	/**
	 * Table names are pasted straight into SQL text; they must match tables inside the bundled
	 * asset, because onCreate creates none.
	 */
	public static final String TABLE_MENU = "Menu";
	public static final String TABLE_MENUDETAILS = "MenuDetails";
	public static final String TABLE_NOTIFICATION = "Notification";
	public static final String TABLE_HOMEPAGE= "Homepage";
	
	/**
	 * Homepage column names, also used as JSON keys by getHomepage; insertHomepage writes bgImage
	 * and bottomText.
	 */
	public static final String HOMEPAGE_BGIMAGE = "bgImage";
	public static final String HOMEPAGE_BOTTOMTEXT = "bottomText";
	public static final String HOMEPAGE_APPLOGO = "appLogo";
	
	/**
	 * Menu columns, reused as the keys of the objects getMenuMain returns. A file without the
	 * subsectionsorting column is still readable, since getMenuMain checks getColumnIndex before
	 * reading it.
	 */
	public static final String MENU_ID = "id";
	public static final String MENU_MENUS = "menus";
	public static final String MENU_RANK = "rank";
	public static final String MENU_TEMPLATETYPE = "templateType";
	public static final String MENU_SUBSECTIONSORTING = "subsectionsorting";

	/**
	 * Notification columns. notif_id holds the id a notification arrived with and is what
	 * insertNotification matches to choose between update and insert, while id is the key delNOTIF
	 * deletes by and getUnreadNotifCount counts.
	 */
	public static final String NOTIF_UID = "notif_id";
	public static final String NOTIF_USERID = "userId";
	public static final String NOTIF_PARENTMENUID = "parentMenuDtlsId";
	public static final String NOTIF_RECORDID = "recordid";
	public static final String NOTIF_VALUE = "value";
	public static final String NOTIF_CREATEDATE = "createDate";
	public static final String NOTIF_MENUID = "menuId";
	public static final String NOTIF_READUNREADFLAG = "ReadUnreadFlag";
	public static final String NOTIF_ISPRIVATE = "isPrivate";
	public static final String NOTIF_ID = "id";

	/**
	 * MenuDetails columns, reused as JSON keys in every menu detail reader. RecordRank may be
	 * absent from the file, so readers copy it only when getColumnIndex returns 0 or more.
	 */
	public static final String MENUDETAILS_ID = "id";
	public static final String MENUDETAILS_RECORDID = "recordId";
	public static final String MENUDETAILS_TEMPLATETYPE = "templateType";
	public static final String MENUDETAILS_RANK = "rank";
	public static final String MENUDETAILS_FONTFORMATLABEL = "fontFormatLabel";
	public static final String MENUDETAILS_LABELPOSITION = "labelPosition";
	public static final String MENUDETAILS_FONTFORMAT = "fontFormat";
	public static final String MENUDETAILS_FIELDTYPE = "fieldType";
	public static final String MENUDETAILS_MENUID = "menuId";
	public static final String MENUDETAILS_TITLE = "title";
	public static final String MENUDETAILS_VALUE = "value";
	public static final String MENUDETAILS_PARENTMENUDTLSID = "parentMenuDtlsId";
	public static final String MENUDETAILS_RECORDRANK = "RecordRank";
	public static final String MENUDETAILS_TITLEID = "TitleID";

	/**
	 * The SQL strings in this class spell 'List' as a literal, so changing this constant does not
	 * change which rows those queries include or exclude.
	 */
	public static final String TEMPLATETYPE_LIST = "List";

	private static final String SP_KEY_DB_VER = "db_ver";
	
	/**
	 * Registers the database name and DATABASE_VERSION with the helper and builds
	 * pathToSaveDBFile; no file is opened or copied until createDatabase runs.
	 */
	public Databasehelper(Context context) {
		// The name must match the asset name, because the file the helper opens is the one
		// copyDataBase overwrites.
		super(context, Constants.Database_Name, null, DATABASE_VERSION);
		this.context = context;
		Log.i("TAG", "FilePath:"+context.getFilesDir().getAbsolutePath());
		pathToSaveDBFile = new StringBuffer(context.getFilesDir().getAbsolutePath())
				.append("/").append(Constants.Database_Name).toString();

	}
	/**
	 * Makes sure the database file exists and is current before any query. With no file, it lets
	 * the helper create one, closes it and overwrites it with the asset; an IOException there
	 * becomes an Error that reaches the caller. With a file present, it reads the stored version
	 * and replaces the file from the asset only when that version is below DATABASE_VERSION; an
	 * IOException in that branch is only logged.
	 */
	public void createDatabase() throws IOException {

		 boolean isDatabaseExists = checkDataBase();
		 Log.i("TAG", "isDatabaseExists:" + isDatabaseExists);
		 if (!isDatabaseExists) {
		 Log.i("TAG", "inside if");
		 // Opening through the helper creates the databases folder and an empty file at the
		 // helper's path, so the FileOutputStream in copyDataBase can open that path; close() then
		 // releases the helper's connection before its file is overwritten.
		 this.getReadableDatabase();
		 try {
		 this.close();
		 copyDataBase();
		 } catch (IOException e) {
		 throw new Error("Error copying database");
		 }
		 } else {
			 	Log.i("TAG", "inside else");
			 // Opened directly by path rather than through the helper, whose open would run the
			 // empty onUpgrade and stamp DATABASE_VERSION into the file, so getVersion() here
			 // still reports the version the file was copied with.
			 myDataBase = SQLiteDatabase.openDatabase(context.getDatabasePath(getDatabaseName()).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
			 Log.i("TAG","getDatabaseVersion:"+myDataBase.getVersion());
			 // Replace an outdated database with the bundled asset copy
			 if (myDataBase.getVersion() < DATABASE_VERSION) {
					// Closed before deleteDb and copyDataBase so the file being replaced is not
					// held open by this connection.
					myDataBase.close();
					deleteDb();
					 try {
						 copyDataBase();
					 }catch (IOException e){
						 	Log.e("TAG", "Error:" + e.getMessage());
					 }
			 } else {
				 // The version is current, so the file is kept and this check connection is
				 // closed; readers open their own later.
				 myDataBase.close();
			 }
		 }

	}

	/**
	 * Only tests whether a file exists at the helper's database path; an existing file that is
	 * empty or partly copied still counts as present.
	 */
	private boolean checkDataBase() {
		boolean exists=false;

		try {
			File dbFile = context.getDatabasePath(getDatabaseName());
			exists = dbFile.exists();

		} catch (SQLiteException e) {

			e.printStackTrace();
		}
		return exists;

	}

	/**
	 * Streams the asset named like the database into the file at the helper's database path,
	 * truncating whatever was there, since FileOutputStream is opened without append.
	 */
	private void copyDataBase() throws IOException {
		String outputFolder = context.getDatabasePath(getDatabaseName()).getParent() + "/";
		String outFileName = outputFolder + Constants.Database_Name;

		OutputStream myOutput = new FileOutputStream(outFileName);
		InputStream myInput = context.getAssets().open(Constants.Database_Name);
		// Copies in 1024-byte chunks; read returns the count it filled and -1 at the end, which
		// stops the loop. If each read fills the buffer, a 10,000-byte asset takes ten reads, the
		// last one of 784 bytes.
		byte[] buffer = new byte[1024];
		int length;
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}
		myInput.close();
		myOutput.flush();
		myOutput.close();

	}

	/**
	 * Opens a new read-write connection straight from the file, bypassing the helper's cached
	 * connection, and stores it in myDataBase; each reader pairs it with closeDataBase. Without a
	 * create flag it throws SQLException when the file does not exist yet, as before
	 * createDatabase has copied it.
	 */
	public void openDatabase() throws SQLException {
		String myPath = context.getDatabasePath(getDatabaseName()).getPath();
		myDataBase = SQLiteDatabase.openDatabase(myPath, null,
				SQLiteDatabase.OPEN_READWRITE);
	}

	/**
	 * Closes whatever connection myDataBase holds; called before myDataBase was ever set it throws
	 * NullPointerException because the field is still null.
	 */
	public void closeDataBase() throws SQLException {
		myDataBase.close();
	}
	/**
	 * Left empty: the tables come from the asset copy, so a file created by the helper stays empty
	 * until copyDataBase overwrites it.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}

	/**
	 * Left empty: an outdated file is replaced by createDatabase instead of being migrated, so no
	 * rows of the old file survive that replacement.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {

	}


	/**
	 * Deletes the file at pathToSaveDBFile when it exists; createDatabase calls it between closing
	 * the outdated connection and copying the asset.
	 */
	public void deleteDb() {
		File f = new File(
				pathToSaveDBFile);
		if (f.exists()) {
			f.delete();
			Log.i("TAG", "Database deleted.");
		}
	}

	/**
	 * Returns one object with bgImage and bottomText, or null when the table is empty or the query
	 * fails. With several rows the loop rewrites the same two keys, so the last row's values are
	 * returned; two rows give the second row's values.
	 */
	public JSONObject getHomepage() {
		JSONObject mainObj = null;

		try {
			openDatabase();
			String sql = "select * from " + Databasehelper.TABLE_HOMEPAGE;

			Cursor cr = myDataBase.rawQuery(sql, null);
			int n = cr.getCount();
			if (cr != null && n > 0) {
				mainObj = new JSONObject();
				for (int i = 0; i < n; i++) {
					cr.moveToPosition(i);
					mainObj.put(
							Databasehelper.HOMEPAGE_BGIMAGE,
							cr.getString(cr
									.getColumnIndex(Databasehelper.HOMEPAGE_BGIMAGE)));
					mainObj.put(
							Databasehelper.HOMEPAGE_BOTTOMTEXT,
							cr.getString(cr
									.getColumnIndex(Databasehelper.HOMEPAGE_BOTTOMTEXT)));
				}
			}
			cr.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs outside the try so the connection is also closed after a failed query.
		closeDataBase();
		return mainObj;
	}

	/**
	 * Returns the Menu rows ordered by rank as an array of objects with id, menus, templateType,
	 * rank and, when the column exists, subsectionsorting. Returns null when the table has no rows
	 * or the query throws, so callers must check for null before reading it.
	 */
	public JSONArray getMenuMain() {
		JSONArray mainArr = null;
		JSONObject obj = null;

		try {
			openDatabase();
			String sql = "select * from " + Databasehelper.TABLE_MENU
					+ " order by " + Databasehelper.MENU_RANK;
			Cursor cr = myDataBase.rawQuery(sql, null);
			int n = cr.getCount();
			if (cr != null && n > 0) {
				mainArr = new JSONArray();
				for (int i = 0; i < n; i++) {
					cr.moveToPosition(i);
					obj = new JSONObject();
					obj.put(Databasehelper.MENU_ID,
							cr.getInt(cr.getColumnIndex(Databasehelper.MENU_ID)));

					obj.put(Databasehelper.MENU_MENUS,
							cr.getString(cr.getColumnIndex(Databasehelper.MENU_MENUS)));
					obj.put(Databasehelper.MENU_TEMPLATETYPE,
							cr.getString(cr
									.getColumnIndex(Databasehelper.MENU_TEMPLATETYPE)));
					obj.put(Databasehelper.MENU_RANK,
							cr.getInt(cr.getColumnIndex(Databasehelper.MENU_RANK)));
					if(cr.getColumnIndex(Databasehelper.MENU_SUBSECTIONSORTING) >= 0){
					obj.put(Databasehelper.MENU_SUBSECTIONSORTING,
							cr.getInt(cr
									.getColumnIndex(Databasehelper.MENU_SUBSECTIONSORTING)));
					}

					mainArr.put(obj);
				}
			}
			cr.close();
		} catch (Exception e) {
			e.printStackTrace();

		}
		closeDataBase();
		return mainArr;
	}

	/**
	 * Returns the menu detail rows of one parent and menu as a flat array, ordered by value or by
	 * RecordRank and then by rank, depending on subsectionsorting. Rows titled Sort By are not
	 * returned; they only set the SORT_BY preference. Returns null when the query finds no rows,
	 * and an empty array when every row found is a Sort By row.
	 */
	public JSONArray getList(int parentMenuDtlsId, int menuid, int subsectionsorting) {
		JSONArray mainArr = null;
		JSONObject obj = null;
		// Cleared before querying so a Sort By choice left from an earlier list does not apply to
		// this one; it stays 0 when no Sort By row is found or its value matches none of the three
		// texts.
		PrefHelper.setInt(PrefHelper.SORT_BY, 0);
		try {
			openDatabase();
			String sql = "";
			// Both parentMenuDtlsId branches build the same text, so only subsectionsorting
			// changes the ORDER BY. A value matching neither constant leaves sql empty.
			if (subsectionsorting == Constants.SUBSECTIONSORTING_VALUE) {
				if (parentMenuDtlsId == 0) {
					sql = "select * from " + Databasehelper.TABLE_MENUDETAILS
							+ " where " + Databasehelper.MENUDETAILS_PARENTMENUDTLSID
							+ "=" + parentMenuDtlsId + " and "
							+ Databasehelper.MENUDETAILS_MENUID + "=" + menuid
							+ " order by " + Databasehelper.MENUDETAILS_VALUE
							+ "," + Databasehelper.MENUDETAILS_RANK;
				} else {
					sql = "select * from " + Databasehelper.TABLE_MENUDETAILS
							+ " where " + Databasehelper.MENUDETAILS_PARENTMENUDTLSID
							+ "=" + parentMenuDtlsId + " and "
							+ Databasehelper.MENUDETAILS_MENUID + "=" + menuid
							+ " order by " + Databasehelper.MENUDETAILS_VALUE
							+ "," + Databasehelper.MENUDETAILS_RANK;
				}
			} else if (subsectionsorting == Constants.SUBSECTIONSORTING_RECORDRANK) {
				if (parentMenuDtlsId == 0) {
					sql = "select * from " + Databasehelper.TABLE_MENUDETAILS
							+ " where " + Databasehelper.MENUDETAILS_PARENTMENUDTLSID
							+ "=" + parentMenuDtlsId + " and "
							+ Databasehelper.MENUDETAILS_MENUID + "=" + menuid
							+ " order by " + Databasehelper.MENUDETAILS_RECORDRANK
							+ "," + Databasehelper.MENUDETAILS_RANK;
				} else {
					sql = "select * from " + Databasehelper.TABLE_MENUDETAILS
							+ " where " + Databasehelper.MENUDETAILS_PARENTMENUDTLSID
							+ "=" + parentMenuDtlsId + " and "
							+ Databasehelper.MENUDETAILS_MENUID + "=" + menuid
							+ " order by " + Databasehelper.MENUDETAILS_RECORDRANK
							+ "," + Databasehelper.MENUDETAILS_RANK;
				}
			}

			Log.i("TAG", "SQL:"+sql);

			Cursor cr = myDataBase.rawQuery(sql, null);
			int n = cr.getCount();
			if (cr != null && n > 0) {
				mainArr = new JSONArray();
				// Rows are read by position. A null title makes equalsIgnoreCase throw, which
				// jumps to the catch and returns the rows collected up to that point.
				for (int i = 0; i < n; i++) {
					cr.moveToPosition(i);
					obj = new JSONObject();

					// A "Sort By" row only stores the sorting preference
					if (cr.getString(cr
							.getColumnIndex(Databasehelper.MENUDETAILS_TITLE))
							.equalsIgnoreCase("Sort By")) {
						
						// The value is compared ignoring case, so lower-case text also selects a
						// sorting; only these three texts change the preference.
						if (cr.getString(
								cr.getColumnIndex(Databasehelper.MENUDETAILS_VALUE))
								.equalsIgnoreCase("Sort By Name")) {
							PrefHelper.setInt(PrefHelper.SORT_BY,
							          Sorting.SORT_BY_NAME.getSortID());
						} else if (cr.getString(
								cr.getColumnIndex(Databasehelper.MENUDETAILS_VALUE))
								.equalsIgnoreCase("Sort By Rank")) {
							PrefHelper.setInt(PrefHelper.SORT_BY,
							          Sorting.SORT_BY_RANK.getSortID());
						} else if (cr.getString(
								cr.getColumnIndex(Databasehelper.MENUDETAILS_VALUE))
								.equalsIgnoreCase("Sort By Date")) {
							PrefHelper.setInt(PrefHelper.SORT_BY,
							          Sorting.SORT_BY_DATE.getSortID());
						}

					} else {

						// Every other row becomes one object holding the MenuDetails columns under
						// their column names; recordId is not among the copied keys.
						obj.put(Databasehelper.MENUDETAILS_TEMPLATETYPE,
								cr.getString(cr
										.getColumnIndex(Databasehelper.MENUDETAILS_TEMPLATETYPE)));
						obj.put(Databasehelper.MENUDETAILS_RANK,
								cr.getInt(cr
										.getColumnIndex(Databasehelper.MENUDETAILS_RANK)));
						obj.put(Databasehelper.MENUDETAILS_FONTFORMATLABEL,
								cr.getString(cr
										.getColumnIndex(Databasehelper.MENUDETAILS_FONTFORMATLABEL)));
						obj.put(Databasehelper.MENUDETAILS_LABELPOSITION,
								cr.getInt(cr
										.getColumnIndex(Databasehelper.MENUDETAILS_LABELPOSITION)));
						obj.put(Databasehelper.MENUDETAILS_FONTFORMAT,
								cr.getString(cr
										.getColumnIndex(Databasehelper.MENUDETAILS_FONTFORMAT)));
						obj.put(Databasehelper.MENUDETAILS_FIELDTYPE,
								cr.getString(cr
										.getColumnIndex(Databasehelper.MENUDETAILS_FIELDTYPE)));
						obj.put(Databasehelper.MENUDETAILS_MENUID,
								cr.getInt(cr
										.getColumnIndex(Databasehelper.MENUDETAILS_MENUID)));
						obj.put(Databasehelper.MENUDETAILS_TITLE,
								cr.getString(cr
										.getColumnIndex(Databasehelper.MENUDETAILS_TITLE)));
						obj.put(Databasehelper.MENUDETAILS_VALUE,
								cr.getString(cr
										.getColumnIndex(Databasehelper.MENUDETAILS_VALUE)));
						obj.put(Databasehelper.MENUDETAILS_PARENTMENUDTLSID,
								cr.getInt(cr
										.getColumnIndex(Databasehelper.MENUDETAILS_PARENTMENUDTLSID)));
						obj.put(Databasehelper.MENUDETAILS_ID,
								cr.getInt(cr
										.getColumnIndex(Databasehelper.MENUDETAILS_ID)));
						obj.put(Databasehelper.MENUDETAILS_TITLEID,
								cr.getInt(cr
										.getColumnIndex(Databasehelper.MENUDETAILS_TITLEID)));
						if(cr.getColumnIndex(Databasehelper.MENUDETAILS_RECORDRANK) >= 0){
						obj.put(Databasehelper.MENUDETAILS_RECORDRANK,
								cr.getInt(cr
										.getColumnIndex(Databasehelper.MENUDETAILS_RECORDRANK)));
						}
						mainArr.put(obj);
					}

				}
			}
			cr.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		closeDataBase();
		return mainArr;
	}

	/**
	 * Resolves the sorting id for a sub-section. Starting from the argument, a non-zero SORT_BY
	 * preference overrides it, and then each row under parentMenuDtlsId whose value is exactly
	 * Sort By Rank, Sort By Date or Sort By Name overrides it again, so the last such row wins.
	 * The comparison here is case-sensitive, unlike getList. It opens myDataBase and leaves it
	 * open; getListClubDetail_Presentation calls it and then queries and closes that connection.
	 */
	public int getSubSectionSorting(int parentMenuDtlsId, int menuid,
			int subsectionsorting) {
		openDatabase();
		String sql = "select * from " + Databasehelper.TABLE_MENUDETAILS
				+ " where " + Databasehelper.MENUDETAILS_PARENTMENUDTLSID + "="
				+ parentMenuDtlsId;
		Cursor cr = myDataBase.rawQuery(sql, null);
		Log.i("TAG", "SubSection Sorting:"+sql);
		// A stored preference of 0 means none was chosen, so only a non-zero value replaces the
		// argument.
		if (PrefHelper.getInt(PrefHelper.SORT_BY, 0) != 0) {
			subsectionsorting = PrefHelper.getInt(PrefHelper.SORT_BY, 0);
		}
		if (cr != null && cr.getCount() > 0) {
			Log.i("TAG", "CURSOR COUNT:"+cr.getCount());
			for (int i = 0; i < cr.getCount(); i++) {
				cr.moveToPosition(i);

				// A null value makes equals throw NullPointerException, which leaves this method
				// because it has no catch.
				String value = cr.getString(cr
						.getColumnIndex(Databasehelper.MENUDETAILS_VALUE));
				Log.i("TAG", "VALUE:"+value);
				if (value.equals("Sort By Rank"))
					subsectionsorting = Sorting.SORT_BY_RANK.getSortID();
				else if (value.equals("Sort By Date"))
					subsectionsorting = Sorting.SORT_BY_DATE.getSortID();
				else if (value.equals("Sort By Name"))
					subsectionsorting = Sorting.SORT_BY_NAME.getSortID();
				Log.i("TAG", "Updated Sub Sorting:"+subsectionsorting);
			}
		}
		cr.close();
		return subsectionsorting;
	}

	/**
	 * Builds one JSONArray per record under parentMenuDtlsId, in the order of that record's
	 * Heading row. The first query picks the recordId of each non-List Heading row of a record
	 * that is not expired, sorted by the resolved sorting; the second query, run once per
	 * recordId, fetches all non-List rows of that record by rank. Any exception ends the work
	 * without logging and returns the arrays built so far, or null if it happens before the list
	 * is created.
	 */
	public ArrayList<JSONArray> getListClubDetail_Presentation(
			int parentMenuDtlsId, int menuid, int subsectionsorting) {
		ArrayList<JSONArray> mainArr = null;
		JSONObject obj = null;

		try {
			openDatabase();

			String sql = "";
			// getSubSectionSorting opens its own connection into myDataBase, and every query below
			// runs on that connection.
			subsectionsorting = getSubSectionSorting(parentMenuDtlsId, menuid,
					subsectionsorting);
			Log.i("TAG", "SORTING-----------:"+subsectionsorting);

			mainArr = new ArrayList<JSONArray>();
			// Heading rows of records that are not expired (dd/MM/yyyy date in TitleID 69 or 1 before today)
			if (subsectionsorting == Constants.SUBSORTING_BY_NAME) {

				// The NOT IN subquery rebuilds a dd/MM/yyyy value as yyyy-MM-dd from characters
				// 7-10, 4-5 and 1-2, the form SQLite's DATE() accepts. A value not in that form
				// makes DATE() return NULL, and NULL < date() is not true, so such a record is
				// kept. The resolved id is compared with the SUBSORTING constants here, not the
				// SUBSECTIONSORTING ones used elsewhere; a match for none leaves sql empty.
				sql = "select "
						+ Databasehelper.MENUDETAILS_RECORDID
						+ " from "
						+ Databasehelper.TABLE_MENUDETAILS
						+ " where "
						+ Databasehelper.MENUDETAILS_PARENTMENUDTLSID
						+ "="
						+ parentMenuDtlsId
						+ " and "
						+ Databasehelper.MENUDETAILS_TEMPLATETYPE
						+ "!='List' and "
						+ Databasehelper.MENUDETAILS_TITLE
						+ "='Heading' and recordId not in (select recordId from "
						+ Databasehelper.TABLE_MENUDETAILS
						+ " where "
						+ Databasehelper.MENUDETAILS_PARENTMENUDTLSID
						+ "="
						+ parentMenuDtlsId
						+ " and (TitleID='69' or TitleID='1')  and DATE(substr(value,7,4)||'-'||substr(value,4,2)||'-'||substr(value,1,2))  <date()) order by "
						+ Databasehelper.MENUDETAILS_VALUE
						+ ","
						+ Databasehelper.MENUDETAILS_RECORDRANK
						+","
						+Databasehelper.MENUDETAILS_RECORDID;

			} else if (subsectionsorting == Constants.SUBSORTING_BY_RANK) {
				// Orders headings by RecordRank, then recordId, then rank, so records with equal
				// RecordRank come out by ascending recordId.
				sql = "select "
						+ Databasehelper.MENUDETAILS_RECORDID
						+ " from "
						+ Databasehelper.TABLE_MENUDETAILS
						+ " where "
						+ Databasehelper.MENUDETAILS_PARENTMENUDTLSID
						+ "="
						+ parentMenuDtlsId
						+ " and "
						+ Databasehelper.MENUDETAILS_TEMPLATETYPE
						+ "!='List' and "
						+ Databasehelper.MENUDETAILS_TITLE
						+ "='Heading' and recordId not in (select recordId from "
						+ Databasehelper.TABLE_MENUDETAILS
						+ " where "
						+ Databasehelper.MENUDETAILS_PARENTMENUDTLSID
						+ "="
						+ parentMenuDtlsId
						+ " and (TitleID='69' or TitleID='1')  and DATE(substr(value,7,4)||'-'||substr(value,4,2)||'-'||substr(value,1,2))  <date()) order by "
						+ Databasehelper.MENUDETAILS_RECORDRANK + ","
						+ Databasehelper.MENUDETAILS_RECORDID + ", "
						+ Databasehelper.MENUDETAILS_RANK;

			} else if (subsectionsorting == Constants.SUBSORTING_BY_DATE) {

				// Date sorting orders by RecordRank and then recordId; no date column takes part
				// in this ORDER BY.
				sql = "select "
						+ Databasehelper.MENUDETAILS_RECORDID
						+ " from "
						+ Databasehelper.TABLE_MENUDETAILS
						+ " where "
						+ Databasehelper.MENUDETAILS_PARENTMENUDTLSID
						+ "="
						+ parentMenuDtlsId
						+ " and "
						+ Databasehelper.MENUDETAILS_TEMPLATETYPE
						+ "!='List' and "
						+ Databasehelper.MENUDETAILS_TITLE
						+ "='Heading' and recordId not in (select recordId from "
						+ Databasehelper.TABLE_MENUDETAILS
						+ " where "
						+ Databasehelper.MENUDETAILS_PARENTMENUDTLSID
						+ "="
						+ parentMenuDtlsId
						+ " and (TitleID='69' or TitleID='1')  and DATE(substr(value,7,4)||'-'||substr(value,4,2)||'-'||substr(value,1,2))  <date()) order by "
						+ Databasehelper.MENUDETAILS_RECORDRANK + "," + Databasehelper.MENUDETAILS_RECORDID ;
			}
			Log.i("TAG", "SQL11:"+sql);

			Cursor cr = myDataBase.rawQuery(sql, null);
			int n = cr.getCount();

			if (cr != null && n > 0) {

				Cursor mCursor = null;
				// One pass per Heading row found; a record with two Heading rows is queried twice
				// and appears as two equal arrays.
				for (int i = 0; i < n; i++) {
					cr.moveToPosition(i);
					int recordID = (cr.getInt(cr
							.getColumnIndex(Databasehelper.MENUDETAILS_RECORDID)));
					// Fetches every non-List row of this record under the parent, ordered by rank,
					// with the same expiry filter as the heading query, so the inner pass sees the
					// same records as the outer one.
					sql = "select * from " + Databasehelper.TABLE_MENUDETAILS
							+ " where "
							+ Databasehelper.MENUDETAILS_PARENTMENUDTLSID + "="
							+ parentMenuDtlsId + " and "
							+ Databasehelper.MENUDETAILS_TEMPLATETYPE
							+ "!='List' and "
							+"recordId not in (select recordId from "
							+ Databasehelper.TABLE_MENUDETAILS
							+ " where "
							+ Databasehelper.MENUDETAILS_PARENTMENUDTLSID + "="
							+ parentMenuDtlsId
							+ " and (TitleID='69' or TitleID='1')  and DATE(substr(value,7,4)||'-'||substr(value,4,2)||'-'||substr(value,1,2))  <date()) and "+Databasehelper.MENUDETAILS_RECORDID + "='"+recordID+"' order by "
							+ Databasehelper.MENUDETAILS_RANK;

					Log.i("TAG", "SQL: "+i+":"+sql);
					mCursor = myDataBase.rawQuery(sql, null);
					JSONArray mainArr1 = new JSONArray();
					if (mCursor != null && mCursor.getCount() > 0) {

						int id;
						// All rows here share one recordId, so the grouping yields a single array
						// for the record: the first row starts it whether or not its id equals the
						// initial 0, and the rest are appended.
						int previd = 0;

						// Rows of the same record go into one array
						for (int k = 0; k < mCursor.getCount(); k++) {

							mCursor.moveToPosition(k);

							id = (mCursor.getInt(mCursor
									.getColumnIndex(Databasehelper.MENUDETAILS_RECORDID)));

							if (previd == id) {
								obj = new JSONObject();
								obj.put(
										Databasehelper.MENUDETAILS_TEMPLATETYPE,
										mCursor.getString(mCursor
												.getColumnIndex(Databasehelper.MENUDETAILS_TEMPLATETYPE)));
								obj.put(Databasehelper.MENUDETAILS_RANK,
										mCursor.getInt(mCursor
												.getColumnIndex(Databasehelper.MENUDETAILS_RANK)));
								obj.put(
										Databasehelper.MENUDETAILS_FONTFORMATLABEL,
										mCursor.getString(mCursor
												.getColumnIndex(Databasehelper.MENUDETAILS_FONTFORMATLABEL)));
								obj.put(
										Databasehelper.MENUDETAILS_LABELPOSITION,
										mCursor.getInt(mCursor
												.getColumnIndex(Databasehelper.MENUDETAILS_LABELPOSITION)));
								obj.put(
										Databasehelper.MENUDETAILS_FONTFORMAT,
										mCursor.getString(mCursor
												.getColumnIndex(Databasehelper.MENUDETAILS_FONTFORMAT)));
								obj.put(Databasehelper.MENUDETAILS_FIELDTYPE,
										mCursor.getString(mCursor
												.getColumnIndex(Databasehelper.MENUDETAILS_FIELDTYPE)));
								obj.put(Databasehelper.MENUDETAILS_MENUID,
										mCursor.getInt(mCursor
												.getColumnIndex(Databasehelper.MENUDETAILS_MENUID)));
								obj.put(Databasehelper.MENUDETAILS_TITLE,
										mCursor.getString(mCursor
												.getColumnIndex(Databasehelper.MENUDETAILS_TITLE)));
								obj.put(Databasehelper.MENUDETAILS_VALUE,
										mCursor.getString(mCursor
												.getColumnIndex(Databasehelper.MENUDETAILS_VALUE)));
								obj.put(
										Databasehelper.MENUDETAILS_PARENTMENUDTLSID,
										mCursor.getInt(mCursor
												.getColumnIndex(Databasehelper.MENUDETAILS_PARENTMENUDTLSID)));
								obj.put(Databasehelper.MENUDETAILS_ID,
										mCursor.getInt(mCursor
												.getColumnIndex(Databasehelper.MENUDETAILS_ID)));
								obj.put(Databasehelper.MENUDETAILS_TITLEID,
										mCursor.getInt(mCursor
												.getColumnIndex(Databasehelper.MENUDETAILS_TITLEID)));
								if(mCursor.getColumnIndex(Databasehelper.MENUDETAILS_RECORDRANK)>=0){
								obj.put(Databasehelper.MENUDETAILS_RECORDRANK,
										mCursor.getInt(mCursor
												.getColumnIndex(Databasehelper.MENUDETAILS_RECORDRANK)));
								}
								mainArr1.put(obj);
							} else {
								// Reached only when the recordId changes: a finished group is
								// handed to the list and a new one started; the empty case just
								// starts a new array.
								if (mainArr1 != null && mainArr1.length() > 0) {
									mainArr.add(mainArr1);
									mainArr1 = new JSONArray();
								} else {
									mainArr1 = new JSONArray();
								}
								obj = new JSONObject();
								obj.put(
										Databasehelper.MENUDETAILS_TEMPLATETYPE,
										mCursor.getString(mCursor
												.getColumnIndex(Databasehelper.MENUDETAILS_TEMPLATETYPE)));
								obj.put(Databasehelper.MENUDETAILS_RANK,
										mCursor.getInt(mCursor
												.getColumnIndex(Databasehelper.MENUDETAILS_RANK)));
								obj.put(
										Databasehelper.MENUDETAILS_FONTFORMATLABEL,
										mCursor.getString(mCursor
												.getColumnIndex(Databasehelper.MENUDETAILS_FONTFORMATLABEL)));
								obj.put(
										Databasehelper.MENUDETAILS_LABELPOSITION,
										mCursor.getInt(mCursor
												.getColumnIndex(Databasehelper.MENUDETAILS_LABELPOSITION)));
								obj.put(
										Databasehelper.MENUDETAILS_FONTFORMAT,
										mCursor.getString(mCursor
												.getColumnIndex(Databasehelper.MENUDETAILS_FONTFORMAT)));
								obj.put(Databasehelper.MENUDETAILS_FIELDTYPE,
										mCursor.getString(mCursor
												.getColumnIndex(Databasehelper.MENUDETAILS_FIELDTYPE)));
								obj.put(Databasehelper.MENUDETAILS_MENUID,
										mCursor.getInt(mCursor
												.getColumnIndex(Databasehelper.MENUDETAILS_MENUID)));
								obj.put(Databasehelper.MENUDETAILS_TITLE,
										mCursor.getString(mCursor
												.getColumnIndex(Databasehelper.MENUDETAILS_TITLE)));
								obj.put(Databasehelper.MENUDETAILS_VALUE,
										mCursor.getString(mCursor
												.getColumnIndex(Databasehelper.MENUDETAILS_VALUE)));
								obj.put(
										Databasehelper.MENUDETAILS_PARENTMENUDTLSID,
										mCursor.getInt(mCursor
												.getColumnIndex(Databasehelper.MENUDETAILS_PARENTMENUDTLSID)));
								obj.put(Databasehelper.MENUDETAILS_ID,
										mCursor.getInt(mCursor
												.getColumnIndex(Databasehelper.MENUDETAILS_ID)));
								obj.put(Databasehelper.MENUDETAILS_TITLEID,
										mCursor.getInt(mCursor
												.getColumnIndex(Databasehelper.MENUDETAILS_TITLEID)));
								if(mCursor.getColumnIndex(Databasehelper.MENUDETAILS_RECORDRANK)>=0){
								obj.put(Databasehelper.MENUDETAILS_RECORDRANK,
										mCursor.getInt(mCursor
												.getColumnIndex(Databasehelper.MENUDETAILS_RECORDRANK)));
								}
								mainArr1.put(obj);
							}
							previd = id;
						}

						// The last group is never followed by a change of id, so it is added here.
						if (mainArr1 != null && mainArr1.length() > 0) {
							mainArr.add(mainArr1);
						}

					}
					// Each per-record cursor is closed before the next recordId is queried.
					mCursor.close();
				}
			}
			cr.close();
		} catch (Exception e) {

		}
		// Closes the connection left by getSubSectionSorting, also after a swallowed exception.
		closeDataBase();
		return mainArr;
	}

	/**
	 * Returns the non-List rows of one parent as one JSONArray per record, skipping records with
	 * an expired dd/MM/yyyy date. VALUE sorting also requires menuId and orders by recordId then
	 * rank; RECORDRANK sorting ignores menuId and orders by RecordRank, recordId, rank; other
	 * values leave sql empty. Here the expiry subquery is not limited to this parent, so a
	 * recordId expired under any parent is left out. Returns an empty list when nothing matches
	 * and null if opening or querying throws.
	 */
	public ArrayList<JSONArray> getListClubTeamDetail(int parentMenuDtlsId,
			int menuid, int subsectionsorting) {

		String sql = "";
		Log.i("TAG", "SubSection Sorting:"+subsectionsorting);
		ArrayList<JSONArray> mainArr = null;
		JSONObject obj = null;
		try {
			openDatabase();
			if (subsectionsorting == Constants.SUBSECTIONSORTING_VALUE) {

				sql = "select * from " + Databasehelper.TABLE_MENUDETAILS + " where "
						+ Databasehelper.MENUDETAILS_PARENTMENUDTLSID + "="
						+ parentMenuDtlsId + " and menuId="+ menuid +" and templateType!='List' and "
						+ Databasehelper.MENUDETAILS_RECORDID
						+ " not in (select recordId from "
						+ Databasehelper.TABLE_MENUDETAILS
						+ " where"
						+ " (TitleID='69' or TitleID='1')"
						+ "  and DATE(substr(value,7,4)||'-'||substr(value,4,2)||'-'||substr(value,1,2))  <date()) order by "
						+ Databasehelper.MENUDETAILS_RECORDID + ", "
						+ Databasehelper.MENUDETAILS_RANK;
				 
			} else if (subsectionsorting == Constants.SUBSECTIONSORTING_RECORDRANK) {
				sql = "select * from " + Databasehelper.TABLE_MENUDETAILS + " where "
						+ Databasehelper.MENUDETAILS_PARENTMENUDTLSID + "="
						+ parentMenuDtlsId + " and templateType!='List' and "
						+ Databasehelper.MENUDETAILS_RECORDID
						+ " not in (select recordId from "
						+ Databasehelper.TABLE_MENUDETAILS
						+ " where"
						+ " (TitleID='69' or TitleID='1')"
						+ "  and DATE(substr(value,7,4)||'-'||substr(value,4,2)||'-'||substr(value,1,2))  <date()) order by "
						+ Databasehelper.MENUDETAILS_RECORDRANK + ","
						+ Databasehelper.MENUDETAILS_RECORDID + ", "
						+ Databasehelper.MENUDETAILS_RANK;
			}
			Log.i("TAG", "SQL Team Details:" + sql);

			Cursor cr = myDataBase.rawQuery(sql, null);
			int n = cr.getCount();
			mainArr = new ArrayList<JSONArray>();
			obj = new JSONObject();

			// Grouping joins only adjacent rows with the same recordId, so the ORDER BY must keep
			// a record's rows together; with RecordRank first that holds when all rows of a record
			// share one RecordRank value.
			if (cr != null && n > 0) {

				int id;
				// previd starts at 0, so leading rows with recordId 0 go into the first array.
				// Example: recordIds 7, 7, 9 give [[7, 7], [9]].
				int previd = 0;
				JSONArray mainArr1 = new JSONArray();

				// Rows of the same record go into one array
				for (int i = 0; i < n; i++) {

					cr.moveToPosition(i);
					id = (cr.getInt(cr.getColumnIndex(Databasehelper.MENUDETAILS_RECORDID)));

					if (previd == id) {
						obj = new JSONObject();

						obj.put(Databasehelper.MENUDETAILS_TEMPLATETYPE, cr
								.getString(cr
										.getColumnIndex(Databasehelper.MENUDETAILS_TEMPLATETYPE)));
						obj.put(Databasehelper.MENUDETAILS_RANK,
								cr.getInt(cr.getColumnIndex(Databasehelper.MENUDETAILS_RANK)));
						obj.put(Databasehelper.MENUDETAILS_FONTFORMATLABEL, cr
								.getString(cr.getColumnIndex(Databasehelper.MENUDETAILS_FONTFORMATLABEL)));
						obj.put(Databasehelper.MENUDETAILS_LABELPOSITION, cr
								.getInt(cr.getColumnIndex(Databasehelper.MENUDETAILS_LABELPOSITION)));
						obj.put(
								Databasehelper.MENUDETAILS_FONTFORMAT,
								cr.getString(cr
										.getColumnIndex(Databasehelper.MENUDETAILS_FONTFORMAT)));
						obj.put(
								Databasehelper.MENUDETAILS_FIELDTYPE,
								cr.getString(cr
										.getColumnIndex(Databasehelper.MENUDETAILS_FIELDTYPE)));
						obj.put(
								Databasehelper.MENUDETAILS_MENUID,
								cr.getInt(cr
										.getColumnIndex(Databasehelper.MENUDETAILS_MENUID)));
						obj.put(
								Databasehelper.MENUDETAILS_TITLE,
								cr.getString(cr
										.getColumnIndex(Databasehelper.MENUDETAILS_TITLE)));
						obj.put(
								Databasehelper.MENUDETAILS_VALUE,
								cr.getString(cr
										.getColumnIndex(Databasehelper.MENUDETAILS_VALUE)));
						obj.put(
								Databasehelper.MENUDETAILS_PARENTMENUDTLSID,
								cr.getInt(cr
										.getColumnIndex(Databasehelper.MENUDETAILS_PARENTMENUDTLSID)));
						obj.put(Databasehelper.MENUDETAILS_ID,
								cr.getInt(cr.getColumnIndex(Databasehelper.MENUDETAILS_ID)));
						obj.put(Databasehelper.MENUDETAILS_TITLEID, cr.getInt(cr
								.getColumnIndex(Databasehelper.MENUDETAILS_TITLEID)));
						if(cr.getColumnIndex(Databasehelper.MENUDETAILS_RECORDRANK) >= 0){
						obj.put(
								Databasehelper.MENUDETAILS_RECORDRANK,
								cr.getInt(cr
										.getColumnIndex(Databasehelper.MENUDETAILS_RECORDRANK)));
						}
						mainArr1.put(obj);
					} else {
						// A new recordId: the previous group, if it has rows, is added to the
						// result before this row starts the next one. Both branches copy the same
						// columns, and neither includes recordId itself.
						if (mainArr1 != null && mainArr1.length() > 0) {
							mainArr.add(mainArr1);
							mainArr1 = new JSONArray();
						} else {
							mainArr1 = new JSONArray();
						}
						obj = new JSONObject();

						obj.put(Databasehelper.MENUDETAILS_TEMPLATETYPE, cr
								.getString(cr
										.getColumnIndex(Databasehelper.MENUDETAILS_TEMPLATETYPE)));
						obj.put(Databasehelper.MENUDETAILS_RANK,
								cr.getInt(cr.getColumnIndex(Databasehelper.MENUDETAILS_RANK)));
						obj.put(Databasehelper.MENUDETAILS_FONTFORMATLABEL, cr
								.getString(cr.getColumnIndex(Databasehelper.MENUDETAILS_FONTFORMATLABEL)));
						obj.put(Databasehelper.MENUDETAILS_LABELPOSITION, cr
								.getInt(cr.getColumnIndex(Databasehelper.MENUDETAILS_LABELPOSITION)));
						obj.put(
								Databasehelper.MENUDETAILS_FONTFORMAT,
								cr.getString(cr
										.getColumnIndex(Databasehelper.MENUDETAILS_FONTFORMAT)));
						obj.put(
								Databasehelper.MENUDETAILS_FIELDTYPE,
								cr.getString(cr
										.getColumnIndex(Databasehelper.MENUDETAILS_FIELDTYPE)));
						obj.put(
								Databasehelper.MENUDETAILS_MENUID,
								cr.getInt(cr
										.getColumnIndex(Databasehelper.MENUDETAILS_MENUID)));
						obj.put(
								Databasehelper.MENUDETAILS_TITLE,
								cr.getString(cr
										.getColumnIndex(Databasehelper.MENUDETAILS_TITLE)));
						obj.put(
								Databasehelper.MENUDETAILS_VALUE,
								cr.getString(cr
										.getColumnIndex(Databasehelper.MENUDETAILS_VALUE)));
						obj.put(
								Databasehelper.MENUDETAILS_PARENTMENUDTLSID,
								cr.getInt(cr
										.getColumnIndex(Databasehelper.MENUDETAILS_PARENTMENUDTLSID)));
						obj.put(Databasehelper.MENUDETAILS_ID,
								cr.getInt(cr.getColumnIndex(Databasehelper.MENUDETAILS_ID)));
						obj.put(Databasehelper.MENUDETAILS_TITLEID, cr.getInt(cr
								.getColumnIndex(Databasehelper.MENUDETAILS_TITLEID)));
						if(cr.getColumnIndex(Databasehelper.MENUDETAILS_RECORDRANK) >= 0){
						obj.put(
								Databasehelper.MENUDETAILS_RECORDRANK,
								cr.getInt(cr
										.getColumnIndex(Databasehelper.MENUDETAILS_RECORDRANK)));
						}
						mainArr1.put(obj);
					}

					previd = id;
				}
				// The final group is added after the loop, since no later id change stores it.
				if (mainArr1 != null && mainArr1.length() > 0) {
					mainArr.add(mainArr1);
				}
			}
			cr.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		closeDataBase();
		return mainArr;
	}

	/**
	 * Returns the List-template rows of one parent and menu as a flat array ordered by recordId
	 * then rank, the rows the grouped readers exclude. Returns an empty array when nothing
	 * matches, and null only if opening or querying throws first.
	 */
	public JSONArray getClubCommonDetail(int parentMenuDtlsId, int menuid) {
		JSONArray mainArr = null;
		JSONObject obj = null;
		try {
			openDatabase();
			String sql = "select * from " + Databasehelper.TABLE_MENUDETAILS
					+ " where " + Databasehelper.MENUDETAILS_PARENTMENUDTLSID + "=" + parentMenuDtlsId
					+ " and " + Databasehelper.MENUDETAILS_MENUID + "=" + menuid + " and "
					+ Databasehelper.MENUDETAILS_TEMPLATETYPE + "='List' order by " + Databasehelper.MENUDETAILS_RECORDID
					+ ", " + Databasehelper.MENUDETAILS_RANK;

			Cursor cr = myDataBase.rawQuery(sql, null);
			int n = cr.getCount();
			mainArr = new JSONArray();
			Log.i("TAG", "Club Common SQL Query:"+sql);
			if (cr != null && n > 0) {

				for (int i = 0; i < n; i++) {

					cr.moveToPosition(i);
					obj = new JSONObject();

					// Each row becomes one object keyed by column name; RecordRank is added only
					// when the file has that column.
					obj.put(Databasehelper.MENUDETAILS_TEMPLATETYPE, cr.getString(cr
							.getColumnIndex(Databasehelper.MENUDETAILS_TEMPLATETYPE)));
					obj.put(Databasehelper.MENUDETAILS_RANK,
							cr.getInt(cr.getColumnIndex(Databasehelper.MENUDETAILS_RANK)));
					obj.put(Databasehelper.MENUDETAILS_FONTFORMATLABEL, cr.getString(
							cr.getColumnIndex(Databasehelper.MENUDETAILS_FONTFORMATLABEL)));
					obj.put(Databasehelper.MENUDETAILS_LABELPOSITION, cr.getInt(cr
							.getColumnIndex(Databasehelper.MENUDETAILS_LABELPOSITION)));
					obj.put(
							Databasehelper.MENUDETAILS_FONTFORMAT,
							cr.getString(cr
									.getColumnIndex(Databasehelper.MENUDETAILS_FONTFORMAT)));
					obj.put(
							Databasehelper.MENUDETAILS_FIELDTYPE,
							cr.getString(cr
									.getColumnIndex(Databasehelper.MENUDETAILS_FIELDTYPE)));
					obj.put(
							Databasehelper.MENUDETAILS_MENUID,
							cr.getInt(cr.getColumnIndex(Databasehelper.MENUDETAILS_MENUID)));
					obj.put(Databasehelper.MENUDETAILS_TITLE,
							cr.getString(cr.getColumnIndex(Databasehelper.MENUDETAILS_TITLE)));
					obj.put(Databasehelper.MENUDETAILS_VALUE,
							cr.getString(cr.getColumnIndex(Databasehelper.MENUDETAILS_VALUE)));
					obj.put(Databasehelper.MENUDETAILS_PARENTMENUDTLSID, cr.getInt(cr
							.getColumnIndex(Databasehelper.MENUDETAILS_PARENTMENUDTLSID)));
					obj.put(Databasehelper.MENUDETAILS_ID,
							cr.getInt(cr.getColumnIndex(Databasehelper.MENUDETAILS_ID)));
					obj.put(Databasehelper.MENUDETAILS_TITLEID,
							cr.getInt(cr.getColumnIndex(Databasehelper.MENUDETAILS_TITLEID)));
					if(cr.getColumnIndex(Databasehelper.MENUDETAILS_RECORDRANK) >= 0){
					obj.put(Databasehelper.MENUDETAILS_RECORDRANK,
							cr.getInt(cr.getColumnIndex(Databasehelper.MENUDETAILS_RECORDRANK)));
					}

					mainArr.put(obj);
				}
			}
			cr.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		closeDataBase();
		return mainArr;
	}

	/**
	 * Returns all rows of one menu, List rows included, as one JSONArray per record, skipping
	 * records whose dd/MM/yyyy date under TitleID 69 or 1 in the same menu is before today. The
	 * final else builds the same query as the VALUE branch, so an unknown sorting value sorts by
	 * recordId then rank. Objects built here also carry recordId.
	 */
	public ArrayList<JSONArray> getListWithShortDtls(int parentMenuDtlsId,
			int menuid, int subsectionsorting) {
		ArrayList<JSONArray> mainArr = null;
		JSONObject obj = null;

		try {
			openDatabase();
			String sql;
			if (subsectionsorting == Constants.SUBSECTIONSORTING_VALUE) {
				Log.i("TAG", "inside if");
				sql = "select * from " + Databasehelper.TABLE_MENUDETAILS + " where "
						+ Databasehelper.MENUDETAILS_MENUID + "=" + menuid + " "
						+ " and " 
						+ Databasehelper.MENUDETAILS_RECORDID + " not in (select recordId from "
						+ Databasehelper.TABLE_MENUDETAILS
						+ " where(TitleID='69' or TitleID='1') and  " + Databasehelper.MENUDETAILS_MENUID + "=" + menuid + " " 
						+ " and DATE(substr(value,7,4)||'-'||" +
								"substr(value,4,2)||'-'||substr(value,1,2))  <date())"
						+ " order by " + Databasehelper.MENUDETAILS_RECORDID + ", "
						+ Databasehelper.MENUDETAILS_RANK;
				
			}
			else if (subsectionsorting == Constants.SUBSECTIONSORTING_RECORDRANK) {
				Log.i("TAG", "inside else if");
				// Orders by RecordRank then rank without recordId, so a record stays in one array
				// only when its RecordRank is not shared: rows of records 5 and 6 at ranks 1 and 2
				// with equal RecordRank can come out 5, 6, 5, 6 and form four one-row arrays.
				sql = "select * from " + Databasehelper.TABLE_MENUDETAILS + " where "
						+ Databasehelper.MENUDETAILS_MENUID + "=" + menuid + " "
						+ " and " 
						+ Databasehelper.MENUDETAILS_RECORDID + " not in (select recordId from "
						+ Databasehelper.TABLE_MENUDETAILS
						+ " where(TitleID='69' or TitleID='1') and  " + Databasehelper.MENUDETAILS_MENUID + "=" + menuid + " " 
						+ " and DATE(substr(value,7,4)||'-'||" +
								"substr(value,4,2)||'-'||substr(value,1,2))  <date())"
						+ " order by " + Databasehelper.MENUDETAILS_RECORDRANK + ", "
						+ Databasehelper.MENUDETAILS_RANK;
				
			}
			else {
				Log.i("TAG", "inside else");
				sql = "select * from " + Databasehelper.TABLE_MENUDETAILS + " where "
						+ Databasehelper.MENUDETAILS_MENUID + "=" + menuid + " "
						+ " and " + Databasehelper.MENUDETAILS_RECORDID + 
						" not in (select recordId from "
						+ Databasehelper.TABLE_MENUDETAILS
						+ " where(TitleID='69' or TitleID='1') and  " + 
						Databasehelper.MENUDETAILS_MENUID + "=" + menuid + " " 
						+ " and DATE(substr(value,7,4)||'-'||" +
								"substr(value,4,2)||'-'||substr(value,1,2))  <date())"
						+ " order by " + Databasehelper.MENUDETAILS_RECORDID + ", "
						+ Databasehelper.MENUDETAILS_RANK;
			}

			Log.i("TAG", "SQL Query:"+sql);
			

			Cursor cr = myDataBase.rawQuery(sql, null);
			int n = cr.getCount();

			mainArr = new ArrayList<JSONArray>();
			obj = new JSONObject();
			int id;
			int previd = 0;
			JSONArray mainArr1 = new JSONArray();
			// The list is empty when the query finds nothing, and null only if opening or querying
			// throws before it is created.
			if (cr != null && n > 0) {

				// Rows of the same record go into one array
				for (int i = 0; i < n; i++) {
					cr.moveToPosition(i);
					id = (cr.getInt(cr.getColumnIndex(Databasehelper.MENUDETAILS_RECORDID)));

					if (previd == id) {
						obj = new JSONObject();
						obj.put(Databasehelper.MENUDETAILS_TEMPLATETYPE, cr.getString(cr
								.getColumnIndex(Databasehelper.MENUDETAILS_TEMPLATETYPE)));
						obj.put(Databasehelper.MENUDETAILS_RANK,
								cr.getInt(cr.getColumnIndex(Databasehelper.MENUDETAILS_RANK)));
						obj.put(Databasehelper.MENUDETAILS_FONTFORMATLABEL, cr
								.getString(cr
										.getColumnIndex(Databasehelper.MENUDETAILS_FONTFORMATLABEL)
										));
						obj.put(Databasehelper.MENUDETAILS_LABELPOSITION, cr.getInt(cr
								.getColumnIndex(Databasehelper.MENUDETAILS_LABELPOSITION)));
						obj.put(
								Databasehelper.MENUDETAILS_FONTFORMAT,
								cr.getString(cr
										.getColumnIndex(Databasehelper.MENUDETAILS_FONTFORMAT)));
						obj.put(
								Databasehelper.MENUDETAILS_FIELDTYPE,
								cr.getString(cr
										.getColumnIndex(Databasehelper.MENUDETAILS_FIELDTYPE)));
						obj.put(
								Databasehelper.MENUDETAILS_MENUID,
								cr.getInt(cr.getColumnIndex(Databasehelper.MENUDETAILS_MENUID)));
						obj.put(
								Databasehelper.MENUDETAILS_TITLE,
								cr.getString(cr.getColumnIndex(Databasehelper.MENUDETAILS_TITLE)));
						obj.put(
								Databasehelper.MENUDETAILS_VALUE,
								cr.getString(cr.getColumnIndex(Databasehelper.MENUDETAILS_VALUE)));
						obj.put(
								Databasehelper.MENUDETAILS_PARENTMENUDTLSID,
								cr.getInt(cr
										.getColumnIndex(Databasehelper.MENUDETAILS_PARENTMENUDTLSID)));
						obj.put(Databasehelper.MENUDETAILS_ID,
								cr.getInt(cr.getColumnIndex(Databasehelper.MENUDETAILS_ID)));
						// recordId is included in these objects, unlike in the parent-filtered
						// grouped readers.
						obj.put(
								Databasehelper.MENUDETAILS_RECORDID,
								cr.getInt(cr.getColumnIndex(Databasehelper.MENUDETAILS_RECORDID)));
						obj.put(Databasehelper.MENUDETAILS_TITLEID,
								cr.getInt(cr.getColumnIndex(Databasehelper.MENUDETAILS_TITLEID)));
						if(cr.getColumnIndex(Databasehelper.MENUDETAILS_RECORDRANK) >= 0){
						obj.put(Databasehelper.MENUDETAILS_RECORDRANK,
								cr.getInt(cr.getColumnIndex(Databasehelper.MENUDETAILS_RECORDRANK)));
						}
						mainArr1.put(obj);
					} else {
						// On a change of recordId the finished group is stored and a new one
						// begun.
						if (mainArr1 != null && mainArr1.length() > 0) {
							mainArr.add(mainArr1);
							mainArr1 = new JSONArray();
						} else {
							mainArr1 = new JSONArray();
						}
						obj = new JSONObject();

						obj.put(Databasehelper.MENUDETAILS_TEMPLATETYPE, cr.getString(cr
								.getColumnIndex(Databasehelper.MENUDETAILS_TEMPLATETYPE)));
						obj.put(Databasehelper.MENUDETAILS_RANK,
								cr.getInt(cr.getColumnIndex(Databasehelper.MENUDETAILS_RANK)));
						obj.put(Databasehelper.MENUDETAILS_FONTFORMATLABEL, cr.getString(
								cr.getColumnIndex(Databasehelper.MENUDETAILS_FONTFORMATLABEL)));
						obj.put(Databasehelper.MENUDETAILS_LABELPOSITION, cr.getInt(cr
								.getColumnIndex(Databasehelper.MENUDETAILS_LABELPOSITION)));
						obj.put(
								Databasehelper.MENUDETAILS_FONTFORMAT,
								cr.getString(cr
										.getColumnIndex(Databasehelper.MENUDETAILS_FONTFORMAT)));
						obj.put(
								Databasehelper.MENUDETAILS_FIELDTYPE,
								cr.getString(cr
										.getColumnIndex(Databasehelper.MENUDETAILS_FIELDTYPE)));
						obj.put(
								Databasehelper.MENUDETAILS_MENUID,
								cr.getInt(cr.getColumnIndex(Databasehelper.MENUDETAILS_MENUID)));
						obj.put(
								Databasehelper.MENUDETAILS_TITLE,
								cr.getString(cr.getColumnIndex(Databasehelper.MENUDETAILS_TITLE)));
						obj.put(
								Databasehelper.MENUDETAILS_VALUE,
								cr.getString(cr.getColumnIndex(Databasehelper.MENUDETAILS_VALUE)));
						obj.put(
								Databasehelper.MENUDETAILS_PARENTMENUDTLSID,
								cr.getInt(cr
										.getColumnIndex(Databasehelper.MENUDETAILS_PARENTMENUDTLSID)));
						obj.put(Databasehelper.MENUDETAILS_ID,
								cr.getInt(cr.getColumnIndex(Databasehelper.MENUDETAILS_ID)));
						obj.put(
								Databasehelper.MENUDETAILS_RECORDID,
								cr.getInt(cr.getColumnIndex(Databasehelper.MENUDETAILS_RECORDID)));
						obj.put(Databasehelper.MENUDETAILS_TITLEID,
								cr.getInt(cr.getColumnIndex(Databasehelper.MENUDETAILS_TITLEID)));
						if(cr.getColumnIndex(Databasehelper.MENUDETAILS_RECORDRANK) >= 0){
						obj.put(Databasehelper.MENUDETAILS_RECORDRANK,
								cr.getInt(cr.getColumnIndex(Databasehelper.MENUDETAILS_RECORDRANK)));
						}
						mainArr1.put(obj);
					}

					previd = id;

				}
				// The last group is stored here because no further id change follows it.
				if (mainArr1 != null && mainArr1.length() > 0) {
					mainArr.add(mainArr1);
				}
			}
			cr.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		closeDataBase();
		return mainArr;
	}
	/**
	 * Runs the same three queries and the same recordId grouping as getListWithShortDtls; the
	 * difference is fontFormat, which is rewritten with a larger size for rows whose TitleID
	 * equals FILED_HEADING_15 or FILED_HEADING_48.
	 */
	public ArrayList<JSONArray> getListWithShortDtlsWithIncHeaderSize(int parentMenuDtlsId,
			int menuid, int subsectionsorting) {
		ArrayList<JSONArray> mainArr = null;
		JSONObject obj = null;

		try {
			openDatabase();
			String sql;
			if (subsectionsorting == Constants.SUBSECTIONSORTING_VALUE) {
				sql = "select * from " + Databasehelper.TABLE_MENUDETAILS + " where "
						+ Databasehelper.MENUDETAILS_MENUID + "=" + menuid + " "
						+ " and " 
						+ Databasehelper.MENUDETAILS_RECORDID + " not in (select recordId from "
						+ Databasehelper.TABLE_MENUDETAILS
						+ " where(TitleID='69' or TitleID='1') and  " + Databasehelper.MENUDETAILS_MENUID + "=" + menuid + " " 
						+ " and DATE(substr(value,7,4)||'-'||" +
								"substr(value,4,2)||'-'||substr(value,1,2))  <date())"
						+ " order by " + Databasehelper.MENUDETAILS_RECORDID + ", "
						+ Databasehelper.MENUDETAILS_RANK;
						
			}
			else if (subsectionsorting == Constants.SUBSECTIONSORTING_RECORDRANK) {
				sql = "select * from " + Databasehelper.TABLE_MENUDETAILS + " where "
						+ Databasehelper.MENUDETAILS_MENUID + "=" + menuid + " "
						+ " and " 
						+ Databasehelper.MENUDETAILS_RECORDID + " not in (select recordId from "
						+ Databasehelper.TABLE_MENUDETAILS
						+ " where(TitleID='69' or TitleID='1') and " + Databasehelper.MENUDETAILS_MENUID + "=" + menuid + " " 
						+ " and DATE(substr(value,7,4)||'-'||" +
								"substr(value,4,2)||'-'||substr(value,1,2))  <date())"
						+ " order by " + Databasehelper.MENUDETAILS_RECORDRANK + ", "
						+ Databasehelper.MENUDETAILS_RANK;
			}
			else {
				sql = "select * from " + Databasehelper.TABLE_MENUDETAILS + " where "
						+ Databasehelper.MENUDETAILS_MENUID + "=" + menuid + " "
						+ " and " 
						+ Databasehelper.MENUDETAILS_RECORDID + " not in (select recordId from "
						+ Databasehelper.TABLE_MENUDETAILS
						+ " where(TitleID='69' or TitleID='1') and  " + Databasehelper.MENUDETAILS_MENUID + "=" + menuid + " " 
						+ " and DATE(substr(value,7,4)||'-'||" +
								"substr(value,4,2)||'-'||substr(value,1,2))  <date())"
						+ " order by " + Databasehelper.MENUDETAILS_RECORDID + ", "
						+ Databasehelper.MENUDETAILS_RANK;
			}

			Log.i("TAG", "Main SQL:"+sql);

			Cursor cr = myDataBase.rawQuery(sql, null);
			int n = cr.getCount();

			mainArr = new ArrayList<JSONArray>();
			obj = new JSONObject();
			int id;
			int previd = 0;
			JSONArray mainArr1 = new JSONArray();
			if (cr != null && n > 0) {

				for (int i = 0; i < n; i++) {
					cr.moveToPosition(i);
					id = (cr.getInt(cr.getColumnIndex(Databasehelper.MENUDETAILS_RECORDID)));

					if (previd == id) {
						obj = new JSONObject();
						obj.put(Databasehelper.MENUDETAILS_TEMPLATETYPE, cr.getString(cr
								.getColumnIndex(Databasehelper.MENUDETAILS_TEMPLATETYPE)));
						obj.put(Databasehelper.MENUDETAILS_RANK,
								cr.getInt(cr.getColumnIndex(Databasehelper.MENUDETAILS_RANK)));
						obj.put(Databasehelper.MENUDETAILS_FONTFORMATLABEL, cr
								.getString(cr
										.getColumnIndex(Databasehelper.MENUDETAILS_FONTFORMATLABEL)
										));
						obj.put(Databasehelper.MENUDETAILS_LABELPOSITION, cr.getInt(cr
								.getColumnIndex(Databasehelper.MENUDETAILS_LABELPOSITION)));

						// Font size is increased by 6 for title IDs 15 and 48
						if (cr.getInt(cr.getColumnIndex(Databasehelper.MENUDETAILS_TITLEID)) != Constants.FILED_HEADING_15
								&& cr.getInt(cr
										.getColumnIndex(Databasehelper.MENUDETAILS_TITLEID)) != Constants.FILED_HEADING_48) {
							obj.put(
									Databasehelper.MENUDETAILS_FONTFORMAT,
									cr.getString(cr
											.getColumnIndex(Databasehelper.MENUDETAILS_FONTFORMAT)));
						}
						else if ((cr.getString(cr.getColumnIndex(Databasehelper.MENUDETAILS_FONTFORMAT))) != null
								&& (cr.getString(cr
										.getColumnIndex(Databasehelper.MENUDETAILS_FONTFORMAT))
										.length() > 0)) {

							// fontFormat is split on commas and rebuilt from its first three parts
							// with the first raised by 6: 12,1,0 becomes 18,1,0, and 12,1,0,3 also
							// becomes 18,1,0. Fewer than three parts or a non-numeric size throws,
							// ending the loop through the catch with the groups stored so far.
							String[] fontStyle = cr.getString(
									cr.getColumnIndex(Databasehelper.MENUDETAILS_FONTFORMAT))
									.split(",");
							int fontSize;
								fontSize = Integer.parseInt(fontStyle[0]) + 6;
							obj.put(Databasehelper.MENUDETAILS_FONTFORMAT, fontSize
									+ "," + fontStyle[1] + "," + fontStyle[2]);
						} 
						else {
							// A null or empty fontFormat on a heading row is copied unchanged,
							// since there is no size to raise.
							obj.put(
									Databasehelper.MENUDETAILS_FONTFORMAT,
									cr.getString(cr
											.getColumnIndex(Databasehelper.MENUDETAILS_FONTFORMAT)));
						}

						obj.put(
								Databasehelper.MENUDETAILS_FIELDTYPE,
								cr.getString(cr
										.getColumnIndex(Databasehelper.MENUDETAILS_FIELDTYPE)));
						obj.put(
								Databasehelper.MENUDETAILS_MENUID,
								cr.getInt(cr.getColumnIndex(Databasehelper.MENUDETAILS_MENUID)));
						obj.put(
								Databasehelper.MENUDETAILS_TITLE,
								cr.getString(cr.getColumnIndex(Databasehelper.MENUDETAILS_TITLE)));
						obj.put(
								Databasehelper.MENUDETAILS_VALUE,
								cr.getString(cr.getColumnIndex(Databasehelper.MENUDETAILS_VALUE)));
						obj.put(
								Databasehelper.MENUDETAILS_PARENTMENUDTLSID,
								cr.getInt(cr
										.getColumnIndex(Databasehelper.MENUDETAILS_PARENTMENUDTLSID)));
						obj.put(Databasehelper.MENUDETAILS_ID,
								cr.getInt(cr.getColumnIndex(Databasehelper.MENUDETAILS_ID)));
						obj.put(
								Databasehelper.MENUDETAILS_RECORDID,
								cr.getInt(cr.getColumnIndex(Databasehelper.MENUDETAILS_RECORDID)));
						obj.put(Databasehelper.MENUDETAILS_TITLEID,
								cr.getInt(cr.getColumnIndex(Databasehelper.MENUDETAILS_TITLEID)));
						if(cr.getColumnIndex(Databasehelper.MENUDETAILS_RECORDRANK) >= 0){
						obj.put(Databasehelper.MENUDETAILS_RECORDRANK,
								cr.getInt(cr.getColumnIndex(Databasehelper.MENUDETAILS_RECORDRANK)));
						}
						mainArr1.put(obj);
					} else {
						if (mainArr1 != null && mainArr1.length() > 0) {
							mainArr.add(mainArr1);
							mainArr1 = new JSONArray();
						} else {
							mainArr1 = new JSONArray();
						}
						obj = new JSONObject();

						obj.put(Databasehelper.MENUDETAILS_TEMPLATETYPE, cr.getString(cr
								.getColumnIndex(Databasehelper.MENUDETAILS_TEMPLATETYPE)));
						obj.put(Databasehelper.MENUDETAILS_RANK,
								cr.getInt(cr.getColumnIndex(Databasehelper.MENUDETAILS_RANK)));
						obj.put(Databasehelper.MENUDETAILS_FONTFORMATLABEL, cr.getString(
								cr.getColumnIndex(Databasehelper.MENUDETAILS_FONTFORMATLABEL)));
						obj.put(Databasehelper.MENUDETAILS_LABELPOSITION, cr.getInt(cr
								.getColumnIndex(Databasehelper.MENUDETAILS_LABELPOSITION)));
						// Font size is increased by 6 for title IDs 15 and 48
						if (cr.getInt(cr.getColumnIndex((Databasehelper.MENUDETAILS_TITLEID))) != Constants.FILED_HEADING_15
								&& cr.getInt(cr
										.getColumnIndex((Databasehelper.MENUDETAILS_TITLEID))) != Constants.FILED_HEADING_48) {
							obj.put(
									Databasehelper.MENUDETAILS_FONTFORMAT,
									cr.getString(cr
											.getColumnIndex(Databasehelper.MENUDETAILS_FONTFORMAT)));
						}
						else if ((cr.getString(cr
										.getColumnIndex(Databasehelper.MENUDETAILS_FONTFORMAT))) != null
								&& (cr.getString(cr
									.getColumnIndex(Databasehelper.MENUDETAILS_FONTFORMAT))
									.length() > 0)) {

							// Same rewrite as for continuing rows: the first part gains 6 and only
							// the first three parts are kept.
							String[] fontStyle = cr.getString(
									cr.getColumnIndex(Databasehelper.MENUDETAILS_FONTFORMAT))
									.split(",");
							int fontSize = Integer.parseInt(fontStyle[0]) + 6;
							obj.put(Databasehelper.MENUDETAILS_FONTFORMAT, fontSize
									+ "," + fontStyle[1] + "," + fontStyle[2]);
						} 
						else {
							obj.put(
									Databasehelper.MENUDETAILS_FONTFORMAT,
									cr.getString(cr
											.getColumnIndex(Databasehelper.MENUDETAILS_FONTFORMAT)));
						}
						obj.put(
								Databasehelper.MENUDETAILS_FIELDTYPE,
								cr.getString(cr
										.getColumnIndex(Databasehelper.MENUDETAILS_FIELDTYPE)));
						obj.put(
								Databasehelper.MENUDETAILS_MENUID,
								cr.getInt(cr.getColumnIndex(Databasehelper.MENUDETAILS_MENUID)));
						obj.put(
								Databasehelper.MENUDETAILS_TITLE,
								cr.getString(cr.getColumnIndex(Databasehelper.MENUDETAILS_TITLE)));
						obj.put(
								Databasehelper.MENUDETAILS_VALUE,
								cr.getString(cr.getColumnIndex(Databasehelper.MENUDETAILS_VALUE)));
						obj.put(
								Databasehelper.MENUDETAILS_PARENTMENUDTLSID,
								cr.getInt(cr
										.getColumnIndex(Databasehelper.MENUDETAILS_PARENTMENUDTLSID)));
						obj.put(Databasehelper.MENUDETAILS_ID,
								cr.getInt(cr.getColumnIndex(Databasehelper.MENUDETAILS_ID)));
						obj.put(
								Databasehelper.MENUDETAILS_RECORDID,
								cr.getInt(cr.getColumnIndex(Databasehelper.MENUDETAILS_RECORDID)));
						obj.put(Databasehelper.MENUDETAILS_TITLEID,
								cr.getInt(cr.getColumnIndex(Databasehelper.MENUDETAILS_TITLEID)));
						if(cr.getColumnIndex(Databasehelper.MENUDETAILS_RECORDRANK) >= 0){
						obj.put(Databasehelper.MENUDETAILS_RECORDRANK,
								cr.getInt(cr.getColumnIndex(Databasehelper.MENUDETAILS_RECORDRANK)));
						}
						mainArr1.put(obj);
					}

					previd = id;

				}
				if (mainArr1 != null && mainArr1.length() > 0) {
					mainArr.add(mainArr1);
				}
			}
			cr.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		closeDataBase();
		return mainArr;
	}
	/**
	 * Returns one object per record of a parent and menu, each with the record's child rows
	 * attached. The first query uses GROUP BY recordId, so each object's columns come from one row
	 * of its record, which SQLite does not pin down. It always returns an array, empty when
	 * nothing matches and possibly partial after an error, and the finally block closes the
	 * connection in every case.
	 */
	public JSONArray getListToggleDetail(int parentMenuDtlsId,
			int menuid, int subsectionsorting) {
		JSONArray mainArr = new JSONArray();
		Cursor cursor = null;

		try {
			openDatabase();
			String sqlQuery = "";
			String sqlQuery1 = "";
			
			// RecordRank is the default, so a sorting value matching neither constant still gives
			// a valid ORDER BY.
			String orderBy = Databasehelper.MENUDETAILS_RECORDRANK;
			if(subsectionsorting == Constants.SUBSECTIONSORTING_VALUE) {
				orderBy = Databasehelper.MENUDETAILS_VALUE;
			}
			else if(subsectionsorting == Constants.SUBSECTIONSORTING_RECORDRANK){
				orderBy = Databasehelper.MENUDETAILS_RECORDRANK;
			}
			
			sqlQuery = "select * from " + Databasehelper.TABLE_MENUDETAILS + " where "
					+ Databasehelper.MENUDETAILS_PARENTMENUDTLSID + "=" + parentMenuDtlsId
					+ " and " + Databasehelper.MENUDETAILS_MENUID + "=" + menuid + " group by "
					+ Databasehelper.MENUDETAILS_RECORDID + " order by "+orderBy;

			cursor = myDataBase.rawQuery(sqlQuery, null);
			int recordCount = cursor.getCount();
			Log.i("TAG", "TAG : CountValue"+String.valueOf(recordCount));
			Log.i("TAG", "sqlQuery: 1: "+sqlQuery);
			if (cursor != null && recordCount > 0) {

				for (int i = 0; i < cursor.getCount(); i++) {

					cursor.moveToPosition(i);
					JSONObject obj = new JSONObject();

					obj.put(
							Databasehelper.MENUDETAILS_TEMPLATETYPE,
							cursor.getString(cursor
									.getColumnIndex(Databasehelper.MENUDETAILS_TEMPLATETYPE)));
					obj.put(Databasehelper.MENUDETAILS_RANK,
							cursor.getInt(cursor.getColumnIndex(Databasehelper.MENUDETAILS_RANK)));
					obj.put(
							Databasehelper.MENUDETAILS_FONTFORMATLABEL,
							cursor.getString(cursor
									.getColumnIndex(Databasehelper.MENUDETAILS_FONTFORMATLABEL)));
					obj.put(Databasehelper.MENUDETAILS_LABELPOSITION, cursor.getInt(cursor
							.getColumnIndex(Databasehelper.MENUDETAILS_LABELPOSITION)));
					obj.put(
							Databasehelper.MENUDETAILS_FONTFORMAT,
							cursor.getString(cursor
									.getColumnIndex(Databasehelper.MENUDETAILS_FONTFORMAT)));
					obj.put(
							Databasehelper.MENUDETAILS_FIELDTYPE,
							cursor.getString(cursor
									.getColumnIndex(Databasehelper.MENUDETAILS_FIELDTYPE)));
					obj.put(
							Databasehelper.MENUDETAILS_MENUID,
							cursor.getInt(cursor.getColumnIndex(Databasehelper.MENUDETAILS_MENUID)));
					obj.put(
							Databasehelper.MENUDETAILS_TITLE,
							cursor.getString(cursor
									.getColumnIndex(Databasehelper.MENUDETAILS_TITLE)));
					obj.put(
							Databasehelper.MENUDETAILS_VALUE,
							cursor.getString(cursor
									.getColumnIndex(Databasehelper.MENUDETAILS_VALUE)));
					obj.put(Databasehelper.MENUDETAILS_PARENTMENUDTLSID, cursor.getInt(cursor
							.getColumnIndex(Databasehelper.MENUDETAILS_PARENTMENUDTLSID)));
					obj.put(Databasehelper.MENUDETAILS_ID,
							cursor.getInt(cursor.getColumnIndex(Databasehelper.MENUDETAILS_ID)));
					obj.put(
							Databasehelper.MENUDETAILS_TITLEID,
							cursor.getInt(cursor
									.getColumnIndex(Databasehelper.MENUDETAILS_TITLEID)));
					if(cursor.getColumnIndex(Databasehelper.MENUDETAILS_RECORDRANK) >= 0){
					obj.put(
							Databasehelper.MENUDETAILS_RECORDRANK,
							cursor.getInt(cursor
									.getColumnIndex(Databasehelper.MENUDETAILS_RECORDRANK)));
					}
					// Child rows of this entry become its "expandDetail"
					int id =cursor.getInt(cursor.getColumnIndex(Databasehelper.MENUDETAILS_ID));
					// Children are rows whose parentMenuDtlsId equals the id of the grouped row,
					// in the same menu, ordered by recordId then rank; the row chosen by GROUP BY
					// therefore decides which children are found.
					sqlQuery1 = "select * from "
							+ Databasehelper.TABLE_MENUDETAILS
							+ " where "
							+ Databasehelper.MENUDETAILS_PARENTMENUDTLSID
							+ "="
							+ id
							+ " and "
							+ Databasehelper.MENUDETAILS_MENUID + "=" + menuid + " order by "+
							Databasehelper.MENUDETAILS_RECORDID +","+Databasehelper.MENUDETAILS_RANK;

					Log.i("TAG", "sqlQuery: 2"+sqlQuery1);
					// A fresh cursor per grouped row, closed once its entry has been added.
					Cursor cr = myDataBase.rawQuery(sqlQuery1, null);
					if (cr != null && cr.getCount() > 0) {
						JSONArray jArray = new JSONArray();
						for (int j = 0; j < cr.getCount(); j++) {
							cr.moveToPosition(j);

							JSONObject json = new JSONObject();
							json.put(Databasehelper.MENUDETAILS_TEMPLATETYPE, cr.getString(cr
									.getColumnIndex(Databasehelper.MENUDETAILS_TEMPLATETYPE)));
							json.put(Databasehelper.MENUDETAILS_RANK,
									cr.getInt(cr.getColumnIndex(Databasehelper.MENUDETAILS_RANK)));
							json.put(Databasehelper.MENUDETAILS_FONTFORMATLABEL, cr.getString(
									cr.getColumnIndex(Databasehelper.MENUDETAILS_FONTFORMATLABEL)));
							json.put(Databasehelper.MENUDETAILS_LABELPOSITION, cr.getInt(cr
									.getColumnIndex(Databasehelper.MENUDETAILS_LABELPOSITION)));
							json.put(
									Databasehelper.MENUDETAILS_FONTFORMAT,
									cr.getString(cr
											.getColumnIndex(Databasehelper.MENUDETAILS_FONTFORMAT)));
							json.put(
									Databasehelper.MENUDETAILS_FIELDTYPE,
									cr.getString(cr
											.getColumnIndex(Databasehelper.MENUDETAILS_FIELDTYPE)));
							json.put(
									Databasehelper.MENUDETAILS_MENUID,
									cr.getInt(cr.getColumnIndex(Databasehelper.MENUDETAILS_MENUID)));
							json.put(
									Databasehelper.MENUDETAILS_TITLE,
									cr.getString(cr.getColumnIndex(Databasehelper.MENUDETAILS_TITLE)));
							json.put(
									Databasehelper.MENUDETAILS_VALUE,
									cr.getString(cr.getColumnIndex(Databasehelper.MENUDETAILS_VALUE)));
							json.put(
									Databasehelper.MENUDETAILS_PARENTMENUDTLSID,
									cr.getInt(cr
											.getColumnIndex(Databasehelper.MENUDETAILS_PARENTMENUDTLSID)));
							json.put(Databasehelper.MENUDETAILS_ID,
									cr.getInt(cr.getColumnIndex(Databasehelper.MENUDETAILS_ID)));
							json.put(Databasehelper.MENUDETAILS_TITLEID, cr.getInt(cr
									.getColumnIndex(Databasehelper.MENUDETAILS_TITLEID)));
							if(cr.getColumnIndex(Databasehelper.MENUDETAILS_RECORDRANK) >= 0){
							json.put(Databasehelper.MENUDETAILS_RECORDRANK,
									cr.getInt(cr.getColumnIndex(Databasehelper.MENUDETAILS_RECORDRANK)));
							}

							jArray.put(json);
						}
						// Stored as the JSON text of the array, not as a nested array, so a reader
						// has to parse the string again; an entry without children has no
						// expandDetail key at all.
						obj.put("expandDetail", jArray.toString());
						Log.d("TAG", "TAG :Json"+obj.toString());
					}
					// Every grouped row is added, with or without children.
					mainArr.put(obj);
					
					cr.close();
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("TAG-----------","TAG: e"+e);
		}finally {
			closeDataBase();
		}
		
		return mainArr;
	}

	/**
	 * Returns every row of one menu, with no parent, template or expiry filter, as one JSONArray
	 * per record. VALUE sorting orders by recordId then rank; RECORDRANK orders by RecordRank then
	 * rank, so a record keeps one array only when its RecordRank is not shared; any other value
	 * leaves sql empty.
	 */
	public ArrayList<JSONArray> getListWithCMS(int parentMenuDtlsId,
			int menuid, int subsectionsorting) {
		ArrayList<JSONArray> mainArr = null;
		JSONObject obj = null;

		try {
			openDatabase();
			String sql = "";

			if (subsectionsorting == Constants.SUBSECTIONSORTING_VALUE) {
				sql = "select * from " + Databasehelper.TABLE_MENUDETAILS + " where "
						+ Databasehelper.MENUDETAILS_MENUID + "=" + menuid
						+ " order by " + Databasehelper.MENUDETAILS_RECORDID + ", "
						+ Databasehelper.MENUDETAILS_RANK;
			} else if (subsectionsorting == Constants.SUBSECTIONSORTING_RECORDRANK) {
				sql = "select * from " + Databasehelper.TABLE_MENUDETAILS + " where "
						+ Databasehelper.MENUDETAILS_MENUID + "=" + menuid
						+ " order by " + Databasehelper.MENUDETAILS_RECORDRANK + ", "
						+ Databasehelper.MENUDETAILS_RANK;
			}

			Cursor cr = myDataBase.rawQuery(sql, null);
			int n = cr.getCount();

			mainArr = new ArrayList<JSONArray>();
			obj = new JSONObject();
			int id;
			int previd = 0;
			JSONArray mainArr1 = new JSONArray();
			// The list is empty when the query finds nothing, and null only if opening or querying
			// throws first.
			if (cr != null && n > 0) {

				for (int i = 0; i < n; i++) {
					cr.moveToPosition(i);
					id = (cr.getInt(cr.getColumnIndex(Databasehelper.MENUDETAILS_RECORDID)));

					if (previd == id) {
						obj = new JSONObject();
						obj.put(Databasehelper.MENUDETAILS_TEMPLATETYPE, cr.getString(cr
								.getColumnIndex(Databasehelper.MENUDETAILS_TEMPLATETYPE)));
						obj.put(Databasehelper.MENUDETAILS_RANK,
								cr.getInt(cr.getColumnIndex(Databasehelper.MENUDETAILS_RANK)));
						obj.put(Databasehelper.MENUDETAILS_FONTFORMATLABEL, cr.getString(
								cr.getColumnIndex(Databasehelper.MENUDETAILS_FONTFORMATLABEL)));
						obj.put(Databasehelper.MENUDETAILS_LABELPOSITION, cr.getInt(cr
								.getColumnIndex(Databasehelper.MENUDETAILS_LABELPOSITION)));
						obj.put(
								Databasehelper.MENUDETAILS_FONTFORMAT,
								cr.getString(cr
										.getColumnIndex(Databasehelper.MENUDETAILS_FONTFORMAT)));
						obj.put(
								Databasehelper.MENUDETAILS_FIELDTYPE,
								cr.getString(cr
										.getColumnIndex(Databasehelper.MENUDETAILS_FIELDTYPE)));
						obj.put(
								Databasehelper.MENUDETAILS_MENUID,
								cr.getInt(cr.getColumnIndex(Databasehelper.MENUDETAILS_MENUID)));
						obj.put(
								Databasehelper.MENUDETAILS_TITLE,
								cr.getString(cr.getColumnIndex(Databasehelper.MENUDETAILS_TITLE)));
						obj.put(
								Databasehelper.MENUDETAILS_VALUE,
								cr.getString(cr.getColumnIndex(Databasehelper.MENUDETAILS_VALUE)));
						obj.put(
								Databasehelper.MENUDETAILS_PARENTMENUDTLSID,
								cr.getInt(cr
										.getColumnIndex(Databasehelper.MENUDETAILS_PARENTMENUDTLSID)));
						obj.put(Databasehelper.MENUDETAILS_ID,
								cr.getInt(cr.getColumnIndex(Databasehelper.MENUDETAILS_ID)));
						obj.put(
								Databasehelper.MENUDETAILS_RECORDID,
								cr.getInt(cr.getColumnIndex(Databasehelper.MENUDETAILS_RECORDID)));
						obj.put(Databasehelper.MENUDETAILS_TITLEID, cr.getInt(cr
								.getColumnIndex(Databasehelper.MENUDETAILS_TITLEID)));
						if(cr.getColumnIndex(Databasehelper.MENUDETAILS_RECORDRANK) >= 0){
						obj.put(Databasehelper.MENUDETAILS_RECORDRANK,
								cr.getInt(cr.getColumnIndex(Databasehelper.MENUDETAILS_RECORDRANK)));
						}
						mainArr1.put(obj);
					} else {
						if (mainArr1 != null && mainArr1.length() > 0) {
							mainArr.add(mainArr1);
							mainArr1 = new JSONArray();
						} else {
							mainArr1 = new JSONArray();
						}
						obj = new JSONObject();

						obj.put(Databasehelper.MENUDETAILS_TEMPLATETYPE, cr.getString(cr
								.getColumnIndex(Databasehelper.MENUDETAILS_TEMPLATETYPE)));
						obj.put(Databasehelper.MENUDETAILS_RANK,
								cr.getInt(cr.getColumnIndex(Databasehelper.MENUDETAILS_RANK)));
						obj.put(Databasehelper.MENUDETAILS_FONTFORMATLABEL, cr.getString(
								cr.getColumnIndex(Databasehelper.MENUDETAILS_FONTFORMATLABEL)));
						obj.put(Databasehelper.MENUDETAILS_LABELPOSITION, cr.getInt(cr
								.getColumnIndex(Databasehelper.MENUDETAILS_LABELPOSITION)));
						obj.put(
								Databasehelper.MENUDETAILS_FONTFORMAT,
								cr.getString(cr
										.getColumnIndex(Databasehelper.MENUDETAILS_FONTFORMAT)));
						obj.put(
								Databasehelper.MENUDETAILS_FIELDTYPE,
								cr.getString(cr
										.getColumnIndex(Databasehelper.MENUDETAILS_FIELDTYPE)));
						obj.put(
								Databasehelper.MENUDETAILS_MENUID,
								cr.getInt(cr.getColumnIndex(Databasehelper.MENUDETAILS_MENUID)));
						obj.put(
								Databasehelper.MENUDETAILS_TITLE,
								cr.getString(cr.getColumnIndex(Databasehelper.MENUDETAILS_TITLE)));
						obj.put(
								Databasehelper.MENUDETAILS_VALUE,
								cr.getString(cr.getColumnIndex(Databasehelper.MENUDETAILS_VALUE)));
						obj.put(
								Databasehelper.MENUDETAILS_PARENTMENUDTLSID,
								cr.getInt(cr
										.getColumnIndex(Databasehelper.MENUDETAILS_PARENTMENUDTLSID)));
						obj.put(Databasehelper.MENUDETAILS_ID,
								cr.getInt(cr.getColumnIndex(Databasehelper.MENUDETAILS_ID)));
						obj.put(
								Databasehelper.MENUDETAILS_RECORDID,
								cr.getInt(cr.getColumnIndex(Databasehelper.MENUDETAILS_RECORDID)));
						obj.put(Databasehelper.MENUDETAILS_TITLEID, cr.getInt(cr
								.getColumnIndex(Databasehelper.MENUDETAILS_TITLEID)));
						if(cr.getColumnIndex(Databasehelper.MENUDETAILS_RECORDRANK) >= 0){
						obj.put(Databasehelper.MENUDETAILS_RECORDRANK,
								cr.getInt(cr.getColumnIndex(Databasehelper.MENUDETAILS_RECORDRANK)));
						}
						mainArr1.put(obj);
					}

					previd = id;

				}
				if (mainArr1 != null && mainArr1.length() > 0) {
					mainArr.add(mainArr1);
				}
			}
			cr.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		closeDataBase();
		return mainArr;
	}

	/**
	 * Deletes every Homepage row, the null where clause matching all rows; a failure is only
	 * printed.
	 */
	public void deleteHomepage() {
		try {
			openDatabase();
			myDataBase.delete(Databasehelper.TABLE_HOMEPAGE, null, null);
			closeDataBase();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes every Menu row through a null where clause; a failure is only printed.
	 */
	public void deleteMenu() {
		try {
			openDatabase();
			myDataBase.delete(Databasehelper.TABLE_MENU, null, null);
			closeDataBase();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes every MenuDetails row through a null where clause; a failure is only printed.
	 */
	public void deleteMenuDetails() {
		try {
			openDatabase();
			myDataBase.delete(Databasehelper.TABLE_MENUDETAILS, null, null);
			closeDataBase();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes each object of the array as a Homepage row from the keys BgImage and BottomText, in
	 * one transaction on the helper's writable connection rather than myDataBase. INSERT OR
	 * REPLACE swaps out an existing row only when the new values hit one of the table's uniqueness
	 * constraints; otherwise rows are added.
	 */
	public void insertHomepage(JSONArray mainArr) {
		
		try {			String sql = "INSERT OR REPLACE INTO " + Databasehelper.TABLE_HOMEPAGE + " ( "
					+ Databasehelper.HOMEPAGE_BGIMAGE + ", " + Databasehelper.HOMEPAGE_BOTTOMTEXT + " ) "
					+ "VALUES ( ?, ? )";
			SQLiteDatabase db = this.getWritableDatabase();
			// One transaction for the whole array gives one commit instead of one per row.
			db.beginTransactionNonExclusive();
			SQLiteStatement stmt = db.compileStatement(sql);
			for (int i = 0; i < mainArr.length(); i++) {
				JSONObject obj = mainArr.optJSONObject(i);

				// optString gives its default rather than null for a missing key, so bindString,
				// which rejects null, always receives a string.
				stmt.bindString(1, obj.optString("BgImage"));
				stmt.bindString(2, obj.optString("BottomText"));
				
				stmt.execute();
				// Bindings are cleared so no value from this row carries into the next one.
				stmt.clearBindings();
			}
			// Marking success before endTransaction is what commits the batch; endTransaction
			// alone would roll it back.
			db.setTransactionSuccessful();
			db.endTransaction();

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Asks SQLite to free cache memory it no longer needs after the batch.
		SQLiteDatabase.releaseMemory();
	}
	/**
	 * Writes each object as a Menu row from the keys Id, Menus, Rank, TemplateType and
	 * subsectionsorting in one transaction; every value, numbers included, is bound as text and
	 * stored according to the table's column types.
	 */
	public void insertMenu(JSONArray mainArr) {
		
		try {			String sql = "INSERT OR REPLACE INTO " + Databasehelper.TABLE_MENU
					+ " ( " + Databasehelper.MENU_ID + ", "			
					+ Databasehelper.MENU_MENUS + ", "
					+ Databasehelper.MENU_RANK + ", "
					+ Databasehelper.MENU_TEMPLATETYPE + ", " 
					+ Databasehelper.MENU_SUBSECTIONSORTING + " ) "
					+ "VALUES ( ?, ?, ?, ?, ? )"; 
			SQLiteDatabase db = this.getWritableDatabase();
			db.beginTransactionNonExclusive();
			SQLiteStatement stmt = db.compileStatement(sql);
			for (int i = 0; i < mainArr.length(); i++) {
				JSONObject obj = mainArr.optJSONObject(i);

				stmt.bindString(1, obj.optString("Id"));
				stmt.bindString(2, obj.optString("Menus"));
				stmt.bindString(3, obj.optString("Rank"));
				stmt.bindString(4, obj.optString("TemplateType"));
				stmt.bindString(5, obj.optString("subsectionsorting"));
				
				stmt.execute();
				stmt.clearBindings();
			}
			db.setTransactionSuccessful();
			db.endTransaction();

		} catch (Exception e) {
			e.printStackTrace();
		}
		SQLiteDatabase.releaseMemory();
	}

	/**
	 * Writes each object as a MenuDetails row from fourteen keys, Id through RecordRank, in one
	 * transaction; all are bound as text from optString, so a missing key never becomes NULL.
	 */
	public void insertMenuDetail(JSONArray mainArr) {
		
		try {			String sql = "INSERT OR REPLACE INTO "
					+ Databasehelper.TABLE_MENUDETAILS + " ( " + Databasehelper.MENUDETAILS_ID + ", "
					+ Databasehelper.MENUDETAILS_RECORDID + ", "
					+ Databasehelper.MENUDETAILS_TEMPLATETYPE + ", "
					+ Databasehelper.MENUDETAILS_RANK + ", "
					+ Databasehelper.MENUDETAILS_FONTFORMATLABEL + ", "
					+ Databasehelper.MENUDETAILS_LABELPOSITION + ", "
					+ Databasehelper.MENUDETAILS_FONTFORMAT + ", "
					+ Databasehelper.MENUDETAILS_FIELDTYPE + ", "
					+ Databasehelper.MENUDETAILS_MENUID + ", " + Databasehelper.MENUDETAILS_TITLE
					+ ", " + Databasehelper.MENUDETAILS_VALUE + ", "
					+ Databasehelper.MENUDETAILS_PARENTMENUDTLSID + ", " 
					+ Databasehelper.MENUDETAILS_TITLEID + ", "
					+ Databasehelper.MENUDETAILS_RECORDRANK
					+ " ) " 
					+ "VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )"; 
			SQLiteDatabase db = this.getWritableDatabase();
			db.beginTransactionNonExclusive();
			SQLiteStatement stmt = db.compileStatement(sql);
			for (int i = 0; i < mainArr.length(); i++) {
				JSONObject obj = mainArr.optJSONObject(i);

				// Parameter positions follow the column list above; adding a column means adding
				// it there, to the VALUES placeholders and here at the same position.
				stmt.bindString(1, obj.optString("Id"));
				stmt.bindString(2, obj.optString("RecordId"));
				stmt.bindString(3, obj.optString("TemplateType"));
				stmt.bindString(4, obj.optString("Rank"));
				stmt.bindString(5, obj.optString("FontFormatLabel"));
				stmt.bindString(6, obj.optString("LabelPosition"));
				stmt.bindString(7, obj.optString("FontFormat"));
				stmt.bindString(8, obj.optString("FieldType"));
				stmt.bindString(9, obj.optString("MenuId"));
				stmt.bindString(10, obj.optString("Title"));
				stmt.bindString(11, obj.optString("Value"));
				stmt.bindString(12, obj.optString("ParentMenuDtlsId"));
				stmt.bindString(13, obj.optString("TitleID"));
				stmt.bindString(14, obj.optString("RecordRank"));
				stmt.execute();
				stmt.clearBindings();
			}
			db.setTransactionSuccessful();
			db.endTransaction();

		} catch (Exception e) {
			e.printStackTrace();
		}
		SQLiteDatabase.releaseMemory();
	}

	/**
	 * Merges the array into Notification by notif_id. Lookups run on myDataBase, while updates and
	 * inserts run on the helper's writable connection inside one transaction, and myDataBase is
	 * closed at the end. createDate must be dd/MM/yyyy and is stored as milliseconds since the
	 * epoch; the user id comes from preferences.
	 */
	public void insertNotification(JSONArray mainArr) {
		openDatabase();
		try {			
			String sql = "INSERT OR REPLACE INTO "
					+ Databasehelper.TABLE_NOTIFICATION + " ( "
					+ Databasehelper.NOTIF_UID + ", "
					+ Databasehelper.NOTIF_PARENTMENUID + ", "
					+ Databasehelper.NOTIF_RECORDID + ", "
					+ Databasehelper.NOTIF_VALUE + ", "
					+ Databasehelper.NOTIF_CREATEDATE + ", "
					+ Databasehelper.NOTIF_READUNREADFLAG + ", "
					+ Databasehelper.NOTIF_MENUID  + ","
							+Databasehelper.NOTIF_USERID
					+ " ) "
					+ "VALUES ( ?, ?, ?, ?, ?, ?, ?,?)";
			SQLiteDatabase db = this.getWritableDatabase();
			db.beginTransactionNonExclusive();
			SQLiteStatement stmt = db.compileStatement(sql);
			for (int i = 0; i < mainArr.length(); i++) {
				JSONObject obj = mainArr.optJSONObject(i);
				String notifid = obj.optString("id");
				obj.getBoolean("isPrivate");
				
				String query = "select * from " + Databasehelper.TABLE_NOTIFICATION
						+ " where "
						+ Databasehelper.NOTIF_UID + "=?";
				// The id is passed as a bound argument, so its text needs no quoting.
				Cursor c = myDataBase.rawQuery(query, new String[] { notifid });
				// Existing notifications are updated, new ones inserted as unread
				if (c.getCount() > 0) {
					// These values leave out ReadUnreadFlag, so an update keeps the flag already
					// stored for that notification.
					ContentValues cv = new ContentValues();

					cv.put(Databasehelper.NOTIF_UID, obj.optString("id"));
					Log.v("Notif_Id", obj.optString("id"));
					cv.put(Databasehelper.NOTIF_PARENTMENUID,
							obj.optString("parentMenuDtlsId"));
					cv.put(Databasehelper.NOTIF_RECORDID,
							obj.optString("recordid"));
					cv.put(Databasehelper.NOTIF_VALUE, obj.optString("value"));
					// Parsed in the default time zone; getTime gives milliseconds since the epoch
					// for the start of that day there. An unparseable date throws ParseException,
					// which reaches the catch and ends the transaction without committing any row
					// of the batch.
					SimpleDateFormat dfDate  = new SimpleDateFormat("dd/MM/yyyy");
					
					cv.put(Databasehelper.NOTIF_CREATEDATE, dfDate.parse(obj.optString("createDate")).getTime());
					cv.put(Databasehelper.NOTIF_MENUID, obj.optString("menuId"));
					// The row is tied to the logged-in user id from preferences, 0 when none is
					// stored; getNOTIFList filters by this value.
					cv.put(Databasehelper.NOTIF_USERID, PrefHelper.getInt(PrefHelper.LOGIN_USERID, 0));

					Log.v("update", "Notification updated");
					db.update(Databasehelper.TABLE_NOTIFICATION, cv,
							Databasehelper.NOTIF_UID + "=?", new String[] { notifid.trim() });

				} else {

					stmt.bindString(1, obj.optString("id"));
					Log.v("Notif_IdInserts", obj.optString("id"));
					stmt.bindString(2, obj.optString("parentMenuDtlsId"));
					stmt.bindString(3, obj.optString("recordid"));
					stmt.bindString(4, obj.optString("value"));
					SimpleDateFormat dfDate  = new SimpleDateFormat("dd/MM/yyyy");
					stmt.bindString(5, String.valueOf(dfDate.parse(obj.optString("createDate")).getTime()));
					// This 1 is the flag value getUnreadNotifCount counts.
					stmt.bindString(6, "1");
					stmt.bindString(7, obj.optString("menuId"));
					// userId is bound as a number, while the other columns are bound as text.
					stmt.bindLong(8, PrefHelper.getInt(PrefHelper.LOGIN_USERID, 0));

					Log.v("insert", "Notification inserted");
					stmt.execute();
					stmt.clearBindings();
				}
				c.close();
			}

			db.setTransactionSuccessful();
			db.endTransaction();

		} catch (Exception e) {
			e.printStackTrace();
			// The batch is rolled back, and the write lock freed.
			if (getWritableDatabase().inTransaction())
				getWritableDatabase().endTransaction();
		}
		// Closes the lookup connection opened at the start; the helper's writable connection stays
		// with the helper.
		myDataBase.close();
		SQLiteDatabase.releaseMemory();
	}
	/**
	 * Returns the notifications of the logged-in user, or those with userId 0 when no user id
	 * above 0 is stored, newest createDate first, each wrapped in its own one-element JSONArray.
	 * Returns an empty list when none match and null only if opening or querying throws.
	 */
	public ArrayList<JSONArray> getNOTIFList() {
		ArrayList<JSONArray> mainArr = null;
		JSONObject obj = null;
		Cursor cr = null;
		try {
			openDatabase();
			String sql = "";

			
				if(PrefHelper.getInt(PrefHelper.LOGIN_USERID, 0) > 0)
				{
					// createDate is stored as text, so the cast makes the order numeric: in
					// descending text order 999 comes before 1000, while the cast puts 1000 first.
					sql = "select * from " + Databasehelper.TABLE_NOTIFICATION + " where  "+Databasehelper.NOTIF_USERID+" ="+PrefHelper.getInt(PrefHelper.LOGIN_USERID, 0)+" order by cast("+Databasehelper.NOTIF_CREATEDATE+ " as INTEGER) desc ";
				}	
				else
				{
					sql = "select * from " + Databasehelper.TABLE_NOTIFICATION + " where "+Databasehelper.NOTIF_USERID+" =0  order by cast("+Databasehelper.NOTIF_CREATEDATE+ " as INTEGER) desc ";
				}
				
	
			cr = myDataBase.rawQuery(sql, null);
			int n = cr.getCount();

			Log.i("TAG", "Cursor Count:"+n);
			
			mainArr = new ArrayList<JSONArray>();
			obj = new JSONObject();
			int i;
			JSONArray mainArr1 = null;
			if (cr != null && n > 0) {

				// Each notification goes into its own array
				for (i = 0; i < n; i++) {
					cr.moveToPosition(i);
					{
						// mainArr1 is null only on the first row; from then on each pass stores
						// the previous one-row array and starts a new one, so n rows give n
						// arrays, the last added after the loop.
						if (mainArr1 != null && mainArr1.length() > 0) {
							mainArr.add(mainArr1);
							mainArr1 = new JSONArray();
						} else {
							mainArr1 = new JSONArray();
						}
						obj = new JSONObject();
						// Both id and notif_id are returned; delNOTIF expects the id value.
						obj.put("id",
								cr.getInt(cr.getColumnIndex("id")));
						obj.put(Databasehelper.NOTIF_UID, cr.getInt(cr
								.getColumnIndex(Databasehelper.NOTIF_UID)));
						obj.put(Databasehelper.NOTIF_PARENTMENUID, cr.getInt(cr
								.getColumnIndex(Databasehelper.NOTIF_PARENTMENUID)));
						obj.put(Databasehelper.NOTIF_RECORDID,
								cr.getInt(cr.getColumnIndex(Databasehelper.NOTIF_RECORDID)));
						obj.put(Databasehelper.NOTIF_VALUE,
								cr.getString(cr.getColumnIndex(Databasehelper.NOTIF_VALUE)));
						// createDate comes back as the text of the stored millisecond count.
						obj.put(Databasehelper.NOTIF_CREATEDATE,
								cr.getString(cr.getColumnIndex(Databasehelper.NOTIF_CREATEDATE)));
						obj.put(Databasehelper.NOTIF_MENUID,
								cr.getInt(cr.getColumnIndex(Databasehelper.NOTIF_MENUID)));
						obj.put(Databasehelper.NOTIF_READUNREADFLAG,
								cr.getInt(cr.getColumnIndex(Databasehelper.NOTIF_READUNREADFLAG)));
						obj.put(Databasehelper.NOTIF_USERID,
								cr.getInt(cr.getColumnIndex(Databasehelper.NOTIF_USERID)));
						mainArr1.put(obj);
					}

				}
				if (mainArr1 != null && mainArr1.length() > 0) {
					mainArr.add(mainArr1);
				}
			}
			cr.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		closeDataBase();
		return mainArr;
	}

	/**
	 * Deletes the notification whose id column equals the argument and returns the number of rows
	 * removed, 0 when nothing matches or the delete fails.
	 */
	public int delNOTIF(int id) {
		int num = 0;
		try {
			openDatabase();
			num = myDataBase.delete(Databasehelper.TABLE_NOTIFICATION, Databasehelper.NOTIF_ID
					+ " = " + id, null);

		} catch (Exception e) {
			e.printStackTrace();
		}
		closeDataBase();
		return num;
	}
	/**
	 * Counts rows with ReadUnreadFlag 1 across all users, with no userId filter. COUNT yields one
	 * row even for an empty table, giving 0; a failure also returns 0.
	 */
	public int getUnreadNotifCount() {
		int c = 0;
		try {
			openDatabase();
			Cursor cursor = myDataBase.query(Databasehelper.TABLE_NOTIFICATION, new String[] { "COUNT("
					+ Databasehelper.NOTIF_ID + ")" }, Databasehelper.NOTIF_READUNREADFLAG+"=1", null,
					null, null, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				c = cursor.getInt(0);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		closeDataBase();
		return c;
	}
	/**
	 * Returns the non-List rows of one record under a parent, grouped as in the other readers, so
	 * the list holds at most one array. The record is skipped when it has a TitleID 69 date before
	 * today under that parent; TitleID 1 is not checked here.
	 */
	public ArrayList<JSONArray> getNotifListWithDtls(int parentMenuDtlsId,
			int recordid) {
		ArrayList<JSONArray> mainArr = null;
		JSONObject obj = null;
		Cursor cr = null;
		try {
			openDatabase();
			String sql = "";

			sql = "select * from " + Databasehelper.TABLE_MENUDETAILS + " where "
			+Databasehelper.MENUDETAILS_PARENTMENUDTLSID+"="+parentMenuDtlsId+
			 " and " + Databasehelper.MENUDETAILS_RECORDID + " = " + recordid
			 +" and templateType != 'List' and "
			 + Databasehelper.MENUDETAILS_RECORDID
					 +" not in (select recordId from "+ Databasehelper.TABLE_MENUDETAILS+ 
					 " where " + Databasehelper.MENUDETAILS_PARENTMENUDTLSID+"="+parentMenuDtlsId
					 +" and TitleID='69' and DATE(substr(value,7,4)||'-'||substr(value,4,2)||'-'||substr(value,1,2))  <date()) " +
					 "order by "	+Databasehelper.MENUDETAILS_RECORDID + ", " + Databasehelper.MENUDETAILS_RANK;
			
			

			cr = myDataBase.rawQuery(sql, null);
			int n = cr.getCount();
			mainArr = new ArrayList<JSONArray>();
			obj = new JSONObject();
			int id;
			int previd = 0;
			JSONArray mainArr1 = new JSONArray();
			if (cr != null && n > 0) {

				for (int i = 0; i < n; i++) {
					cr.moveToPosition(i);
					id = (cr.getInt(cr.getColumnIndex(Databasehelper.MENUDETAILS_RECORDID)));

					if (previd == id) {
						obj = new JSONObject();
						obj.put(Databasehelper.MENUDETAILS_TEMPLATETYPE, cr.getString(cr
								.getColumnIndex(Databasehelper.MENUDETAILS_TEMPLATETYPE)));
						obj.put(Databasehelper.MENUDETAILS_RANK,
								cr.getInt(cr.getColumnIndex(Databasehelper.MENUDETAILS_RANK)));
						obj.put(Databasehelper.MENUDETAILS_FONTFORMATLABEL, cr.getString(
								cr.getColumnIndex(Databasehelper.MENUDETAILS_FONTFORMATLABEL)));
						obj.put(Databasehelper.MENUDETAILS_LABELPOSITION, cr.getInt(cr
								.getColumnIndex(Databasehelper.MENUDETAILS_LABELPOSITION)));
						obj.put(
								Databasehelper.MENUDETAILS_FONTFORMAT,
								cr.getString(cr
										.getColumnIndex(Databasehelper.MENUDETAILS_FONTFORMAT)));
						obj.put(
								Databasehelper.MENUDETAILS_FIELDTYPE,
								cr.getString(cr
										.getColumnIndex(Databasehelper.MENUDETAILS_FIELDTYPE)));
						obj.put(
								Databasehelper.MENUDETAILS_MENUID,
								cr.getInt(cr.getColumnIndex(Databasehelper.MENUDETAILS_MENUID)));
						obj.put(
								Databasehelper.MENUDETAILS_TITLE,
								cr.getString(cr.getColumnIndex(Databasehelper.MENUDETAILS_TITLE)));
						obj.put(
								Databasehelper.MENUDETAILS_VALUE,
								cr.getString(cr.getColumnIndex(Databasehelper.MENUDETAILS_VALUE)));
						obj.put(
								Databasehelper.MENUDETAILS_PARENTMENUDTLSID,
								cr.getInt(cr
										.getColumnIndex(Databasehelper.MENUDETAILS_PARENTMENUDTLSID)));
						obj.put(Databasehelper.MENUDETAILS_ID,
								cr.getInt(cr.getColumnIndex(Databasehelper.MENUDETAILS_ID)));
						obj.put(
								Databasehelper.MENUDETAILS_RECORDID,
								cr.getInt(cr.getColumnIndex(Databasehelper.MENUDETAILS_RECORDID)));
						obj.put(Databasehelper.MENUDETAILS_TITLEID, cr.getInt(cr
								.getColumnIndex(Databasehelper.MENUDETAILS_TITLEID)));
						if(cr.getColumnIndex(Databasehelper.MENUDETAILS_RECORDRANK) >= 0){
						obj.put(Databasehelper.MENUDETAILS_RECORDRANK,
								cr.getInt(cr.getColumnIndex(Databasehelper.MENUDETAILS_RECORDRANK)));
						}
						mainArr1.put(obj);
					} else {
						if (mainArr1 != null && mainArr1.length() > 0) {
							mainArr.add(mainArr1);
							mainArr1 = new JSONArray();
						} else {
							mainArr1 = new JSONArray();
						}
						obj = new JSONObject();

						obj.put(Databasehelper.MENUDETAILS_TEMPLATETYPE, cr.getString(cr
								.getColumnIndex(Databasehelper.MENUDETAILS_TEMPLATETYPE)));
						obj.put(Databasehelper.MENUDETAILS_RANK,
								cr.getInt(cr.getColumnIndex(Databasehelper.MENUDETAILS_RANK)));
						obj.put(Databasehelper.MENUDETAILS_FONTFORMATLABEL, cr.getString(
								cr.getColumnIndex(Databasehelper.MENUDETAILS_FONTFORMATLABEL)));
						obj.put(Databasehelper.MENUDETAILS_LABELPOSITION, cr.getInt(cr
								.getColumnIndex(Databasehelper.MENUDETAILS_LABELPOSITION)));
						obj.put(
								Databasehelper.MENUDETAILS_FONTFORMAT,
								cr.getString(cr
										.getColumnIndex(Databasehelper.MENUDETAILS_FONTFORMAT)));
						obj.put(
								Databasehelper.MENUDETAILS_FIELDTYPE,
								cr.getString(cr
										.getColumnIndex(Databasehelper.MENUDETAILS_FIELDTYPE)));
						obj.put(
								Databasehelper.MENUDETAILS_MENUID,
								cr.getInt(cr.getColumnIndex(Databasehelper.MENUDETAILS_MENUID)));
						obj.put(
								Databasehelper.MENUDETAILS_TITLE,
								cr.getString(cr.getColumnIndex(Databasehelper.MENUDETAILS_TITLE)));
						obj.put(
								Databasehelper.MENUDETAILS_VALUE,
								cr.getString(cr.getColumnIndex(Databasehelper.MENUDETAILS_VALUE)));
						obj.put(
								Databasehelper.MENUDETAILS_PARENTMENUDTLSID,
								cr.getInt(cr
										.getColumnIndex(Databasehelper.MENUDETAILS_PARENTMENUDTLSID)));
						obj.put(Databasehelper.MENUDETAILS_ID,
								cr.getInt(cr.getColumnIndex(Databasehelper.MENUDETAILS_ID)));
						obj.put(
								Databasehelper.MENUDETAILS_RECORDID,
								cr.getInt(cr.getColumnIndex(Databasehelper.MENUDETAILS_RECORDID)));
						obj.put(Databasehelper.MENUDETAILS_TITLEID, cr.getInt(cr
								.getColumnIndex(Databasehelper.MENUDETAILS_TITLEID)));
						if(cr.getColumnIndex(Databasehelper.MENUDETAILS_RECORDRANK) >= 0){
						obj.put(Databasehelper.MENUDETAILS_RECORDRANK,
								cr.getInt(cr.getColumnIndex(Databasehelper.MENUDETAILS_RECORDRANK)));
						}
						mainArr1.put(obj);
					}

					previd = id;

				}
				if (mainArr1 != null && mainArr1.length() > 0) {
					mainArr.add(mainArr1);
				}
			}
			cr.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		closeDataBase();
		return mainArr;
	}
	
}
