package com.galrotor.todo;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.galrotor.bubbles.R;

public class TodosOverview extends ListActivity {
	TodoDatabase database;
	private Cursor cursor;

	/**
	 * Each call builds a new adapter over a fresh cursor, whose lifecycle the activity manages;
	 * the previous cursor is released.
	 */
	final void refreshList() {
		if (cursor != null) {
			stopManagingCursor(cursor);
			cursor.close();
		}
		cursor = database.queryAll();
		startManagingCursor(cursor);

		// Create an array to specify the fields we want to display in the list
		// (summary and date)
		String[] from = new String[] { "summary", "date" };

		// and an array of the views we want to bind those fields to
		int[] to = new int[] { R.id.label, R.id.label2 };

		// Now create a simple cursor adapter and set it to display
		SimpleCursorAdapter notes = new TodoCursorAdapter(this,
				R.layout.todo_row, cursor, from, to);
		setListAdapter(notes);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Refreshes after every result, whatever the result code.
		refreshList();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Item id 2 matches the delete entry added in onCreateContextMenu.
			case 2: {
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
						.getMenuInfo();
				// info.id is the row's _id, the column the cursor adapter requires.
				database.delete(info.id, false);
				refreshList();
				return true;
			}
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			setTheme(android.R.style.Theme_DeviceDefault);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.todo_list);

		ListView lv = getListView();
		lv.setDividerHeight(2);

		database = new TodoDatabase(this);
		database.open();

		Button del_button = (Button) findViewById(R.id.todo_deleteall_button);
		del_button.setOnClickListener(new DeleteAllClickListener(this));

		refreshList();
		this.registerForContextMenu(getListView());
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, 2, 0, R.string.menu_delete);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (database != null)
			database.close();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Intent i = new Intent(this, TodoDetails.class);
		i.putExtra("_id", id);
		startActivity(i);
		// Because this list finishes itself, the editor has to start it again to come back.
		finish();
	}

}
