package com.galrotor.todo;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the todo database, creating the table that {@link TodoDatabase} queries.
 */
class TodoDatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "todos.db";

	private static final int DATABASE_VERSION = 1;

	TodoDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table todo (_id integer primary key autoincrement, "
				+ "category integer, summary text, date integer);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS todo");
		onCreate(db);
	}
}
