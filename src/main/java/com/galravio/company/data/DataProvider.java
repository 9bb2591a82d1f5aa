package com.galravio.company.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class DataProvider extends ContentProvider {
	private String nameTable, namePackage;
	private SqlHelper helper;
	/**
	 * Shared with QueryData, which passes it to every ContentResolver call.
	 */
	public static Uri uri;
	private UriMatcher matcher;

	/**
	 * Returns the URI's own text.
	 */
	@Override
	public String getType(Uri uri) {
		return uri.toString();
	}

	@Override
	public boolean onCreate() {
		helper = new SqlHelper(getContext());
		return false;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id;
		SQLiteDatabase db;
		db = helper.getReadableDatabase();
		id = db.insert(nameTable, null, values);
		uri = ContentUris.withAppendedId(uri, id);
		getContext().getContentResolver().notifyChange(uri, null);
		return uri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int res, matchUri;
		String idd;
		matchUri = matcher.match(uri);
		SQLiteDatabase db;
		db = helper.getReadableDatabase();

		switch (matchUri) {
		case 1:
			break;
		case 2:
			// For a URI ending in /7 the path segments are [BasicSir, 7], so index 1 is "7" and
			// the filter becomes id_auto=7.
			idd = uri.getPathSegments().get(1);
			if (selection != null) {
				selection = selection + "and id_auto=" + idd;
			} else {
				selection = "id_auto=" + idd;
			}
			break;

		}
		// For code 1 or no match the caller's selection is used unchanged, and a null selection
		// deletes every row.
		res = db.delete(nameTable, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return res;

	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor c;
		int mathUri;
		SQLiteQueryBuilder qeb;
		SQLiteDatabase db;
		qeb = new SQLiteQueryBuilder();
		db = helper.getReadableDatabase();
		qeb.setTables(nameTable);
		mathUri = matcher.match(uri);
		switch (mathUri) {
		case 1:
			break;
		case 2:
			String idd = uri.getPathSegments().get(1);
			if (selection != null) {
				selection = selection + "and id_auto=" + idd;
			} else {
				selection = " id_auto=" + idd;
			}
			break;
		default:
			break;
		}
		// For code 1 or no match the caller's selection is used unchanged, and a null selection
		// returns all rows.
		c = qeb.query(db, projection, selection, selectionArgs, null, null,
				sortOrder);

		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int b, matchUri;
		String idd;
		SQLiteDatabase db;
		db = helper.getReadableDatabase();
		matchUri = matcher.match(uri);
		switch (matchUri) {
		case 1:
			break;
		case 2:
			idd = uri.getPathSegments().get(1);
			if (selection != null) {
				selection = selection + "and id_auto=" + idd;
			} else {
				selection = " id_auto=" + idd;
			}
			break;
		}
		db.delete(nameTable, "type =?", new String[] { selection });
		b = db.update(nameTable, values, selection, selectionArgs);

		getContext().getContentResolver().notifyChange(uri, null);
		return b;

	}

	/**
	 * Called from SqlHelper's constructor, so it runs when onCreate builds the helper.
	 */
	private void initData() {
		namePackage = this.getContext().getPackageName();
		nameTable = "BasicSir";
		uri = Uri.parse("content://" + namePackage + "/" + nameTable);
		matcher = new UriMatcher(UriMatcher.NO_MATCH);
		matcher.addURI(namePackage, nameTable, 1);
		matcher.addURI(namePackage, nameTable + "/#", 2);
	}

	/**
	 * Database version 1. onUpgrade drops and recreates the table, losing all stored rows.
	 */
	private class SqlHelper extends SQLiteOpenHelper {

		public SqlHelper(Context context) {
			super(context, "radish.db", null, 1);
			initData();
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// id_auto is the autoincrement key that the single-row URIs (match code 2) filter on.
			db.execSQL("create table if not exists "
					+ nameTable
					+ "(id_auto integer primary key autoincrement,type char(10), name char(20),content char(500))");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("drop table " + nameTable);
			onCreate(db);

		}

	}
}
