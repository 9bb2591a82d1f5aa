/*
 * Stores and reads type/name/content rows through the ContentResolver at DataProvider.uri, in the
 * manner of a key-value store scoped by type. type and name are always passed as bound selection
 * arguments. update replaces a key by deleting its rows and inserting a fresh one, and select2
 * returns the content of the last matching row.
 */
package com.galravio.company.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class QueryData {
	private final Context context;

	public QueryData(Context context) {
		this.context = context;
	}

	/**
	 * Inserts one type/name/content row.
	 */
	public void insert(String type, String name, String content) {
		ContentValues values = new ContentValues();
		values.put("type", type);
		values.put("name", name);
		values.put("content", content);
		context.getContentResolver().insert(DataProvider.uri, values);

	}

	/**
	 * Collects the content column (index 2 of the projection) of every row with this type, in
	 * cursor order, and returns an empty list when none match.
	 */
	public List<String> select(String type) {
		List<String> cursorList = null;
		String[] projection = { "type", "name", "content" };
		String selectArgument = "type = ? ";
		String[] selectCondition = new String[] { type };

		Cursor c = context.getContentResolver().query(DataProvider.uri,
				projection, selectArgument, selectCondition, null);
		cursorList = new ArrayList<String>();
		if (c != null && c.getCount() > 0) {
			for (int i = 0; i < c.getCount(); i++) {
				c.moveToPosition(i);
				cursorList.add(c.getString(2));
			}
		} 
		c.close();
		return cursorList;
	}

	/**
	 * True when at least one row matches both type and name; the cursor is closed on both paths.
	 */
	public boolean select(String type, String key) {
		String[] projection = { "type", "name", "content" };
		String selectArgument = "type = ? and name = ?";
		String[] selectCondition = new String[] { type, key };

		Cursor c = context.getContentResolver().query(DataProvider.uri,
				projection, selectArgument, selectCondition, null);
		if (c != null && c.getCount() > 0) {
			c.close();
			return true;
		} else {
			c.close();
			return false;
		}
	}

	/**
	 * When several rows match, moveToLast picks the last one in cursor order; the method returns
	 * null when nothing matches.
	 */
	public String select2(String type, String key) {
		String content = null;
		String[] projection = { "type", "name", "content" };
		String selectArgument = "type = ? and name = ?";
		String[] selectCondition = new String[] { type, key };

		Cursor c = context.getContentResolver().query(DataProvider.uri,
				projection, selectArgument, selectCondition, null);
		if (c != null && c.getCount() > 0) {
			c.moveToLast();
			content = c.getString(2);
		}
		c.close();
		return content;
	}

	/**
	 * First removes any row of this type named "Login", then deletes all rows for key and inserts
	 * one. After the call, only the newly inserted row matches type and key.
	 */
	public void update(String type, String key, String content) {
		
		if (select(type, "Login")) {
			String[] selectCondition = new String[] { type, "Login" };
			context.getContentResolver().delete(DataProvider.uri,
					"type = ? and name = ?", selectCondition);
		}
		if (select(type, key)) {
			String[] selectCondition = new String[] { type, key };
			 context.getContentResolver().delete(DataProvider.uri,
					"type = ? and name = ?", selectCondition);
			insert(type, key, content);
		} else {
			insert(type, key, content);
		}
	}

	/**
	 * Deletes every row matching type and key; when there is no match it issues no delete.
	 */
	public void delete(String type, String key) {
		if (select(type, key)) {
			String[] selectCondition = new String[] { type, key };
			context.getContentResolver().delete(DataProvider.uri,
					"type = ? and name = ?", selectCondition);
		}
	}
	/**
	 * The key argument is ignored. The method only deletes rows of this type named "LastPostion",
	 * spelled exactly as stored.
	 */
	public void deletePosition(String type, String key) {
		if (select(type, "LastPostion")) {
			String[] selectCondition = new String[] { type, "LastPostion" };
			context.getContentResolver().delete(DataProvider.uri,
					"type = ? and name = ?", selectCondition);
		}
	}
}
