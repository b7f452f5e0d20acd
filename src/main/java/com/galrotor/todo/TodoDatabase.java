package com.galrotor.todo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class TodoDatabase {
	private SQLiteDatabase db;

	private TodoDatabaseHelper helper;

	private Context context;

	public TodoDatabase(Context context) {
		this.context = context;
	}

	private ContentValues buildValues(int category, String desc,
			String location) {
		ContentValues values = new ContentValues();
		values.put("category", category);
		values.put("summary", desc);
		values.put("date", System.currentTimeMillis());
		return values;
	}

	public long insert(int category, String desc, String location) {
		ContentValues values = buildValues(category, desc, location);
		return db.insert("todo", null, values);
	}

	public Cursor queryById(long rowId) {
		Cursor result = db.query(true, "todo",
				new String[] { "_id",
						"category",
						"summary" }, "_id=" + rowId, null,
				null, null, null, null);
		if (result != null) {
			// Positioned on the first row so callers such as loadTodo can read columns directly.
			result.moveToFirst();
		}
		return result;
	}

	public TodoDatabase open() {
		helper = new TodoDatabaseHelper(context);
		db = helper.getWritableDatabase();
		return this;
	}

	public boolean update(long rowId, int category, String desc, String location) {
		ContentValues values = buildValues(category, desc, location);
		return db.update("todo", values, "_id="
				+ rowId, null) > 0;
	}

	public boolean delete(long rowId, boolean deleteAll) {
		// A null where clause removes every row. The result is true when at least one row went, so
		// clearing an empty table returns false.
		return db.delete("todo", deleteAll ? null
				: "_id=" + rowId, null) > 0;
	}

	public void close() {
		helper.close();
	}

	public Cursor queryAll() {
		return db.query("todo",
				new String[] { "_id",
						"category",
						"summary",
						"date", }, null, null, null, null,
				"date DESC");
	}

}
